/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A spot of a scenic area (distance in metres when a position was given).
 */
package com.sdk.api.client.core.bean.area.spot;

import java.io.Serializable;

public class SpotSummary implements Serializable {

    public Long id;
    public String sname;
    public String logo;
    public String introduction;
    public String audioUrl;
    public Long areaId;
    public String areaName;
    public Double latitude;
    public Double longitude;
    public Double distance;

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

    public String getAudioUrl() {
        return audioUrl;
    }

    public Long getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getDistance() {
        return distance;
    }
}
