/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * How crowded a spot is: degree in percent of its capacity.
 */
package com.sdk.api.client.core.bean.area.map;

import java.io.Serializable;

public class ComfortInfo implements Serializable {

    public Long spotId;
    public Double degree;

    public Long getSpotId() {
        return spotId;
    }

    public Double getDegree() {
        return degree;
    }
}
