/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A partner (restaurant, hotel or shop) with its banner and link.
 */
package com.sdk.api.client.core.bean.partner;

import java.io.Serializable;

public class Partner implements Serializable {

    public Long id;
    public String type;
    public String name;
    public String banner;
    public String href;

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getBanner() {
        return banner;
    }

    public String getHref() {
        return href;
    }
}
