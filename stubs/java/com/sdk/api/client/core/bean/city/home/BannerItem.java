/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A banner of a city's home page.
 */
package com.sdk.api.client.core.bean.city.home;

import java.io.Serializable;

public class BannerItem implements Serializable {

    public Long id;
    public String title;
    public String image;
    public String href;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getHref() {
        return href;
    }
}
