/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A toilet, car park, WiFi spot or shop on a guide map (shops: businessType 1 restaurant,
 * 2 supermarket, 3 hotel, 4 entertainment).
 */
package com.sdk.api.client.core.bean.area.map;

public class FacilityInfo extends CoordinatePoint {

    public Long id;
    public String name;
    public Short businessType;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Short getBusinessType() {
        return businessType;
    }
}
