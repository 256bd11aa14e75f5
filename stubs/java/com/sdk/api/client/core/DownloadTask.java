/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone. See AreaApi for the protocol.
 *
 * A request that a DownloadTask-returning method started: cancel() stops it, getTag() is the
 * reply's data (JSON) once it succeeded.
 */
package com.sdk.api.client.core;

import com.lidroid.xutils.http.HttpHandler;

public class DownloadTask<T> {

    T tag;
    HttpHandler<String> handler;

    public void cancel() {
        if (handler != null) {
            handler.cancel();
        }
    }

    public T getTag() {
        return tag;
    }
}
