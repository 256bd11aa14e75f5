/*
 * Collects static helpers for the UI layer: a connectivity check that NetDataLoader also uses, a
 * double-click guard, screen width, passing a return page to the login screen through an Intent
 * extra, showing and hiding the soft keyboard, and a dialog that opens the wireless settings. The
 * double-click state is static and shared by every view, so only the single most recent click is
 * remembered.
 */
package com.melritix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 网络、点击、键盘和登录跳转相关的工具
 */
public class NetworkUtil {

    /**
     * 登录完成后要回到的页面（类名）的Intent参数名
     */
    public static final String EXTRA_CLAZZ_NAME = "clazz_name";

    /**
     * 同一个控件两次点击的最小间隔（毫秒）
     */
    private static final long DOUBLE_CLICK_INTERVAL = 500;

    /**
     * Shared, unsynchronized state, written on every isFastDoubleClick call. It is meant for
     * clicks handled on the UI thread.
     */
    private static long lastClickTime;
    private static int lastClickId;

    /**
     * 是否有可用的网络连接
     */
    public static boolean isOpenNetwork(Context context) {
        // Needs the ACCESS_NETWORK_STATE permission. A null active network, as in airplane mode,
        // gives false.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 同一个控件在间隔内被再次点击时返回true（这次点击应忽略）
     */
    public static boolean isFastDoubleClick(int viewId) {
        // uptimeMillis is not affected by changes to the wall clock.
        long time = SystemClock.uptimeMillis();
        long interval = time - lastClickTime;
        // Example for view 7: a click at 1000 ms, then at 1300 ms, gives an interval of 300, so it
        // returns true. The clock is updated anyway, so a click at 1900 ms gives an interval of
        // 600 and returns false. Rapid taps every 300 ms therefore keep being rejected. A
        // different view id never counts as fast.
        boolean fast = viewId == lastClickId && interval >= 0 && interval < DOUBLE_CLICK_INTERVAL;
        // Updated even when the click is rejected, so the interval is always measured from the
        // latest tap.
        lastClickTime = time;
        lastClickId = viewId;
        return fast;
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getWidth(Context context) {
        // Reflects the current orientation, so the value changes when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 登录页的回调页面类名（由skipLogin放入Intent），没有时为null
     */
    public static String getLoginCallBackClassName(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra(EXTRA_CLAZZ_NAME);
    }

    /**
     * 跳转登录：登录页完成后回到当前页面
     */
    public static void skipLogin(Context context, Intent intent) {
        // Only writes the calling context's class name into the given Intent. The caller still has
        // to start it, and the intent must not be null.
        intent.putExtra(EXTRA_CLAZZ_NAME, context.getClass().getName());
    }

    /**
     * 弹出软键盘
     */
    public static void setShowKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏软键盘
     */
    public static void setHideKeyBoard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 提示没有网络，可去系统设置打开网络
     *
     * @param cancelListener 点"取消"时的回调，可为null
     */
    public static void createDialogToSettingNetWork(final Context context,
            DialogInterface.OnClickListener cancelListener) {
        // Needs an Activity context, because an AlertDialog cannot show from an application
        // context.
        new AlertDialog.Builder(context)
                .setTitle("网络不可用")
                .setMessage("当前网络不可用，是否去设置网络？")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        // NEW_TASK lets the settings screen start even when the captured context
                        // is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", cancelListener)
                .show();
    }
}
