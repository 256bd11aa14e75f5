/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * One answer of a partner query: its list.
 */
package com.sdk.api.client.core.bean.partner;

import java.io.Serializable;
import java.util.List;

public class QueryPartnerShopRsp implements Serializable {

    public List<PartnerShop> list;

    public List<PartnerShop> getListList() {
        return list;
    }
}
