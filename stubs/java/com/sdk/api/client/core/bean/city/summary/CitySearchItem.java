/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A city found by a search.
 */
package com.sdk.api.client.core.bean.city.summary;

public class CitySearchItem extends CitySummary {
}
