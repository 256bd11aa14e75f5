/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * Reply of queryCityGuideSummary; data is a list of CityGuideSummary.
 */
package com.sdk.api.client.core.bean.city.guide;

import com.sdk.api.client.core.bean.RootBean;

public class CityGuideSummaryRootBean extends RootBean {
}
