/*
 * Base screen that every page extends. onCreate fixes the order: title removal, layout, AppManager
 * registration, the subclass hooks initView, initListeners, initListener and initData, then
 * registration with the application and a receiver for the player broadcast. Every live screen
 * registers that receiver, so one broadcast reaches all of them. The static isScenicDialogShown
 * flag lets only the first receiver show the arrival dialog, on whichever activity AppManager
 * reports as current. onResume and onPause switch the floating message view and the Umeng page
 * statistics on and off as a pair. The remaining helpers load and parse network data with
 * fastjson, show the loading dialog and handle an expired login.
 */
package com.melritix.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melritix.application.MyApplication;
import com.melritix.bean.ReturnValue;
import com.melritix.dialog.ConfirmDialog;
import com.melritix.dialog.OnDialogClickListener;
import com.melritix.util.AppManager;
import com.melritix.util.DeskManager;
import com.melritix.util.LayoutListener;
import com.melritix.util.LoadingDialog;
import com.melritix.util.NetDataLoader;
import com.melritix.util.NetworkUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.fragment.DialogFragment;
import com.alibaba.fastjson.JSON;
import com.sdk.api.client.core.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        DeskManager.MessageListener, LayoutListener {

    /**
     * 展现在屏幕上的到个布局的ID
     */
    protected abstract int showLayoutView();

    /**
     * 初始化用户布局中的控件
     */
    protected abstract void initView();

    /**
     * 初始化各个控件的数据
     */
    protected abstract void initData();

    /**
     * 接收播放广播，弹出景区讲解对话框
     */
    public class GeneralPlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String areaName = intent.getStringExtra("areaName");
                String spotName = intent.getStringExtra("spotName");
                String mp3Url = intent.getStringExtra("mp3Url");
                // getLongExtra returns 0 when the extra is absent, boxed to a Long, so spotId is
                // never null here.
                Long spotId = intent.getLongExtra("spotId", 0);
                // Because the flag is static and this class only ever sets it to true, the arrival
                // prompt is offered at most once per process unless other code clears it.
                if (!MyApplication.isScenicDialogShown) {
                    MyApplication.isScenicDialogShown = true;
                    showScenicDialog(areaName, spotName, mp3Url, spotId);
                    Logger.e("showDialog");
                }
            }
        }

    }

    /**
     * Simple name of the concrete subclass, not BaseActivity, so each screen is reported to Umeng
     * under its own name.
     */
    private final String pageName = getClass().getSimpleName();

    /**
     * Read in onResume, so isShowMessageView takes effect from the next resume. Setting it in
     * initView covers the first resume.
     */
    private boolean showMessageView = true;

    /**
     * Shared by all screens and fetched from AppManager.getAppManager on the first onCreate.
     */
    public static AppManager appManager;
    GeneralPlayerReceiver playerReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(showLayoutView());

        DeskManager.getInstance(this).setOnMessageListener(this);
        if (appManager == null) {
            appManager = AppManager.getAppManager();
        }
        appManager.addActivity(this);
        // The subclass hooks run in this fixed order after the layout is set, so views found in
        // initView are ready for the listeners and for the data load.
        initView();
        initListeners();
        initListener();
        initData();
        // Also tracked in the application's own list so MyApplication.exit can finish it,
        // separately from the AppManager stack.
        MyApplication.getInstance().addActivity(this);
        playerReceiver = new GeneralPlayerReceiver();
        // Each BaseActivity registers its own receiver for this action, so a single broadcast is
        // delivered once to every living screen.
        IntentFilter intent = new IntentFilter("com.ailvgo.player");
        registerReceiver(playerReceiver, intent);
    }

    @Override
    protected void onDestroy() {
        // Pairs the registration in onCreate. Leaving it out would leak the receiver once the
        // activity is destroyed.
        unregisterReceiver(playerReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeskManager deskManager = DeskManager.getInstance(this);
        // Only the resumed screen decides whether the floating notice shows, and onPause always
        // switches it off again.
        if (showMessageView) {
            deskManager.setShowNotice(true);
        } else {
            deskManager.setShowNotice(false);
        }
        // The page start and end calls bracket the period in which this screen is visible.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeskManager.getInstance(this).setShowNotice(false);
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    /**
     * 获取组建
     */
    protected <T extends View> T findView(int id) {
        // Unchecked cast: the caller's declared type must match the real view, or a
        // ClassCastException appears at the assignment.
        return (T) findViewById(id);
    }

    /**
     * 获取子类的组建
     */

    protected <T extends View> T findViewIn(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * 设置监听器
     */
    protected void initListeners() {
    }

    /**
     * 设置监听器（部分子类重写这个方法，与initListeners()一起在onCreate中调用）
     */
    protected void initListener() {
    }

    @SuppressLint("NewApi")
    private void showScenicDialog(String areaName, String name, String mp3Url, Long spotId) {
        // A missing area name becomes empty so the prompt never contains the text null.
        areaName = areaName == null ? "" : areaName;
        DialogFragment dialogFragment = new DialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", "您已到达" + areaName + "景区，是否自动为您播放景区语音讲解？");
        bundle.putString("leftBt", "稍后再说");
        bundle.putString("rightBt", "立即播放");
        dialogFragment.setArguments(bundle);
        // The dialog is shown on the activity AppManager reports as current, not necessarily this
        // one. That activity must be a FragmentActivity for the cast below.
        Activity activity = AppManager.currentActivity();
        Logger.e("name:" + MyApplication.isScenicDialogShown);
        dialogFragment.setDialogFragmentClickImpl(new ScenicDialogClickListener(this, name, mp3Url, spotId, activity));
        dialogFragment.showFragmentDialog((FragmentActivity) activity, dialogFragment);
        MyApplication.isScenicDialogShown = true;
    }

    public boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * 这个页面是否显示信息的悬浮窗
     *
     * @param isShow
     */
    public void isShowMessageView(boolean isShow) {
        showMessageView = isShow;
    }

    /**
     * 隐藏悬浮窗
     */
    public void closeMessageView() {
        DeskManager.getInstance(this).closeDesk();
        Logger.e("baseClose");
    }

    @Override
    public void onMessageListener(WindowManager.LayoutParams wmParams) {

    }

    /**
     * 获取网络解析对象
     */
    public Object parserData(Context context, String url, Class cla) {
        // Returns null when the url is empty or the loader returns no text. Otherwise fastjson
        // maps the text onto an instance of cla.
        String parseData = "";
        Object obj = null;
        if (isNotEmpty(url)) {
            parseData = NetDataLoader.getNetData(url, context);
            if (isNotEmpty(parseData)) {
                obj = JSON.parseObject(parseData, cla);
            }
        }
        return obj;
    }

    /**
     * 获取网络解析List
     */
    public List parserToList(Context context, String url, Class cla) {
        String parseData = "";
        // Starts as an empty list, so an empty url or empty response gives an empty list rather
        // than null, unlike parserData.
        List objList = new ArrayList<>();
        if (isNotEmpty(url)) {
            parseData = NetDataLoader.getNetData(url, context);
            if (isNotEmpty(parseData)) {
                objList = JSON.parseArray(parseData, cla);
            }
        }
        return objList;
    }

    /**
     * 显示加载对话框
     */
    public void showNetDialog() {
        LoadingDialog.show(this, true, false, new ActivityNetDialogCallback(this));
    }

    /**
     * 关闭加载对话框
     */
    public void dismissNetDialog() {
        LoadingDialog.dismiss();
    }

    /**
     * 取消加载对话框
     */
    public void cancelNetDialog() {
        // Does the same as dismissNetDialog. ActivityNetDialogCallback calls this method when the
        // dialog is cancelled, so a subclass can override it to react to cancellation.
        LoadingDialog.dismiss();
    }

    /**
     * 登录失效：提示服务器返回的信息，清除登录凭证，确定后跳转登录界面
     */
    public void showLogoutDialog(ReturnValue returnValue) {
        // The token is removed before the dialog appears, so the login is cleared even if the user
        // picks cancel.
        PrefsUtil.remove("token");
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("温馨提示");
        // returnValue must not be null, since its message fills the dialog.
        dialog.setContent(returnValue.getReturnMessage());
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("重新登录", new LogoutConfirmListener(this));
        dialog.show();
    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // getRunningAppProcesses may return null, which is treated as not in the foreground.
        if (appProcesses == null)
            return false;
        // Only the process named exactly like the package counts, and only at
        // IMPORTANCE_FOREGROUND. Any lower importance, such as visible, gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 到达景区对话框的按钮：立即播放景点讲解，或稍后再说
     */
    static class ScenicDialogClickListener implements DialogFragment.DialogClickCallback {

        private final String name;
        private final String mp3Url;
        private final Long spotId;
        /**
         * 显示对话框的Activity（当前Activity）
         */
        private final Activity activity;

        ScenicDialogClickListener(BaseActivity receiver, String name, String mp3Url, Long spotId,
                                  Activity activity) {
            this.name = name;
            this.mp3Url = mp3Url;
            this.spotId = spotId;
            this.activity = activity;
        }

        /**
         * Starts the player service with action play plus the audio url, the spot name as playName
         * and the spot id as id. It then records that spot in MyApplication.spotId.
         */
        @Override
        public void doPositiveClick() {
            // 开始播放语音讲解（按类名指定服务和页面，基类不依赖它们的代码）
            Intent play = new Intent();
            play.setClassName(activity, "com.melritix.service.PlayMusicService");
            play.putExtra("action", "play");
            play.putExtra("mp3Url", mp3Url);
            play.putExtra("playName", name);
            play.putExtra("id", spotId);
            activity.startService(play);
            MyApplication.spotId = spotId;
        }

        /**
         * Choosing later does nothing, and the static flag stays true, so the prompt is not
         * offered again in this process.
         */
        @Override
        public void doNegativeClick() {
        }
    }

    /**
     * 加载对话框被取消时关闭它
     */
    static class ActivityNetDialogCallback implements DialogInterface.OnCancelListener {

        private final BaseActivity activity;

        ActivityNetDialogCallback(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Routes the cancel through the activity, so a subclass that overrides cancelNetDialog
            // receives it.
            activity.cancelNetDialog();
        }
    }

    /**
     * 登录失效对话框的确定：跳转登录界面
     */
    static class LogoutConfirmListener implements OnDialogClickListener {

        private final BaseActivity activity;

        LogoutConfirmListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClassName(activity, "com.melritix.activity.LoginActivity");
            // The intent passes through NetworkUtil.skipLogin before startActivity, so whatever
            // that method sets on it reaches LoginActivity.
            NetworkUtil.skipLogin(activity, intent);
            activity.startActivity(intent);
        }
    }

}
