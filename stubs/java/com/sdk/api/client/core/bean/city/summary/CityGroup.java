/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * The cities of one initial letter.
 */
package com.sdk.api.client.core.bean.city.summary;

import java.io.Serializable;
import java.util.List;

public class CityGroup implements Serializable {

    public List<CitySummary> summaryList;

    public List<CitySummary> getSummaryList() {
        return summaryList;
    }
}
