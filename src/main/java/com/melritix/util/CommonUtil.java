/*
 * Two short toast helpers, one for literal text and one for a string resource id. Both create a
 * LENGTH_SHORT toast on the given context and show it.
 */
package com.melritix.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 显示提示文字
     */
    public static void ShowToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示字符串资源的提示文字
     */
    public static void ShowToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
