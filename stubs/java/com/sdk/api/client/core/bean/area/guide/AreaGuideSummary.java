/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A scenic area's guide.
 */
package com.sdk.api.client.core.bean.area.guide;

import com.sdk.api.client.core.bean.city.guide.CityGuideSummary;

public class AreaGuideSummary extends CityGuideSummary {
}
