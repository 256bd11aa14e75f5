/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone. See AreaApi for the protocol.
 *
 * Listener of the account and publishing methods, on the main thread: onResultSuccessed with the
 * reply's data; onResultLogout when the server says the log-in is missing or expired (code 401);
 * onResultFaild for any other refusal or when no reply came (returnCode -1).
 */
package com.sdk.api.client.core;

import com.melritix.bean.ReturnValue;

public interface OnResultListener<T> {

    void onResultSuccessed(T result);

    void onResultFaild(ReturnValue errorObj);

    void onResultLogout(ReturnValue errorObj);
}
