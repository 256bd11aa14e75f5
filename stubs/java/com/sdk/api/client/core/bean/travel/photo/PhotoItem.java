/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A time-travel photo (dimension 1 = 1:1, 2 = 4:3).
 */
package com.sdk.api.client.core.bean.travel.photo;

import java.io.Serializable;

public class PhotoItem implements Serializable {

    public Long id;
    public Long userId;
    public String userName;
    public String userAvatar;
    public String title;
    public String content;
    public String image;
    public String address;
    public String createdTime;
    public Short dimension;
    public Long cityId;
    public String cityName;
    public Long areaId;
    public String areaName;
    public Boolean isPrivate;

    public Long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getAddress() {
        return address;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public Short getDimension() {
        return dimension;
    }

    public Long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public Long getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public Boolean getIsPrivate() {
        return isPrivate;
    }
}
