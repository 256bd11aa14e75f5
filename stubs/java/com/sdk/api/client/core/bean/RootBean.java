/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A reply of the server as callers parse it with fastjson: code (200 = ok), message, data (the
 * reply's data as JSON text) and count (total of a paged list).
 */
package com.sdk.api.client.core.bean;

import java.io.Serializable;

public class RootBean implements Serializable {

    public Integer code;
    public String message;
    public String data;
    public Long count;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public Long getCount() {
        return count;
    }
}
