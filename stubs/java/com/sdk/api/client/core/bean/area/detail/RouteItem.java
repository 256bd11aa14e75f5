/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A route of a scenic area: its spots (ids), length and time (texts), mode 1 walk / 2 bus.
 */
package com.sdk.api.client.core.bean.area.detail;

import java.io.Serializable;
import java.util.List;

public class RouteItem implements Serializable {

    public Long id;
    public Long areaId;
    public String name;
    public Short mode;
    public Integer spotCount;
    public List<Long> spotIdList;
    public String distance;
    public String duration;
    public String image;
    public String logo;
    public String introduction;

    public Long getId() {
        return id;
    }

    public Long getAreaId() {
        return areaId;
    }

    public String getName() {
        return name;
    }

    public Short getMode() {
        return mode;
    }

    public Integer getSpotCount() {
        return spotCount;
    }

    public List<Long> getSpotIdList() {
        return spotIdList;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public String getImage() {
        return image;
    }

    public String getLogo() {
        return logo;
    }

    public String getIntroduction() {
        return introduction;
    }
}
