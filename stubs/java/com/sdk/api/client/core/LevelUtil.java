/*
 * Stand-in for the app maker's API client (com.sdk.api.client.core; not public), written from the
 * app's calls alone. See AreaApi for the protocol.
 *
 * A-level of a scenic area (level 1..5) as the text shown before "级景区", e.g. 5 -> "5A".
 */
package com.sdk.api.client.core;

public class LevelUtil {

    public static String getDescription(Short level) {
        if (level == null || level < 1 || level > 5) {
            return "";
        }
        return level + "A";
    }
}
