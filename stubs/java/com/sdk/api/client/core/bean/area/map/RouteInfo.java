/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A route on a guide map.
 */
package com.sdk.api.client.core.bean.area.map;

import com.sdk.api.client.core.bean.area.detail.RouteItem;

public class RouteInfo extends RouteItem {
}
