/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone: the "mine" calls. Same protocol and token as AreaApi (POST to
 * http://api.sdk.example/<method name>). The handler's onSuccess is called in every case (see
 * ApiHttpHandler).
 */
package com.sdk.api.client.core;

import com.alibaba.fastjson.TypeReference;
import com.sdk.api.client.core.bean.area.scenic.AreaDto;
import com.sdk.api.client.core.bean.area.scenic.AreaListResult;
import com.sdk.api.client.core.bean.travel.photo.TimeTravelDto;
import com.sdk.api.client.core.bean.travel.photo.TimeTravelListResult;
import com.sdk.api.client.core.bean.user.UserDto;

import java.util.List;

public class ApiClient {

    public static void setToken(String token) {
        AreaApi.setToken(token);
    }

    /** 需要登录 */
    public static void getMyUser(final ApiHttpHandler<UserDto> handler) {
        AreaApi.post("getMyUser", new AreaApi.Reply<UserDto>(UserDto.class) {
            @Override
            void ok(UserDto data, String message) {
                handler.onSuccess(data);
            }

            @Override
            void refused(int code, String message) {
                handler.onSuccess(null);
            }
        });
    }

    /** 需要登录；我最近去过的景区 */
    public static void queryMyLatestArea(Long limit, ApiHttpHandler<AreaListResult> handler) {
        areas("queryMyLatestArea", handler, "limit", limit);
    }

    /** 离这个位置最近的景区 */
    public static void queryMyRecommendArea(Double longitude, Double latitude, Long limit,
            ApiHttpHandler<AreaListResult> handler) {
        areas("queryMyRecommendArea", handler, "longitude", longitude, "latitude", latitude, "limit", limit);
    }

    /** 需要登录；我的时光游记（包括私密的） */
    public static void queryMyTimeTravel(Long cityId, Long areaId, Long offset, Long pageSize,
            final ApiHttpHandler<TimeTravelListResult> handler) {
        AreaApi.post("queryMyTimeTravel", new AreaApi.Reply<List<TimeTravelDto>>(new TypeReference<List<TimeTravelDto>>() {
        }.getType()) {
            @Override
            void ok(List<TimeTravelDto> data, String message) {
                TimeTravelListResult result = new TimeTravelListResult();
                result.isSuccess = true;
                result.dtoList = data;
                handler.onSuccess(result);
            }

            @Override
            void refused(int code, String message) {
                TimeTravelListResult result = null;
                if (code > 0) {
                    result = new TimeTravelListResult();
                    result.isSuccess = false;
                }
                handler.onSuccess(result);
            }
        }, "cityId", cityId, "areaId", areaId, "offset", offset, "pageSize", pageSize);
    }

    private static void areas(String method, final ApiHttpHandler<AreaListResult> handler, Object... params) {
        AreaApi.post(method, new AreaApi.Reply<List<AreaDto>>(new TypeReference<List<AreaDto>>() {
        }.getType()) {
            @Override
            void ok(List<AreaDto> data, String message) {
                AreaListResult result = new AreaListResult();
                result.isSuccess = true;
                result.dtoList = data;
                handler.onSuccess(result);
            }

            @Override
            void refused(int code, String message) {
                AreaListResult result = null;
                if (code > 0) {
                    result = new AreaListResult();
                    result.isSuccess = false;
                }
                handler.onSuccess(result);
            }
        }, params);
    }
}
