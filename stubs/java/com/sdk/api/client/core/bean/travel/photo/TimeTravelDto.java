/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A photo of ApiClient's lists.
 */
package com.sdk.api.client.core.bean.travel.photo;

public class TimeTravelDto extends PhotoItem {
}
