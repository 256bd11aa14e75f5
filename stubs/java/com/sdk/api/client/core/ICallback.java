/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone. See AreaApi for the protocol.
 *
 * Callback of getHisUser, queryHisLatestArea and queryHisTimeTravel, on the main thread:
 * onSuccess(100, data) when the server answered with data; onFail(code, message) when it refused
 * (its code) or no reply came (-1).
 */
package com.sdk.api.client.core;

public interface ICallback<T> {

    /** resultCode 100: 成功 */
    void onSuccess(int resultCode, T data);

    void onFail(int errCode, String errMsg);
}
