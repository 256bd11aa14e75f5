/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * What a search found: scenic areas, cities and countries (null where nothing).
 */
package com.sdk.api.client.core.bean.search;

import com.sdk.api.client.core.bean.area.scenic.ScenicSpot;
import com.sdk.api.client.core.bean.city.summary.CitySummary;

import java.io.Serializable;
import java.util.List;

public class AreaResult implements Serializable {

    public List<ScenicSpot> targets;
    public List<CitySummary> citys;
    public List<String> countries;

    public List<ScenicSpot> getTargets() {
        return targets;
    }

    public List<CitySummary> getCitys() {
        return citys;
    }

    public List<String> getCountries() {
        return countries;
    }
}
