/*
 * Singleton that tracks opened activities in a static list, pruning finishing or destroyed ones
 * whenever a new one is added. The current activity is found by scanning that list from the end.
 * Two further lists hold area-map and scenic-detail pages as callers register and unregister them.
 * appExit finishes every tracked activity and empties all three lists.
 */
package com.melritix.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理（单例）
 */
public class AppManager {

    private static AppManager instance;

    /**
     * 打开过的Activity，最后加入的在最后
     */
    private static final List<Activity> activityStack = new ArrayList<Activity>();
    /**
     * 打开中的景区地图页
     */
    private final List<Activity> areaMapActivities = new ArrayList<Activity>();
    /**
     * 打开中的景区详情页
     */
    private final List<Activity> scenicActivities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 加入栈
     */
    public void addActivity(Activity activity) {
        // Walks backwards so that removing index i does not shift entries not yet visited. Pruning
        // here keeps finished pages from being held by the static list.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity old = activityStack.get(i);
            if (old.isFinishing() || old.isDestroyed()) {
                activityStack.remove(i);
            }
        }
        activityStack.add(activity);
    }

    /**
     * 当前（最后加入且未关闭的）Activity，没有时为null
     */
    public static Activity currentActivity() {
        // Skips entries that are finishing or destroyed but not yet pruned, and returns the newest
        // live one.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 栈顶（最后加入且未关闭的）Activity，没有时为null
     */
    public Activity getTopActivity() {
        return currentActivity();
    }

    public void addAreaMapActivity(Activity activity) {
        areaMapActivities.add(activity);
    }

    public void removeAreaMapActivity(Activity activity) {
        // Removes only the first matching entry, so an activity added twice needs two removals.
        areaMapActivities.remove(activity);
    }

    public void addScenicActivity(Activity activity) {
        scenicActivities.add(activity);
    }

    public void removeScenicActivity(Activity activity) {
        scenicActivities.remove(activity);
    }

    /**
     * 退出应用：关闭所有Activity
     */
    public void appExit(Context context) {
        for (Activity activity : activityStack) {
            // Activities that are already finishing are not finished a second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
        areaMapActivities.clear();
        scenicActivities.clear();
    }
}
