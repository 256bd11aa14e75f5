/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A scenic area a user went to (browsed or photographed).
 */
package com.sdk.api.client.core.bean.area.scenic;

import java.io.Serializable;

public class LatestArea implements Serializable {

    public Long id;
    public String sname;
    public String logo;
    public String cityName;
    public String phone;

    public Long getId() {
        return id;
    }

    public String getSname() {
        return sname;
    }

    public String getLogo() {
        return logo;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPhone() {
        return phone;
    }
}
