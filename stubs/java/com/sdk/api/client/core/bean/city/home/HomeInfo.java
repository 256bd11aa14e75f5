/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A city's home page: banners, travel notes, recommended areas, day plans and latest photos.
 */
package com.sdk.api.client.core.bean.city.home;

import com.sdk.api.client.core.bean.travel.photo.OtherPhotoItem;

import java.io.Serializable;
import java.util.List;

public class HomeInfo implements Serializable {

    public Long id;
    public String name;
    public String logo;
    public List<BannerItem> bannerList;
    public List<TravelItem> travelList;
    public List<RecommendItem> recommendList;
    public List<TopCity> topCityList;
    public List<OtherPhotoItem> photoList;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public List<BannerItem> getBannerList() {
        return bannerList;
    }

    public List<TravelItem> getTravelList() {
        return travelList;
    }

    public List<RecommendItem> getRecommendList() {
        return recommendList;
    }

    public List<TopCity> getTopCityList() {
        return topCityList;
    }

    public List<OtherPhotoItem> getPhotoList() {
        return photoList;
    }
}
