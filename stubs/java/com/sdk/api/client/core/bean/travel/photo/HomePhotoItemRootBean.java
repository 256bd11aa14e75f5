/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * Reply of queryTimeTravelSummary; data is a list of HomePhotoItem.
 */
package com.sdk.api.client.core.bean.travel.photo;

import com.sdk.api.client.core.bean.RootBean;

public class HomePhotoItemRootBean extends RootBean {
}
