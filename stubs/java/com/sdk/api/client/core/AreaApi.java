/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone.
 *
 * Protocol: every method POSTs its parameters, form-encoded and named as in its signature, plus
 * "token" once setToken gave one, to http://api.sdk.example/<method name> (HTTP goes through
 * xUtils' HttpUtils, i.e. java.net.HttpURLConnection, so the JVM's proxy setting applies). The
 * server replies JSON {"code":200,"message":"...","data":...,"count":<total of a paged list>};
 * a refusal has another code and a message (401: not logged in or log-in expired). The reply goes
 * to the callback on the main thread, in the callback's form:
 *   RequestListener<String>  the whole reply JSON (the listener checks code), onError: no reply
 *   DownloadListener<String> task.getTag() = data as JSON; onFailed(code or -1)
 *   CallBack / ICallback / OnResultListener / OnHttpResult: see those types.
 * Lists take offset and pageSize; ids of 0 or less mean "any".
 */
package com.sdk.api.client.core;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melritix.bean.ReturnValue;
import com.melritix.bean.UserAccount;
import com.sdk.api.client.core.bean.area.scenic.LatestArea;
import com.sdk.api.client.core.bean.area.spot.ObjectSummary;
import com.sdk.api.client.core.bean.search.AreaResult;
import com.sdk.api.client.core.bean.search.HotSearchItem;
import com.sdk.api.client.core.bean.travel.photo.TimeTravel;
import com.sdk.api.client.core.bean.user.User;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class AreaApi {

    static final String BASE_URL = "http://api.sdk.example/";
    private static final HttpUtils HTTP = new HttpUtils();

    static Application application;
    static String token;

    public static void initial(Application app) {
        application = app;
    }

    /** 之后的请求都带上这个登录凭证 */
    public static void setToken(String newToken) {
        token = newToken;
    }

    // ---------------- 城市 ----------------

    public static HttpHandler<String> queryCityTree(Long provinceId, RequestListener<String> listener) {
        return post("queryCityTree", whole(listener), "provinceId", provinceId);
    }

    public static HttpHandler<String> queryHotCity(Long hotCityCount, RequestListener<String> listener) {
        return post("queryHotCity", whole(listener), "hotCityCount", hotCityCount);
    }

    public static HttpHandler<String> reportBrowseCity(Long cityID, RequestListener<String> listener) {
        return post("reportBrowseCity", whole(listener), "cityID", cityID);
    }

    public static HttpHandler<String> getCityHome(Long cityId, RequestListener<String> listener) {
        return post("getCityHome", whole(listener), "cityId", cityId);
    }

    /** data: bean.area.map.CurrentLocation */
    public static HttpHandler<String> getCurrentLocation(Double longitude, Double latitude, RequestListener<String> listener) {
        return post("getCurrentLocation", whole(listener), "longitude", longitude, "latitude", latitude);
    }

    // ---------------- 景区、景点 ----------------

    /** order 3: 等级高的在前；2: 浏览多的在前；否则给了位置时近的在前 */
    public static HttpHandler<String> queryAreaSummary(Long cityId, Short order, Double longitude, Double latitude,
            Short level, Boolean hasGuide, String keyword, Long offset, Long pageSize, RequestListener<String> listener) {
        return post("queryAreaSummary", whole(listener), "cityId", cityId, "order", order, "longitude", longitude,
                "latitude", latitude, "level", level, "hasGuide", hasGuide, "keyword", keyword, "offset", offset,
                "pageSize", pageSize);
    }

    public static DownloadTask<String> queryAreaSummary(Long cityId, Short order, Double longitude, Double latitude,
            Short level, Boolean hasGuide, String keyword, Long offset, Long pageSize, DownloadListener<String> listener) {
        return task("queryAreaSummary", listener, "cityId", cityId, "order", order, "longitude", longitude,
                "latitude", latitude, "level", level, "hasGuide", hasGuide, "keyword", keyword, "offset", offset,
                "pageSize", pageSize);
    }

    public static HttpHandler<String> querySpotSummary(Long areaId, Long cityId, Double longitude, Double latitude,
            String keyword, Long offset, Long pageSize, RequestListener<String> listener) {
        return post("querySpotSummary", whole(listener), "areaId", areaId, "cityId", cityId, "longitude", longitude,
                "latitude", latitude, "keyword", keyword, "offset", offset, "pageSize", pageSize);
    }

    public static HttpHandler<String> queryCityGuideSummary(Long cityId, String keyword, Long offset, Long pageSize,
            RequestListener<String> listener) {
        return post("queryCityGuideSummary", whole(listener), "cityId", cityId, "keyword", keyword, "offset", offset,
                "pageSize", pageSize);
    }

    public static HttpHandler<String> queryAreaGuideSummary(Long cityId, Long areaId, String keyword, Long offset,
            Long pageSize, RequestListener<String> listener) {
        return post("queryAreaGuideSummary", whole(listener), "cityId", cityId, "areaId", areaId, "keyword", keyword,
                "offset", offset, "pageSize", pageSize);
    }

    /** data: list of bean.area.story.StorySummary */
    public static HttpHandler<String> queryAreaStorySummary(Long areaId, Long offset, Long pageSize,
            RequestListener<String> listener) {
        return post("queryAreaStorySummary", whole(listener), "areaId", areaId, "offset", offset, "pageSize", pageSize);
    }

    /** getTag(): bean.area.detail.AreaDetail as JSON */
    public static DownloadTask<String> getAreaDetail(Long areaId, DownloadListener<String> listener) {
        return task("getAreaDetail", listener, "areaId", areaId);
    }

    /** data: bean.area.detail.AreaDetail */
    public static HttpHandler<String> getAreaDetail(Long areaId, RequestListener<String> listener) {
        return post("getAreaDetail", whole(listener), "areaId", areaId);
    }

    public static void cancelGetAreaDetail(DownloadTask<String> task) {
        task.cancel();
    }

    public static HttpHandler<String> reportBrowseArea(Long areaId, RequestListener<String> listener) {
        return post("reportBrowseArea", whole(listener), "areaId", areaId);
    }

    /** data: bean.area.map.AreaMap */
    public static HttpHandler<String> getAreaMap(Long areaId, RequestListener<String> listener) {
        return post("getAreaMap", whole(listener), "areaId", areaId);
    }

    /** data: list of bean.area.map.ComfortInfo */
    public static HttpHandler<String> querySpotDataIndex(Long areaId, RequestListener<String> listener) {
        return post("querySpotDataIndex", whole(listener), "areaId", areaId);
    }

    /** data: bean.area.spot.SpotDetail; the spot by id, or by its code when the id is null */
    public static HttpHandler<String> getSpotDetail(Long spotId, String spotCode, RequestListener<String> listener) {
        return post("getSpotDetail", whole(listener), "spotId", spotId, "spotCode", spotCode);
    }

    public static HttpHandler<String> queryObjectSummary(Long cityId, Long areaId, Long spotId, String keyword,
            Long offset, Long pageSize, CallBack<List<ObjectSummary>> callBack) {
        return post("queryObjectSummary", forCallBack(callBack, new TypeReference<List<ObjectSummary>>() {
        }.getType()), "cityId", cityId, "areaId", areaId, "spotId", spotId, "keyword", keyword, "offset", offset,
                "pageSize", pageSize);
    }

    // ---------------- 搜索 ----------------

    public static HttpHandler<String> searchAllTarget(Long id, String keyword, CallBack<AreaResult> callBack) {
        return post("searchAllTarget", forCallBack(callBack, AreaResult.class), "id", id, "keyword", keyword);
    }

    public static HttpHandler<String> queryHotSearch(Long cityId, Long limit, CallBack<List<HotSearchItem>> callBack) {
        return post("queryHotSearch", forCallBack(callBack, new TypeReference<List<HotSearchItem>>() {
        }.getType()), "cityId", cityId, "limit", limit);
    }

    public static HttpHandler<String> reportHotSearch(Long cityId, Short type, Long uid, CallBack<Object> callBack) {
        return post("reportHotSearch", forCallBack(callBack, Object.class), "cityId", cityId, "type", type, "uid", uid);
    }

    // ---------------- 时光游记 ----------------

    /** regionId: 城市；dayStart..dayEnd: 几天前到几天前；showLocationDistance 且给了位置时近的在前 */
    public static HttpHandler<String> queryTimeTravelSummary(Long regionId, Long areaId, Long dayStart, Long dayEnd,
            String keyword, Boolean showLocationDistance, Double longitude, Double latitude, Long offset, Long pageSize,
            RequestListener<String> listener) {
        return post("queryTimeTravelSummary", whole(listener), "regionId", regionId, "areaId", areaId, "dayStart",
                dayStart, "dayEnd", dayEnd, "keyword", keyword, "showLocationDistance", showLocationDistance,
                "longitude", longitude, "latitude", latitude, "offset", offset, "pageSize", pageSize);
    }

    /** 需要登录；成功时的结果是发布后的积分总数 */
    public static DownloadTask<String> publishTimeTravel(String name, String content, File pic, short ratio, Double lng,
            Double lat, String address, boolean isSecret, OnResultListener<String> listener) {
        DownloadTask<String> task = new DownloadTask<String>();
        task.handler = post("publishTimeTravel", forResult(listener, String.class), "name", name, "content", content,
                "pic", pic, "ratio", ratio, "lng", lng, "lat", lat, "address", address, "isSecret", isSecret);
        return task;
    }

    public static HttpHandler<String> limitTimeTravel(Long id, boolean isUserPrivate, RequestListener<String> listener) {
        return post("limitTimeTravel", whole(listener), "id", id, "isUserPrivate", isUserPrivate);
    }

    public static HttpHandler<String> deleteMyTimeTravel(Long id, RequestListener<String> listener) {
        return post("deleteMyTimeTravel", whole(listener), "id", id);
    }

    // ---------------- 他人主页 ----------------

    public static HttpHandler<String> getHisUser(Long userId, ICallback<User> callback) {
        return post("getHisUser", forICallback(callback, User.class), "userId", userId);
    }

    public static HttpHandler<String> queryHisLatestArea(Long userId, Long limit, ICallback<List<LatestArea>> callback) {
        return post("queryHisLatestArea", forICallback(callback, new TypeReference<List<LatestArea>>() {
        }.getType()), "userId", userId, "limit", limit);
    }

    public static HttpHandler<String> queryHisTimeTravel(Long userId, Long cityId, Long areaId, Long offset,
            Long pageSize, ICallback<List<TimeTravel>> callback) {
        return post("queryHisTimeTravel", forICallback(callback, new TypeReference<List<TimeTravel>>() {
        }.getType()), "userId", userId, "cityId", cityId, "areaId", areaId, "offset", offset, "pageSize", pageSize);
    }

    // ---------------- 账号 ----------------

    /** 给手机发注册验证码 */
    public static HttpHandler<String> readyRegister(String phone, OnResultListener<String> listener) {
        return post("readyRegister", forResult(listener, String.class), "phone", phone);
    }

    /** 给已注册的手机发找回密码验证码 */
    public static HttpHandler<String> readyRetrieve(String phone, OnResultListener<String> listener) {
        return post("readyRetrieve", forResult(listener, String.class), "phone", phone);
    }

    /** 已注册的手机号得到 newUser 为 false 的账号（密码不变） */
    public static HttpHandler<String> register(String phone, String code, String password, String invitationCode,
            OnResultListener<UserAccount> listener) {
        return post("register", forResult(listener, UserAccount.class), "phone", phone, "code", code, "password",
                password, "invitationCode", invitationCode);
    }

    public static HttpHandler<String> resetPassword(String phone, String verifyCode, String password,
            OnResultListener<String> listener) {
        return post("resetPassword", forResult(listener, String.class), "phone", phone, "verifyCode", verifyCode,
                "password", password);
    }

    public static HttpHandler<String> verifyPromotionCode(String code, OnResultListener<String> listener) {
        return post("verifyPromotionCode", forResult(listener, String.class), "code", code);
    }

    /** data: com.melritix.bean.UserAccount with its token */
    public static HttpHandler<String> login(String phone, String password, RequestListener<String> listener) {
        return post("login", whole(listener), "phone", phone, "password", password);
    }

    /** 需要登录 */
    public static HttpHandler<String> modifyPassword(String oldPassword, String newPassword,
            RequestListener<String> listener) {
        return post("modifyPassword", whole(listener), "oldPassword", oldPassword, "newPassword", newPassword);
    }

    // ---------------- 消息、推送、启动 ----------------

    /** data: list of bean.message.TouristMessage (isRead for the logged-in user) */
    public static HttpHandler<String> queryTouristMessage(Long cityId, Long areaId, Short type, Long offset,
            Long pageSize, RequestListener<String> listener) {
        return post("queryTouristMessage", whole(listener), "cityId", cityId, "areaId", areaId, "type", type,
                "offset", offset, "pageSize", pageSize);
    }

    /** 需要登录；把 id 不大于 maxId 的消息记为已读，data 是剩下的未读数 */
    public static HttpHandler<String> readTouristMessage(Long maxId, RequestListener<String> listener) {
        return post("readTouristMessage", whole(listener), "maxId", maxId);
    }

    public static HttpHandler<String> reportPushToken(byte type, String clientId, RequestListener<String> listener) {
        return post("reportPushToken", whole(listener), "type", type, "clientId", clientId);
    }

    /** 需要登录；把推送来的消息记为已读 */
    public static HttpHandler<String> ackTouristPushMessage(Long id, RequestListener<String> listener) {
        return post("ackTouristPushMessage", whole(listener), "id", id);
    }

    /** info.getDataString(): {"showTime":..,"cacheTime":..} */
    public static HttpHandler<String> reportLaunchApp(String deviceId, String version, OnHttpResult result) {
        return post("reportLaunchApp", forHttpResult(result), "deviceId", deviceId, "version", version);
    }

    /** id: 景区；type: restaurant（缺省）、hotel 或 shop；给了位置时近的在前 */
    public static HttpHandler<String> queryPartnerRestaurant(Long id, Double longitude, Double latitude, String type,
            OnHttpResult result) {
        return post("queryPartnerRestaurant", forHttpResult(result), "id", id, "longitude", longitude, "latitude",
                latitude, "type", type);
    }

    // ---------------- 传输 ----------------

    /** POSTs name/value pairs (null values left out, a File as a file part) to the method's URL. */
    static HttpHandler<String> post(String method, RequestCallBack<String> callBack, Object... params) {
        RequestParams requestParams = new RequestParams();
        for (int i = 0; i + 1 < params.length; i += 2) {
            Object value = params[i + 1];
            if (value instanceof File) {
                requestParams.addBodyParameter((String) params[i], (File) value);
            } else if (value != null) {
                requestParams.addBodyParameter((String) params[i], String.valueOf(value));
            }
        }
        if (token != null && token.length() > 0) {
            requestParams.addBodyParameter("token", token);
        }
        return HTTP.send(HttpRequest.HttpMethod.POST, BASE_URL + method, requestParams, callBack);
    }

    private static RequestCallBack<String> whole(final RequestListener<String> listener) {
        return new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                listener.onSuccess(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Logger.e("AreaApi: " + msg);
                listener.onError(RequestListener.DEFAULT_FAILED_MESSAGE);
            }
        };
    }

    /** Reads a reply: code 200 gives ok(data read as type), any other code or no reply refused(code or -1). */
    abstract static class Reply<T> extends RequestCallBack<String> {

        private final Type type;

        Reply(Type type) {
            this.type = type;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            JSONObject reply;
            try {
                reply = JSON.parseObject(responseInfo.result);
            } catch (RuntimeException e) {
                reply = null;
            }
            if (reply == null) {
                refused(-1, RequestListener.DEFAULT_FAILED_MESSAGE);
            } else if (reply.getIntValue("code") == 200) {
                T data = reply.getObject("data", type);
                ok(data, reply.getString("message"));
            } else {
                refused(reply.getIntValue("code"), reply.getString("message"));
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Logger.e("AreaApi: " + msg);
            refused(-1, RequestListener.DEFAULT_FAILED_MESSAGE);
        }

        abstract void ok(T data, String message);

        abstract void refused(int code, String message);
    }

    private static DownloadTask<String> task(String method, final DownloadListener<String> listener, Object... params) {
        final DownloadTask<String> task = new DownloadTask<String>();
        task.handler = post(method, new Reply<String>(String.class) {
            @Override
            public void onStart() {
                listener.onStart(task);
            }

            @Override
            public void onCancelled() {
                listener.onStopped(task);
            }

            @Override
            void ok(String data, String message) {
                task.tag = data;
                listener.onSucceeded(task);
            }

            @Override
            void refused(int code, String message) {
                listener.onFailed(code, task);
            }
        }, params);
        return task;
    }

    private static <T> RequestCallBack<String> forCallBack(final CallBack<T> callBack, Type type) {
        return new Reply<T>(type) {
            @Override
            void ok(T data, String message) {
                callBack.onDataSuccess(new ResponseData<T>(ResponseData.SUCCESS, data));
            }

            @Override
            void refused(int code, String message) {
                callBack.onDataSuccess(code < 0 ? null : new ResponseData<T>(ResponseData.FAILED, null));
            }
        };
    }

    private static <T> RequestCallBack<String> forICallback(final ICallback<T> callback, Type type) {
        return new Reply<T>(type) {
            @Override
            void ok(T data, String message) {
                callback.onSuccess(100, data);
            }

            @Override
            void refused(int code, String message) {
                callback.onFail(code, message);
            }
        };
    }

    private static <T> RequestCallBack<String> forResult(final OnResultListener<T> listener, Type type) {
        return new Reply<T>(type) {
            @Override
            void ok(T data, String message) {
                listener.onResultSuccessed(data);
            }

            @Override
            void refused(int code, String message) {
                if (code == 401) {
                    listener.onResultLogout(new ReturnValue(code, message));
                } else {
                    listener.onResultFaild(new ReturnValue(code, message));
                }
            }
        };
    }

    private static RequestCallBack<String> forHttpResult(final OnHttpResult result) {
        return new Reply<String>(String.class) {
            @Override
            void ok(String data, String message) {
                result.onResult(true, message, new HttpResultInfo(data));
            }

            @Override
            void refused(int code, String message) {
                result.onResult(false, message, null);
            }
        };
    }
}
