/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A scenic area recommended on a city's home page.
 */
package com.sdk.api.client.core.bean.city.home;

import com.sdk.api.client.core.bean.area.detail.RelatedAreaItem;

public class RecommendItem extends RelatedAreaItem {
}
