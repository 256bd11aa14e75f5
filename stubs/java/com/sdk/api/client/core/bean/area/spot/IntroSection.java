/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A section of a spot's introduction.
 */
package com.sdk.api.client.core.bean.area.spot;

import java.io.Serializable;

public class IntroSection implements Serializable {

    public String content;
    public String image;

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }
}
