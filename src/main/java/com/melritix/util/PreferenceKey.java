package com.melritix.util;

/**
 * 偏好设置（PrefsUtil）的键
 */
public class PreferenceKey {

    /**
     * 注册时填写的邀请码
     */
    public static final String INVITATION_CODE = "invitationCode";
}
