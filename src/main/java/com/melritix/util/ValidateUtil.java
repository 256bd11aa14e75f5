/*
 * Checks input strings against two precompiled patterns: a mobile number is 1 followed by ten
 * digits, and a number is one or more digits. A null input returns false instead of throwing.
 */
package com.melritix.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateUtil {

    /**
     * 手机号码：以1开头的11位数字
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * 纯数字（至少一位）
     */
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    public static boolean isMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isNumber(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }
}
