/*
 * Formats a byte count with binary units and two decimals above bytes.
 */
package com.melritix.util;

import java.text.DecimalFormat;

/**
 * 缓存/下载大小
 */
public class CacheUtil {

    /**
     * 把字节数格式化成B、KB、MB或GB，例如 1572864 得到 "1.50MB"
     */
    public static String getAppSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
