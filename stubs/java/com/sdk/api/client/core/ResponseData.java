/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone. See AreaApi for the protocol.
 *
 * What a CallBack gets: resultCode 0 (SUCCESS) with the reply's data in resultDesc, or 1 (FAILED)
 * with resultDesc null when the server refused.
 */
package com.sdk.api.client.core;

public class ResponseData<T> {

    static final Integer SUCCESS = 0;
    static final Integer FAILED = 1;

    private final Integer resultCode;
    private final T resultDesc;

    ResponseData(Integer resultCode, T resultDesc) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public T getResultDesc() {
        return resultDesc;
    }
}
