/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A spot in full: introduction sections, its child spots (placed on the guide map at mapUrl),
 * the routes through it and the other recommended spots of its area.
 */
package com.sdk.api.client.core.bean.area.spot;

import com.sdk.api.client.core.bean.area.detail.RouteItem;
import com.sdk.api.client.core.bean.area.detail.SpotItem;
import com.sdk.api.client.core.bean.area.map.AreaSpot;
import com.sdk.api.client.core.bean.area.scenic.ScenicSpot;

import java.util.List;

public class SpotDetail extends AreaSpot {

    public String mapUrl;
    public List<IntroSection> introList;
    public List<ScenicSpot> childList;
    public List<RouteItem> routeList;
    public List<SpotItem> spotList;

    public String getMapUrl() {
        return mapUrl;
    }

    public List<IntroSection> getIntroList() {
        return introList;
    }

    public List<ScenicSpot> getChildList() {
        return childList;
    }

    public List<RouteItem> getRouteList() {
        return routeList;
    }

    public List<SpotItem> getSpotList() {
        return spotList;
    }
}
