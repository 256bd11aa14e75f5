/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone. See AreaApi for the protocol.
 *
 * Listener of the methods that return a DownloadTask, on the main thread: onStart when the request
 * goes out; onSucceeded when the server answered with data (task.getTag() is that data as JSON);
 * onFailed(code, task) when it refused (its code) or no reply came (-1); onStopped after cancel().
 */
package com.sdk.api.client.core;

public interface DownloadListener<T> {

    void onStart(DownloadTask<T> task);

    void onSucceeded(DownloadTask<T> task);

    void onFailed(int errorCode, DownloadTask<T> task);

    void onStopped(DownloadTask<T> task);
}
