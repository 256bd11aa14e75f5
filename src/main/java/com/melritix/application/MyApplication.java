/*
 * Holds the tour app's process-wide state in static fields and sets up shared services when the
 * process starts. onCreate stores the context and instance first. After that it picks the storage
 * root, installs the crash handler, and initialises the data API, the image loader and the share
 * platforms, then loads the auto-guide setting. Activities, services and receivers read and write
 * the static flags and ids directly, and no locking guards them. Activities register through
 * addActivity so that exit can finish them all at once.
 */
package com.melritix.application;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.api.client.core.AreaApi;
import com.melritix.util.CrashHandler;
import com.melritix.util.ImageLoaderHelper;
import com.melritix.util.PrefsUtil;
import com.melritix.util.StorageUtil;
import com.melritix.service.LocationService;
import com.melritix.service.PlayerService;
import com.melritix.View.RoundProgressBar;
import com.sdk.api.client.core.Logger;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

    //====================================boolean=============================
    /**
     * 讲解音频是否在播放
     */
    public static boolean isMusicPlaying = false;
    /**
     * 是否播放中
     */
    public static boolean isPlaying = false;
    /**
     * 是否已经开启定位
     */
    public static boolean isLocationEnabled = false;
    //====================================Id=================================
    /**
     * 用户ID
     */
    public static Long userId;
    /**
     * 会员ID
     */
    public static Long memberId;
    /**
     * 区域ID
     */
    public static Long areaId;
    /**
     * 景点ID
     */
    public static Long spotId;
    /**
     * 游客ID
     */
    public static Long touristId;
    /**
     * 订单ID
     */
    public static Long orderId;
    //===================================context===============================
    /**
     * 上下文
     */
    public static Context appContext;
    /**
     * 实例
     */
    public static MyApplication instance;

    /**
     * Activities registered through addActivity so exit can finish them. An entry is pruned only
     * when a later activity is added and the entry reports isFinishing.
     */
    private List<Activity> activities = new LinkedList<>();

    /**
     * 底部栏首页按钮
     */
    public static ImageView homeIcon = null;
    /**
     * 底部栏消息按钮
     */
    public static ImageView messageIcon = null;
    /**
     * 底部栏搜索按钮
     */
    public static ImageView searchIcon = null;
    /**
     * 底部栏文字
     */
    public static CheckedTextView tabCheckedText = null;
    /**
     * 消息title
     */
    public static TextView titleText = null;
    /**
     * 所有视图的提示Text
     */
    public static TextView tipText = null;
    /**
     * 是否在刷新位置,true为正在刷新，false为刷新完成
     */
    public static boolean isRefreshing = false;
    /**
     * 语音自动讲解是否关闭（开启自动导览并播放讲解时为false）
     */
    public static boolean isAutoGuideMuted = true;
    /**
     * 是否开启自动导览
     */
    public static boolean isAutoGuide = true;

    /**
     * 是否弹出过景区对话框
     */
    public static boolean isScenicDialogShown = false;


    /**
     * 首页是否已经启动
     */
    public static boolean isHomeStarted = false;
    /**
     * 播放器悬浮窗是否在显示
     */
    public static boolean isPlayerActive = false;
    /**
     * 是否需要刷新任务（注册成功后置为true）
     */
    public static boolean isRefreshTask = false;
    /**
     * 正在播放语音的景点视图，tag为景点ID
     */
    public static View playingView = null;
    /**
     * 未读消息数
     */
    public static int unreadMessageCount = 0;

    //===================================旧版页面===============================
    /**
     * 应用文件存储根目录
     */
    public static String AppPath;
    /**
     * 当前景区ID
     */
    public static String jqid;
    /**
     * 导览语音通知栏
     */
    public NotificationManager notificationManager;
    public Notification notification;
    /**
     * 地图弹窗中的播放按钮（显示下载进度和播放状态）
     */
    public RoundProgressBar myPlayView;
    /**
     * 地图上的景点弹窗
     */
    public PopupWindow myPopupWindow;
    /**
     * 导览语音播放服务
     */
    public PlayerService service;
    public Bitmap bitmap;
    public boolean isLoadItalk;
    public ProgressDialog pd;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getContext and showToast have a context for any code that runs after this
        // point.
        appContext = this;

        instance = this;

        // [应用文件存储根目录，旧版的数据库和资源目录都在它下面]
        File appDir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so the
        // app-private internal directory is used instead and AppPath gets a path in either case.
        AppPath = (appDir != null ? appDir : getFilesDir()).getAbsolutePath();

        // [新建或重置内置存储卡的文件目录]
        StorageUtil.checkOrReset();

        // [初始化异常处理器，并将其设置为当前线程的处理器]
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(appContext);
        // onCreate runs on the main thread, so this handler covers uncaught exceptions there.
        // Other threads keep their own handler or the default one.
        Thread.currentThread().setUncaughtExceptionHandler(crashHandler);

        // [对数据助手进行初始化]
        AreaApi.initial(this);

        // [对图片加载器进行初始化]
        ImageLoaderHelper.initImageLoader(this);

        // [关闭日志输出]
        Logger.isDebug = false;

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        // Defaults to true when nothing has been saved, which matches the field's initial value.
        isAutoGuide = PrefsUtil.getBoolean("isAutoGuide", true);// 读取自动导览设置
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only a hint to the runtime to collect garbage.
        System.gc();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * 显示提示
     */
    public static void showToast(int resId) {
        Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 给Application添加Activity，方便统一关闭
     */
    public void addActivity(Activity activity) {
        // Drops activities that are already finishing before adding the new one. The same activity
        // added twice is stored twice.
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        activities.add(activity);
    }

    /**
     * 关闭此Application开启的所有Activity
     */
    public void exit() {
        // Calls finish on every registered activity but leaves them in the list. They are removed
        // on a later addActivity once isFinishing returns true.
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    /**
     * 启动定位服务
     */
    public void startLocationService(Context context) {
        Intent locationIntent = new Intent(context, LocationService.class);
        // The service is started and stopped through the application's own context. The context
        // argument only resolves the service class, so a stop call from any screen ends the one
        // running service.
        startService(locationIntent);
    }

    /**
     * 停止定位服务
     */
    public void stopLocationService(Context context) {
        Intent locationIntent = new Intent(context, LocationService.class);
        stopService(locationIntent);
    }

    /**
     * 获取assets下的json文件
     *
     * @param context  上下文
     * @param fileName 文件名
     */
    public  static  String readLocalJson(Context context, String fileName) {
        // Stays the empty string when the asset cannot be opened or read, because every exception
        // is caught below. The caller cannot tell a missing file from an empty one.
        String result = "";
        try {
            InputStream is = context.getResources().getAssets().open(fileName);
            // available() is taken as the whole asset size, and the bytes are read in one call and
            // decoded as UTF-8.
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }

}
