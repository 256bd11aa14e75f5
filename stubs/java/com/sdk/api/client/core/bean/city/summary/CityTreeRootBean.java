/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * Reply of queryCityTree; data is a list of CityGroup.
 */
package com.sdk.api.client.core.bean.city.summary;

import com.sdk.api.client.core.bean.RootBean;

public class CityTreeRootBean extends RootBean {
}
