/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A photo of the logged-in user.
 */
package com.sdk.api.client.core.bean.travel.photo;

public class MyPhotoItem extends PhotoItem {
}
