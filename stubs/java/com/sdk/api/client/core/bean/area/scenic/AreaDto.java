/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A scenic area of ApiClient's area lists.
 */
package com.sdk.api.client.core.bean.area.scenic;

public class AreaDto extends LatestArea {
}
