/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A pushed message.
 */
package com.sdk.api.client.core.bean.message;

import java.io.Serializable;

public class PushMessage implements Serializable {

    public Long id;
    public String title;
    public String content;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
