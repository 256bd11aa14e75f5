/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * A user as others see him (gender 1 male, 2 female, 0 unknown).
 */
package com.sdk.api.client.core.bean.user;

import java.io.Serializable;

public class User implements Serializable {

    public Long id;
    public String name;
    public String avatar;
    public Integer gender;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public Integer getGender() {
        return gender;
    }
}
