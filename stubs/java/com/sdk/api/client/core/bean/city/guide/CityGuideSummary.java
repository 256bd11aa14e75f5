/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * An article: a city guide (and the base of area guides and travel notes).
 */
package com.sdk.api.client.core.bean.city.guide;

import java.io.Serializable;

public class CityGuideSummary implements Serializable {

    public Long id;
    public String type;
    public String cityName;
    public String areaName;
    public String title;
    public String image;
    public String summary;
    public String author;

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAreaName() {
        return areaName;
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

    public String getAuthor() {
        return author;
    }
}
