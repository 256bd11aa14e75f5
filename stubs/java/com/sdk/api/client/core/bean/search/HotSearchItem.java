/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A hot search: a city or scenic area (type "city" / "area") and its score.
 */
package com.sdk.api.client.core.bean.search;

import java.io.Serializable;

public class HotSearchItem implements Serializable {

    public Long id;
    public String name;
    public String type;
    public Long count;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Long getCount() {
        return count;
    }
}
