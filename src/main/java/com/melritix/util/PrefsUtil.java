/*
 * Wraps one SharedPreferences file with static typed getters and setters, fetching the file from
 * MyApplication.appContext on every call. Writes use commit, so each one is written to disk before
 * the setter returns. Named getters expose location and user fields with fixed defaults, and the
 * play status is stored as an int.
 */
package com.melritix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melritix.application.MyApplication;

/**
 * 本地偏好设置（新旧两代界面共用同一个SharedPreferences文件）
 * <p>
 * 不需要初始化：每次读写都从MyApplication.appContext取得同一个文件，
 * 所以Application的onCreate设置appContext之后即可使用。
 */
public class PrefsUtil {

    /**
     * 偏好设置文件名
     */
    public static final String PREFS_NAME = "app_prefs";

    /**
     * 播放状态（PlayMusicService写入：1播放 2暂停 3停止）
     */
    private static final String KEY_PLAY_STATUS = "playStatus";

    public PrefsUtil() {
    }

    /**
     * Android caches SharedPreferences by file name within a process, so fetching on every call
     * returns the same object.
     */
    private static SharedPreferences getPrefs() {
        return MyApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes synchronously and blocks the calling thread; its success result is ignored
        // here.
        getPrefs().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).commit();
    }

    /**
     * 定位服务保存的纬度
     */
    public static String getLatitude() {
        // Defaults to the string "0", so callers that parse it get 0.0 when no location has been
        // saved.
        return getString("latitude", "0");
    }

    /**
     * 定位服务保存的经度
     */
    public static String getlongitude() {
        // Same default as the latitude, "0".
        return getString("longitude", "0");
    }

    /**
     * 定位服务保存的地址
     */
    public static String getAdress() {
        return getString("address", "");
    }

    /**
     * 登录用户的昵称
     */
    public static String getUserName() {
        return getString("userName", "");
    }

    /**
     * 登录用户的性别（"男"/"女"）
     */
    public static String getUserSex() {
        return getString("userSex", "");
    }

    /**
     * 登录用户的头像地址
     */
    public static String getHeadPic() {
        return getString("headPicUrl", "");
    }

    public static int getPlayStatus() {
        // Returns 0 before anything has been stored, a value outside the 1 to 3 range that
        // PlayMusicService writes.
        return getPrefs().getInt(KEY_PLAY_STATUS, 0);
    }

    public static void setPlayStatus(int status) {
        // Stored as an int, so this key must also be read as an int; getString on it would throw
        // ClassCastException.
        getPrefs().edit().putInt(KEY_PLAY_STATUS, status).commit();
    }
}
