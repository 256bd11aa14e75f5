/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A scenic area's guide map (image at mapUrl, mapWidth x mapHeight pixels) with its spots,
 * routes, facilities and reference points (mapX/mapY are pixels of that image); packageUrl is a
 * zip of its audio.
 */
package com.sdk.api.client.core.bean.area.map;

import java.io.Serializable;
import java.util.List;

public class AreaMap implements Serializable {

    public Long id;
    public String sname;
    public String audioUrl;
    public String mapUrl;
    public Integer mapWidth;
    public Integer mapHeight;
    public String packageUrl;
    public Long packageSize;
    public List<AreaSpot> spotList;
    public List<RouteInfo> routeList;
    public List<FacilityInfo> toiletList;
    public List<FacilityInfo> parkList;
    public List<FacilityInfo> wifiList;
    public List<FacilityInfo> shopList;
    public List<CoordinatePoint> coordinateList;

    public Long getId() {
        return id;
    }

    public String getSname() {
        return sname;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public Integer getMapWidth() {
        return mapWidth;
    }

    public Integer getMapHeight() {
        return mapHeight;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public Long getPackageSize() {
        return packageSize;
    }

    public List<AreaSpot> getSpotList() {
        return spotList;
    }

    public List<RouteInfo> getRouteList() {
        return routeList;
    }

    public List<FacilityInfo> getToiletList() {
        return toiletList;
    }

    public List<FacilityInfo> getParkList() {
        return parkList;
    }

    public List<FacilityInfo> getWifiList() {
        return wifiList;
    }

    public List<FacilityInfo> getShopList() {
        return shopList;
    }

    public List<CoordinatePoint> getCoordinateList() {
        return coordinateList;
    }
}
