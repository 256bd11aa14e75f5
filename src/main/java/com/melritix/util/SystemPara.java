/*
 * Holds server-provided system parameters as raw strings in static fields. They live only in
 * memory for the life of the process and are null until set.
 */
package com.melritix.util;

/**
 * 服务器下发的系统参数
 */
public class SystemPara {

    /**
     * 启动页显示时长
     */
    private static String showTime;
    /**
     * 缓存时长
     */
    private static String cacheTime;
    /**
     * 横幅点击后要打开的网页（BannerWebActivity读取）
     */
    private static String webHref;

    public static void setShowTime(String time) {
        showTime = time;
    }

    public static void setCacheTime(String time) {
        cacheTime = time;
    }

    public static void setWebHref(String href) {
        webHref = href;
    }

    /**
     * Null until setWebHref has been called in this process.
     */
    public static String getWebHref() {
        return webHref;
    }
}
