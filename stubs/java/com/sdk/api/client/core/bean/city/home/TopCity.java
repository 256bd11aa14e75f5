/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A day plan of a city's home page ("一日游"...): its areas.
 */
package com.sdk.api.client.core.bean.city.home;

import java.io.Serializable;
import java.util.List;

public class TopCity implements Serializable {

    public String name;
    public List<AreaItem> areaList;

    public String getName() {
        return name;
    }

    public List<AreaItem> getAreaList() {
        return areaList;
    }
}
