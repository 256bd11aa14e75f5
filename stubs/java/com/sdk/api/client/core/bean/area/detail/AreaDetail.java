/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A scenic area in full (services, must-see spots, routes, related areas, stories).
 */
package com.sdk.api.client.core.bean.area.detail;

import com.melritix.model.ServiceItem;

import java.io.Serializable;
import java.util.List;

public class AreaDetail implements Serializable {

    public Long id;
    public String sname;
    public String logo;
    public String introduction;
    public Double latitude;
    public Double longitude;
    public String phone;
    public List<String> images;
    public List<ServiceItem> serviceList;
    public List<SpotItem> spotList;
    public List<RouteItem> routeList;
    public List<RelatedAreaItem> relatedAreaList;
    public List<StoryItem> storyList;

    public Long getId() {
        return id;
    }

    public String getSname() {
        return sname;
    }

    public String getLogo() {
        return logo;
    }

    public String getIntroduction() {
        return introduction;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return phone;
    }

    public List<String> getImages() {
        return images;
    }

    public List<ServiceItem> getServiceList() {
        return serviceList;
    }

    public List<SpotItem> getSpotList() {
        return spotList;
    }

    public List<RouteItem> getRouteList() {
        return routeList;
    }

    public List<RelatedAreaItem> getRelatedAreaList() {
        return relatedAreaList;
    }

    public List<StoryItem> getStoryList() {
        return storyList;
    }
}
