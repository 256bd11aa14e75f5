/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * The logged-in user.
 */
package com.sdk.api.client.core.bean.user;

public class UserDto extends User {

    public String phone;

    public String getPhone() {
        return phone;
    }
}
