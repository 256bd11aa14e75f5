/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * Reply of queryAreaSummary; data is a list of ScenicSpot.
 */
package com.sdk.api.client.core.bean.area.scenic;

import com.sdk.api.client.core.bean.RootBean;

public class ScenicSpotSummaryRootBean extends RootBean {
}
