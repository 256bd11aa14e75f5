/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A spot on a guide map.
 */
package com.sdk.api.client.core.bean.area.map;

import com.sdk.api.client.core.bean.area.spot.SpotSummary;

public class AreaSpot extends SpotSummary {

    public Integer mapX;
    public Integer mapY;
    public Boolean isRecommended;

    public Integer getMapX() {
        return mapX;
    }

    public Integer getMapY() {
        return mapY;
    }

    public Boolean getIsRecommended() {
        return isRecommended;
    }
}
