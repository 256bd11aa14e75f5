/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A story of a scenic area.
 */
package com.sdk.api.client.core.bean.area.detail;

import java.io.Serializable;

public class StoryItem implements Serializable {

    public Long id;
    public String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
