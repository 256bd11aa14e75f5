/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A story of a scenic area in a list.
 */
package com.sdk.api.client.core.bean.area.story;

import java.io.Serializable;

public class StorySummary implements Serializable {

    public Long id;
    public String title;
    public String image;
    public String summary;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getSummary() {
        return summary;
    }
}
