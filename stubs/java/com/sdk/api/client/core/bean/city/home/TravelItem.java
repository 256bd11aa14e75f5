/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A travel note on a city's home page.
 */
package com.sdk.api.client.core.bean.city.home;

import com.sdk.api.client.core.bean.city.guide.CityGuideSummary;

public class TravelItem extends CityGuideSummary {
}
