/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * Reply of querySpotSummary; data is a list of SpotSummary.
 */
package com.sdk.api.client.core.bean.area.spot;

import com.sdk.api.client.core.bean.RootBean;

public class SpotSummaryRootBean extends RootBean {
}
