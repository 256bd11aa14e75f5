/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * One answer of a partner query: its list.
 */
package com.sdk.api.client.core.bean.partner;

import java.io.Serializable;
import java.util.List;

public class QueryPartnerRestaurantRsp implements Serializable {

    public List<PartnerRestaurant> list;

    public List<PartnerRestaurant> getListList() {
        return list;
    }
}
