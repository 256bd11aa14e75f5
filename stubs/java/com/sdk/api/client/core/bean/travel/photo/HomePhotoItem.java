/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A photo of the time-travel feed.
 */
package com.sdk.api.client.core.bean.travel.photo;

public class HomePhotoItem extends PhotoItem {
}
