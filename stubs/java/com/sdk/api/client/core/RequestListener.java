/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone. See AreaApi for the protocol.
 *
 * Listener of the AreaApi/ApiClient methods that take one: onSuccess gets the server's whole reply
 * (JSON {"code":..,"message":..,"data":..,"count":..}, whatever its code: the listener checks the
 * code, e.g. with bean.RootBean); onError is called only when no reply came (no network, I/O
 * error), with a message. Both on the main thread.
 */
package com.sdk.api.client.core;

public interface RequestListener<T> {

    /** 没有更具体的原因时显示的失败提示 */
    String DEFAULT_FAILED_MESSAGE = "网络异常，请稍后重试";

    void onSuccess(T data);

    void onError(String msg);
}
