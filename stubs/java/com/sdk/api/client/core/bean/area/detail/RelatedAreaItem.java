/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * Another scenic area.
 */
package com.sdk.api.client.core.bean.area.detail;

import java.io.Serializable;

public class RelatedAreaItem implements Serializable {

    public Long id;
    public String sname;
    public String logo;
    public String introduction;
    public Short level;

    public Long getId() {
        return id;
    }

    public String getSname() {
        return sname;
    }

    public String getLogo() {
        return logo;
    }

    public String getIntroduction() {
        return introduction;
    }

    public Short getLevel() {
        return level;
    }
}
