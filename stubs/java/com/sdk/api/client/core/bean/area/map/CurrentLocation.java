/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * Where a position is: the nearest city, and the scenic area whose range holds it (or none).
 */
package com.sdk.api.client.core.bean.area.map;

import java.io.Serializable;

public class CurrentLocation implements Serializable {

    public Long cityId;
    public String cityName;
    public Long areaId;
    public String areaName;

    public Long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public Long getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
