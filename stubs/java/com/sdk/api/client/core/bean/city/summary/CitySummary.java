/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A city.
 */
package com.sdk.api.client.core.bean.city.summary;

import java.io.Serializable;

public class CitySummary implements Serializable {

    public Long id;
    public String name;
    public String initial;
    public String provinceName;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInitial() {
        return initial;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
