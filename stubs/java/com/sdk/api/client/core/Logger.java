/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone. See AreaApi for the protocol.
 *
 * The log the app writes to: e(String) goes to Android's log (tag "Logger") while isDebug is true.
 */
package com.sdk.api.client.core;

import android.util.Log;

public class Logger {

    public static boolean isDebug = true;

    public static void e(String msg) {
        if (isDebug) {
            Log.e("Logger", String.valueOf(msg));
        }
    }
}
