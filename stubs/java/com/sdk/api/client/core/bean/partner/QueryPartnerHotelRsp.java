/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * One answer of a partner query: its list.
 */
package com.sdk.api.client.core.bean.partner;

import java.io.Serializable;
import java.util.List;

public class QueryPartnerHotelRsp implements Serializable {

    public List<PartnerHotel> list;

    public List<PartnerHotel> getListList() {
        return list;
    }
}
