/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone. See AreaApi for the protocol.
 *
 * The data of a reply handed to OnHttpResult: as JSON text, or as its UTF-8 bytes (which the
 * partner models' parseFrom read).
 */
package com.sdk.api.client.core;

import java.nio.charset.Charset;

public class HttpResultInfo {

    private final String dataString;

    HttpResultInfo(String dataString) {
        this.dataString = dataString;
    }

    public String getDataString() {
        return dataString;
    }

    public byte[] getData() {
        return dataString == null ? new byte[0] : dataString.getBytes(Charset.forName("UTF-8"));
    }
}
