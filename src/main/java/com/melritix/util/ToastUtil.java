/*
 * Wraps Toast.makeText(...).show() so callers can show a message in one call, either short or with
 * a chosen duration.
 */
package com.melritix.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public class ToastUtil {

    /**
     * 短时间显示一条提示
     */
    public static void customToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 按指定时长显示一条提示（Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG）
     */
    public static void TextToast(Context context, String text, int duration) {
        // Each call creates and shows a new toast; a toast already on screen is not replaced.
        Toast.makeText(context, text, duration).show();
    }
}
