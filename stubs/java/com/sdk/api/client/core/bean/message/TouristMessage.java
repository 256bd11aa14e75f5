/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A message for tourists, read or not by the logged-in user.
 */
package com.sdk.api.client.core.bean.message;

import java.io.Serializable;

public class TouristMessage implements Serializable {

    public Long id;
    public Short type;
    public String title;
    public String content;
    public String createdTime;
    public Boolean isRead;

    public Long getId() {
        return id;
    }

    public Short getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public Boolean getIsRead() {
        return isRead;
    }
}
