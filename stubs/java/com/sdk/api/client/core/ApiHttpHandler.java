/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone. See AreaApi for the protocol.
 *
 * Handler of ApiClient's methods, on the main thread. onSuccess is called in every case: with the
 * data, with a result whose isSuccess is false when the server refused a list query, and with null
 * when no reply came (or the server refused getMyUser).
 */
package com.sdk.api.client.core;

public abstract class ApiHttpHandler<T> {

    public abstract void onSuccess(T info);
}
