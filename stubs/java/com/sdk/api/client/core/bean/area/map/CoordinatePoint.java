/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A point of a guide map with the position it shows.
 */
package com.sdk.api.client.core.bean.area.map;

import java.io.Serializable;

public class CoordinatePoint implements Serializable {

    public Integer mapX;
    public Integer mapY;
    public Double latitude;
    public Double longitude;

    public Integer getMapX() {
        return mapX;
    }

    public Integer getMapY() {
        return mapY;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
