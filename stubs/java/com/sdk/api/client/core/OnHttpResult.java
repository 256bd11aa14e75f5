/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone. See AreaApi for the protocol.
 *
 * Callback of reportLaunchApp and queryPartnerRestaurant, on the main thread: success tells whether
 * the server accepted; msg is its message (or why no reply came); info holds the reply's data
 * (null when it failed).
 */
package com.sdk.api.client.core;

public interface OnHttpResult {

    void onResult(boolean success, String msg, HttpResultInfo info);
}
