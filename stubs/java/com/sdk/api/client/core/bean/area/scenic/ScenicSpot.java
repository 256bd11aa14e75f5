/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A scenic area in a list (distance in metres when a position was given).
 */
package com.sdk.api.client.core.bean.area.scenic;

import java.io.Serializable;

public class ScenicSpot implements Serializable {

    public Long id;
    public String sname;
    public String logo;
    public String introduction;
    public String audioUrl;
    public Short level;
    public Double latitude;
    public Double longitude;
    public Boolean hasGuide;
    public Integer mapX;
    public Integer mapY;
    public String cityName;
    public String phone;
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

    public Short getLevel() {
        return level;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Boolean getHasGuide() {
        return hasGuide;
    }

    public Integer getMapX() {
        return mapX;
    }

    public Integer getMapY() {
        return mapY;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPhone() {
        return phone;
    }

    public Double getDistance() {
        return distance;
    }
}
