/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A scenic area of a day plan.
 */
package com.sdk.api.client.core.bean.city.home;

import java.io.Serializable;

public class AreaItem implements Serializable {

    public Long id;
    public String sname;

    public Long getId() {
        return id;
    }

    public String getSname() {
        return sname;
    }
}
