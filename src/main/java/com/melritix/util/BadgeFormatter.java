/*
 * Turns a count into badge text. 100 and above become "99+"; 99 and below, including 0 and
 * negatives, print as plain digits.
 */
package com.melritix.util;

/**
 * 未读数角标文字
 */
public class BadgeFormatter {

    /**
     * 99以内显示数字，超过99显示"99+"
     */
    public static String format(int count) {
        if (count > 99) {
            return "99+";
        }
        return String.valueOf(count);
    }
}
