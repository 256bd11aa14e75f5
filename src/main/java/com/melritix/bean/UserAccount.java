/*
 * Holds plain fields with a getter and setter for each and no other logic, so nothing here checks
 * or derives any value.
 */
package com.melritix.bean;

import java.io.Serializable;

/**
 * 注册、登录后返回的账号：用户信息和登录凭证（老用户注册时没有凭证）
 */
public class UserAccount implements Serializable {

    private Long userId;        // 用户ID
    private String phone;       // 手机号
    private String token;       // 登录凭证
    private String name;        // 昵称
    private String avatar;      // 头像
    /**
     * Boxed Integer, so it can be null as well as one of the listed values.
     */
    private Integer gender;     // 性别：1男 2女 0未知
    /**
     * Primitive, so it reads false until setNewUser is called.
     */
    private boolean newUser;    // 是否新注册的用户

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }
}
