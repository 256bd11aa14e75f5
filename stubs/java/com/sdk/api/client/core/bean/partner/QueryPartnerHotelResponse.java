/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * The data of a partner query reply; parseFrom reads it from HttpResultInfo.getData().
 */
package com.sdk.api.client.core.bean.partner;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.List;

public class QueryPartnerHotelResponse implements Serializable {

    public List<QueryPartnerHotelRsp> response;

    public static QueryPartnerHotelResponse parseFrom(byte[] data) {
        return JSON.parseObject(new String(data, Charset.forName("UTF-8")), QueryPartnerHotelResponse.class);
    }

    /** The i-th answer, or null when there is none. */
    public QueryPartnerHotelRsp getResponse(int i) {
        return response == null || i >= response.size() ? null : response.get(i);
    }
}
