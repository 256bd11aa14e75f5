/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone. See AreaApi for the protocol.
 *
 * Callback of searchAllTarget, queryHotSearch, reportHotSearch and queryObjectSummary: called
 * once, on the main thread, with the parsed reply, or with null when no reply came.
 */
package com.sdk.api.client.core;

public interface CallBack<T> {

    void onDataSuccess(ResponseData<T> data);
}
