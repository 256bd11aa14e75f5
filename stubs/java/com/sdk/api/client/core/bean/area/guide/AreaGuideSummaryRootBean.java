/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * Reply of queryAreaGuideSummary; data is a list of AreaGuideSummary.
 */
package com.sdk.api.client.core.bean.area.guide;

import com.sdk.api.client.core.bean.RootBean;

public class AreaGuideSummaryRootBean extends RootBean {
}
