/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A thing to see inside a spot.
 */
package com.sdk.api.client.core.bean.area.spot;

import java.io.Serializable;

public class ObjectSummary implements Serializable {

    public Long id;
    public String name;
    public String spotName;
    public String logo;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSpotName() {
        return spotName;
    }

    public String getLogo() {
        return logo;
    }
}
