/*
 * Shows the map screen for one scenic area, identified by the jqid extra. It builds a
 * MapRelativeLayout2 inside the map frame and fills it from cached database rows, then from two
 * server calls: map data and visitor flow. Network callbacks fill the boxInfos_* lists, which the
 * toolbar click handlers, the automatic-guide timer and the database writer all read later. A
 * Handler moves timer and callback work onto the UI thread: it builds the map once its size is
 * known, moves the my-location marker and plays guide audio through the bound PlayerService. Chat
 * credentials are fetched at startup so the message button can open ChatRoomActivity after login.
 */
package com.melritix.Activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.application.MyApplication;
import com.melritix.Adapter.PrimaryGridViewAdapter;
import com.melritix.Adapter.PrimaryPopupwindow_Adapter;
import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.CameraUtils;
import com.melritix.Utils.DbHelper;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.util.DisplayUtil;
import com.melritix.util.GuideUtil;
import com.melritix.Utils.ScreenUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.Utils.WifiUtils;
import com.melritix.View.MapRelativeLayout2;
import com.melritix.View.ZoomImageView;
import com.melritix.brocastreceiver.PlayerReceiver;
import com.melritix.entity.BusinessInfo;
import com.melritix.entity.FlowInfo;
import com.melritix.entity.GuideInfo;
import com.melritix.entity.LocationPointInfo;
import com.melritix.entity.OneGuideEntity;
import com.melritix.entity.RouteInfo;
import com.melritix.entity.SpotInfo;
import com.melritix.entity.WCInfo;
import com.melritix.service.PlayerService;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.melritix.ertanhydro.zxing.CaptureActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.alnemex.jarpkg.PhoneUniqueFlag;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toolbar toggles keep their on/off state in each button's view tag, which holds the drawable id
 * last shown. The down drawable means on, and a null tag counts as off.
 */
public class PrimaryActivity extends BaseActivity {
    /**
     * Taken from the map when the map is created, so it stays null until the getGuideList message
     * has built the map.
     */
    private ZoomImageView zoomImageView;
    private ImageView footfall;
    private ImageView restroom;
    private ImageView route;
    private ImageView other;
    private ImageView back;
    private ImageView location;
    private ImageView lock;
    private TextView location_message;
    private TextView tv_titletext;
    private ImageView indicator;
    private ImageView iv_scanning;
    private ImageView iv_camera;
    private ImageView business;
    private HorizontalScrollView horizontalScrollView;
    private int displayWidth;
    private int displayHeight;

    private LayoutInflater inflater;

    /**
     * Route chooser, built afresh by initPopwindow on every click of the route button.
     */
    private PopupWindow popWindow;

    /**
     * Panel holding the footfall, restroom and business icons. It is rebuilt on every click of the
     * other button, and each rebuild points the three icon fields at the panel's new views.
     */
    private PopupWindow otherPopWindow;

    private DisplayMetrics dm;

    private RelativeLayout include_top;

    // 动画
    private AlphaAnimation animation;

    private ImageView swith;

    private LinearLayout automatic_navigation;

    private LinearLayout threeimage;

    // 地图 绘制部分

    private FrameLayout layoutmap;

    private LinearLayout linearLayout;

    /**
     * True while automatic guiding runs on timer. The automatic-navigation switch sets it, and
     * closeGuide clears it.
     */
    private boolean isOpen = false;

    private TextView primary_textview;

    // 景区弹出框部分

    private PopupWindow scenicPopupWindow;

    public ExpandableListView expandList;

    /**
     * Created once by the getGuideList message and then reused. Overlay clicks, the location timer
     * and the popup list all draw through it.
     */
    private MapRelativeLayout2 map;

    /**
     * Height of layoutmap in pixels, read on each window focus gain and handed to the map when it
     * is built.
     */
    private int layoutH;

    /**
     * Width of layoutmap in pixels, read together with layoutH.
     */
    private int layoutW;

    /**
     * Drives automatic guiding. A cancelled Timer cannot be scheduled again, so closeGuide sets
     * this to null and the switch creates a new one.
     */
    private Timer timer;

    /**
     * Non-null only while my-location polling is on. Each tick posts message 22222 to the handler.
     */
    private Timer timerTwo;

    private ImageView message;

    private PrimaryGridViewAdapter gridAdapter;

    private GridView gridView;

    /**
     * Number of grid columns that share the screen width; LIEWIDTH is the screen width divided by
     * this.
     */
    private int NUM = 5;

    /**
     * Pixel width of one grid column. For example, 1080 px / 5 = 216 px, so three spots would make
     * the grid 648 px wide inside the horizontal scroller.
     */
    private int LIEWIDTH;

    private CameraUtils cameraUtils;

    private DirectoryUtil directoryUtil;

    /**
     * The boxInfos_* lists hold cached or server data for the current jqid. getCurrentData appends
     * to them and then rewrites the database from them.
     */
    private List<WCInfo> boxInfos_wc = new ArrayList<>();

    private List<GuideInfo> boxInfos_guide = new ArrayList<>();

    /**
     * Top-level guides, meaning those whose p_id is "0". Their order is the group order used by
     * the popup list and by map.views_guide lookups.
     */
    private List<GuideInfo> oneScenicList = new ArrayList<>();

    /**
     * One entry per top-level guide, in the same order as oneScenicList. Each entry holds the
     * guides whose p_id equals that guide's guide_id.
     */
    private List<OneGuideEntity> oneTwoScenicList = new ArrayList<>();

    private List<RouteInfo> boxInfos_route = new ArrayList<>();

    private List<SpotInfo> boxInfos_spot = new ArrayList<>();

    /**
     * Filled by getFlowDate. Footfall clicks copy each row's density onto the guides that share
     * its box_id.
     */
    private List<FlowInfo> boxInfos_flow = new ArrayList<>();

    private List<LocationPointInfo> boxInfos_point = new ArrayList<>();

    private List<BusinessInfo> boxInfos_business = new ArrayList<>();

    /**
     * flowInfo, guideInfo and spotInfo serve as scratch variables in the parsing and footfall
     * loops, so after a loop they hold the last item processed.
     */
    private FlowInfo flowInfo;

    private GuideInfo guideInfo;

    /**
     * Set from the spotInfo object of the map response. Its has_ibox value decides whether the
     * footfall icon is shown.
     */
    private SpotInfo spotInfo;

    /**
     * Whether the spot grid strip is on screen. disappearViewPager acts only while this is true,
     * and the indicator click sets it back to true.
     */
    private boolean isViewPagerShow = true;

    /**
     * Chat values from getChatNetData, stored under the keys hxuser, hxpasswd and groupid.
     */
    private Map<String, String> chatDataMap = new HashMap<>();

    /**
     * The flag extra. When it is null, the location and automatic-navigation buttons only show a
     * toast.
     */
    private String spotEnter;

    /**
     * Becomes true only after a chat login succeeds. The message button opens the chat room only
     * when this is true.
     */
    private boolean isGetChatData = false;

    private ServiceConnection serviceConnection;

    /**
     * Null until the service connection reports in. The audio code in the handler calls it
     * directly.
     */
    private PlayerService playerservice;

    /**
     * guide_id of the audio most recently started from this screen.
     */
    private String mp3Name = "";

    /**
     * guide_ids already played. The handler skips any id present here, so each guide starts
     * automatically at most once per activity instance.
     */
    private Map playedMap = new HashMap<>();

    /**
     * Scenic-area id from the jqid extra. It scopes every request, database query, directory and
     * notification extra used here.
     */
    public String jqid;

    private List<LocationPointInfo> myPointList = new ArrayList<>();

    /**
     * Last value from wifiUtils.getSignalStrengthWifi, which autoplayPoint matches against each
     * guide's box_mac.
     */
    private String BSSID = "";

    /**
     * True while timerTwo is polling for the user's location.
     */
    private boolean isOpenMyLocation;

    private WifiUtils wifiUtils;

    /**
     * True when cached guides were found at startup. In that case the map is built from the cache
     * at once, and getCurrentData shows no progress dialog.
     */
    private boolean isSQLite = false;

    /**
     * Makes querySQLite run on the first window focus gain only.
     */
    private boolean isQuerySQLite = true;

    /**
     * Compared with the server's subversion. When both are set and they differ, the files under
     * the scenic resource directory are deleted.
     */
    private String sqLiteSubversion;

    /**
     * Spot name shown in the title bar and passed to the chat room.
     */
    private String jqNameString = "";

    /**
     * Single worker thread, so the database rewrites after each map response run one at a time and
     * off the UI thread.
     */
    private ExecutorService executorService;

    private ProgressDialog getDataDialog;

    /**
     * Message code that builds the map; it has the same value as the 11111 case in the handler.
     */
    private static final int getGuideList = 11111;

    /**
     * Created on the UI thread, so timer tasks post here to touch views. Codes 10000 and 10001
     * only show toasts. Code 11111 builds the map, 22222 moves the my-location marker, and 1111
     * shows and plays the guide chosen by autoplayPoint.
     */
    private Handler hanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000: {
                    Toast.makeText(PrimaryActivity.this, "wifi ", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 10001: {
                    Toast.makeText(PrimaryActivity.this, "gps" + BSSID, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 11111:
                    // Both querySQLite and getCurrentData can send this message, and the null
                    // check builds the map only once. layoutW and layoutH must already hold the
                    // frame size read in onWindowFocusChanged.
                    if (map == null) {
                        map = new MapRelativeLayout2(PrimaryActivity.this, layoutW, layoutH, playerservice);

                        zoomImageView = map.getZoomImageView();

                        layoutmap.addView(map);

                        // The base image is loaded only when spot data exists, and it always comes
                        // from the first spot's mapUrl.
                        if (jqid != null && boxInfos_spot != null && !boxInfos_spot.isEmpty()) {

                            map.loadNetImg(jqid, boxInfos_spot.get(0).getMapUrl());
                            map.invalidate();
                        }
                    }
                    break;
                case 22222:
                    // getMyLocation reads the database. A null result leaves the marker where it
                    // was.
                    LocationPointInfo pointInfo = getMyLocation();
                    if (pointInfo != null) {
                        map.addMyLocation(pointInfo);
                    }
                    break;
                case 1111:
                    // The Bundle carries the chosen GuideInfo under the key guideinfo. The
                    // guide_id and audioURL strings the timer also adds are not read here.
                    GuideInfo guideinfo = (GuideInfo) msg.getData().getSerializable(
                            "guideinfo");
                    if (guideinfo != null) {
                        location_message.setText(guideinfo.getName());
                        String guide_id = guideinfo.getGuide_id();
                        // The id must be a single file-name segment under the guide directory. For
                        // example, "12" passes but "../12" does not, and a rejected id stops
                        // playback for this guide.
                        if (!isPlainFileName(guide_id)) {
                            break;
                        }
                        String mp3Path = DirectoryUtil.getInstance(PrimaryActivity.this).getDirGuide(guide_id);
                        File mp3File = new File(mp3Path);
                        // An audio file already on disk plays at once; a missing one is downloaded
                        // first.
                        if (mp3File.exists()) {
                            // Skips a guide that has already played, or the last track while the
                            // service reports stopped. Because the timer may choose the same guide
                            // every 5 seconds, this keeps playback from restarting.
                            if((playerservice.isStop&&mp3Name.equals(guide_id))||playedMap.containsKey(guide_id)){

                            }else{
                                // The manager is shared through MyApplication, and onDestroy
                                // cancels notification id 1 through it.
                                NotificationManager manager = showCustomView(guideinfo);
                                MyApplication.getInstance().notificationManager = manager;
                                mp3Name = guide_id;
                                playerservice.playMusic(mp3Path);
                                playedMap.put(guide_id, 1);

                                Intent intent = new Intent(PrimaryActivity.this, PlayerReceiver.class);
                                intent.setAction("com.lttclaw.playerReceiver");
                                intent.putExtra("action", "pause");
                                sendBroadcast(intent);
                            }
                        } else {
                            // The download targets the same path that the existence check above
                            // tested.
                            downloadAudioToLocal(guideinfo, DirectoryUtil.getInstance(PrimaryActivity.this).getDirGuide(guide_id));
                        }

                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns true only for a non-null name that has no forward or back slash and is not . or ..;
     * such a name can only stand for one entry in the guide directory.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.contains("/") && !name.contains("\\")
                && !name.equals(".") && !name.equals("..");
    }

    /**
     * Runs setViewData 500 ms later on the UI thread. Each run appends to oneScenicList and
     * oneTwoScenicList rather than replacing them, so repeated calls add the same guides again.
     */
    public void setDelayed() {
        hanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                setViewData();
            }
        }, 500);
    }

    /**
     * Does nothing when the file already exists. Otherwise the body is written to path plus .tmp
     * and renamed on success, so a partial download never sits at path where the handler's
     * exists() check would see it.
     */
    private void downloadAudioToLocal(final GuideInfo guideinfo, final String path) {
        HttpUtils httputils = new HttpUtils();
        File file = new File(path);
        if (!file.exists()) {
            String url = guideinfo.getAudioURL();
            if (url != null) {
                httputils.download(url, path + ".tmp", new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Skips progress while total is 0 or unknown. For example, 512 of 2048
                        // bytes sets the shared play view to 25.
                        if (total > 0 && MyApplication.getInstance().myPlayView != null) {
                            MyApplication.getInstance().myPlayView.setProgress((int) (current * 100 / total));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        File file = new File(path);
                        // The rename result is not checked; the existence test below decides
                        // whether to continue.
                        responseInfo.result.renameTo(file);
                        if (file != null && file.exists()) {
                            if((playerservice.isStop&&mp3Name.equals(guideinfo.getGuide_id()))||!playedMap.containsKey(guideinfo.getGuide_id())){

                            }else{
                                NotificationManager manager = showCustomView(guideinfo);
                                MyApplication.getInstance().notificationManager = manager;
                                mp3Name = guideinfo.getGuide_id();
                                playerservice.playMusic(path);
                                playedMap.put(guideinfo.getGuide_id(), 1);

                                Intent intent = new Intent(PrimaryActivity.this, PlayerReceiver.class);
                                intent.setAction("com.lttclaw.playerReceiver");
                                intent.putExtra("action", "pause");
                                sendBroadcast(intent);
                            }

                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String errorMessage) {
                        Toast.makeText(PrimaryActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }

                });
            } else {
                // Reached when the guide has no audio URL.
                Toast.makeText(this, "下载音频失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds an ongoing custom-layout notification titled with the guide name and posts it under
     * id 1, the id onDestroy cancels. Each button gets its own PendingIntent: pause goes to
     * PlayerService, the title reopens this activity with the current jqid, and close broadcasts
     * to PlayerReceiver. Separate request codes per kind, plus FLAG_UPDATE_CURRENT, keep the
     * intents apart and refresh their extras.
     */
    private NotificationManager showCustomView(GuideInfo guideInfoJ) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.music_notification);
        remoteViews.setTextViewText(R.id.title_title, guideInfoJ.getName());

        Intent reActivity = new Intent(this, MapRelativeLayout2.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, reActivity, 0);
        remoteViews.setOnClickPendingIntent(R.id.ll_parent, pIntent);

        Intent pauaseOrStartIntent = new Intent(this, PlayerService.class);
        pauaseOrStartIntent.putExtra("action", "pause");
        PendingIntent pausepi = PendingIntent.getService(this, 1, pauaseOrStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.paly_pause_music, pausepi);

        Intent intent1 = new Intent(this, PrimaryActivity.class);
        intent1.putExtra("jqid", jqid);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 2, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.title_title, contentIntent);

        Intent closeIntent = new Intent(this, PlayerReceiver.class);
        closeIntent.putExtra("action", "close");
        closeIntent.setAction("com.lttclaw.playerReceiver");
        PendingIntent closepi = PendingIntent.getBroadcast(this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.close, closepi);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // setOngoing stops the user from swiping the notification away. DEFAULT_ALL adds the
        // default sound, vibration and lights, and the ticker greets the guide by name.
        builder.setContent(remoteViews).setSmallIcon(R.drawable.icon)
                .setDefaults(Notification.DEFAULT_ALL).setOngoing(true).setTicker("欢迎来到 " + guideInfoJ.getName());
        Notification notification = builder.build();
        MyApplication.getInstance().notification = notification;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, notification);
        return manager;
    }

    /**
     * getDensity fills the ScreenUtil fields first. setValue uses gridView, dm and LIEWIDTH, so
     * setUpView must already have set them. playerservice arrives asynchronously through the
     * binding started here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDensity();
        directoryUtil = DirectoryUtil.getInstance(this);
        // 数据加载
        setValue();
        initService();
        // Only getCurrentData uses this, and getCurrentData runs later, after the first focus
        // change.
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Binds PlayerService with BIND_AUTO_CREATE. The connection stores the service both here and
     * in MyApplication, and onDestroy unbinds with the same connection object.
     */
    private void initService() {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                playerservice = ((PlayerService.LocalBinder) service).getService();
                MyApplication.getInstance().service = playerservice;
            }
        };

        Intent serviceIntent = new Intent(this, PlayerService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // 线路 showPopwindow
    private void initPopwindow() {
        // Builds a fresh route popup with one row per route, labelled 线路 plus numToUpper(i), so
        // the first route reads 线路一. Tapping a row loads that route's image over the map through
        // ImageLoader and closes the popup.
        if (boxInfos_route != null) {
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_map_line, null);
            int length = boxInfos_route.size();
            for (int i = 0; i < length; i++) {

                // 添加线路
                final RouteInfo route = boxInfos_route.get(i);
                View line = inflater.inflate(R.layout.item_pop_map_line, null);
                LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Puts 10 dp of space below each row.
                la.setMargins(0, 0, 0, DisplayUtil.dip2px(PrimaryActivity.this, 10));
                line.setLayoutParams(la);

                TextView tvline = (TextView) line.findViewById(R.id.lines);

                ImageView view1 = (ImageView) line.findViewById(R.id.routeimage);

                String rstr = numToUpper(i);
                tvline.setText("线路" + rstr);
                tvline.setTextColor(getResources().getColor(R.color.white));

                view.addView(line);
                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The map status is changed and applied before the route image is drawn
                        // onto zoomImageView.
                        map.status = 9;
                        map.disappearChange();
                        // One-element array, so the anonymous listener can store the dialog it
                        // creates and reach it in the later callbacks.
                        final ProgressDialog[] pd = new ProgressDialog[1];
                        ImageLoader.getInstance().displayImage(route.getRouteURL(), zoomImageView,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        // The back key can cancel the dialog but outside taps
                                        // cannot. Every completion callback dismisses it.
                                        pd[0] = ProgressDialog.show(PrimaryActivity.this, "", "线路正在加载,请稍候...", true, true);
                                        pd[0].setCancelable(true);
                                        pd[0].setCanceledOnTouchOutside(false);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        pd[0].dismiss();
                                        Toast.makeText(PrimaryActivity.this, "网络连接错误...", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        pd[0].dismiss();

                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        pd[0].dismiss();
                                    }
                                });
                        // Runs right after the load starts, not when it finishes.
                        dismissPopwindow();

                    }
                });
            }

            // 展开的PopupWindow
            popWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // A background drawable, even a transparent one, is needed for setOutsideTouchable to
            // dismiss the popup on outside taps.
            ColorDrawable dw = new ColorDrawable(0);
            popWindow.setBackgroundDrawable(dw);

            popWindow.setOutsideTouchable(true);
        }
    }

    /**
     * @param num 被转换的数
     * @方法名:numToUpper
     * @功能:数字转大写(一,二,三,四,五,六,七,八,九)
     */
    public static String numToUpper(int num) {
        // Maps each decimal digit d to chineseDigits[d] with no place value. So 0 gives 一, 2 gives
        // 三 and 10 gives 二一. Only digits 0 to 8 have entries, and a negative number puts a minus
        // sign into the digit array.
        String[] chineseDigits = new String[]{"一", "二", "三", "四",
                "五", "六", "七", "八", "九"};
        char[] digits = String.valueOf(num).toCharArray();//int转化为字符数组
        String rstr = "";
        for (int i = 0; i < digits.length; i++) {
            rstr = rstr + chineseDigits[Integer.parseInt(digits[i] + "")];
        }
        return rstr;

    }

    private void dismissPopwindow() {
        // Dismisses only a popup that exists and is showing, so it can be called at any time.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();

        }
    }

    // other popupWindow
    private void initOtherPopwindow() {
        // Inflates the icon panel anew on each call and points footfall, restroom and business at
        // its views, so their tags start null and the first tap on each turns it on. Every icon
        // sends its clicks back to onClick.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.primary_other_icon, null);
        footfall = (ImageView) view.findViewById(R.id.primary_footfall);
        restroom = (ImageView) view.findViewById(R.id.primary_restroom);
        business = (ImageView) view.findViewById(R.id.primary_business);

        // Icons are hidden when their data is empty at build time, so data that arrives later
        // appears on the next click.
        if (boxInfos_wc != null && boxInfos_wc.size() == 0) {
            restroom.setVisibility(View.GONE);
        }
        if (boxInfos_business != null && boxInfos_business.size() == 0) {
            business.setVisibility(View.GONE);
        }
        if (spotInfo != null) {
            // The footfall icon stays only when the spot reports has_ibox equal to "1". With no
            // spotInfo yet, it stays visible.
            if (!spotInfo.getHas_ibox().equals("1")) {
                footfall.setVisibility(View.GONE);
            }
        }
        footfall.setOnClickListener(this);
        restroom.setOnClickListener(this);
        business.setOnClickListener(this);
        otherPopWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0);
        otherPopWindow.setBackgroundDrawable(dw);
        otherPopWindow.setOutsideTouchable(true);
    }

    private void dismissOtherPopwindow() {
        if (otherPopWindow != null && otherPopWindow.isShowing()) {
            otherPopWindow.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            layoutH = layoutmap.getHeight();
            layoutW = layoutmap.getWidth();
            if (isQuerySQLite) {
                querySQLite();
                isQuerySQLite = false;
            }
        }
    }

    /**
     * Loads cached guides and spots for jqid. With cached guides, the map is built at once and the
     * network data refreshes the lists later. Without them, getCurrentData shows a progress dialog
     * and builds the map when its response arrives. Both paths request flow and map data.
     */
    private void querySQLite() {
        boxInfos_guide = DbHelper.getAllGuide(jqid);
        boxInfos_spot = DbHelper.getAllSpot(jqid);

        if (boxInfos_guide.size() != 0) {
            isSQLite = true;
            hanlder.sendEmptyMessage(getGuideList);
            getFlowDate();
            getCurrentData();
        } else {
            getFlowDate();
            getCurrentData();
        }
    }

    // 获取屏幕分辨率
    private void getDensity() {
        // Copies the screen size and density into ScreenUtil's static fields and derives
        // textSizedp from the width and height, for any code that reads ScreenUtil.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        displayWidth = displayMetrics.widthPixels;
        displayHeight = displayMetrics.heightPixels;
        ScreenUtil.displayWidth = displayMetrics.widthPixels;
        ScreenUtil.displayHeight = displayMetrics.heightPixels;
        ScreenUtil.density = displayMetrics.density;
        ScreenUtil.textSizedp = ScreenUtil.adjustFontSize(
                ScreenUtil.displayWidth, ScreenUtil.displayHeight);
    }

    // 获取聊天服务器的数据
    private void getChatNetData() {
        // Sends a GET request with the device id from PhoneUniqueFlag and jqid. On status ok it
        // stores hxpasswd, hxuser and groupid in chatDataMap and logs in. getString throws for a
        // missing key, which ends parsing in the catch with no login.
        HttpUtils myHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // 配置聊天数据服务器
        String url = "http://api.scenic.example/svc/index.php/app/HxChat/enterScenicChat";
        params.addQueryStringParameter("mac", PhoneUniqueFlag.getId(this));
        params.addQueryStringParameter("jqid", jqid);

        myHttpUtils.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String errorMessage) {
                Toast.makeText(PrimaryActivity.this, "获取聊天数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("main", "获取数据成功");
                String result = responseInfo.result;
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String status = object.getString("status");
                        if (status.equals("ok")) {
                            JSONObject objectc = object.getJSONObject("msg");
                            String hxpasswd = objectc.getString("hxpasswd");
                            if (hxpasswd != null) {
                                chatDataMap.put("hxpasswd", hxpasswd);
                            }
                            String hxuser = objectc.getString("hxuser");
                            if (hxuser != null) {
                                chatDataMap.put("hxuser", hxuser);
                            }
                            String groupid = objectc.getString("groupid");
                            if (groupid != null) {
                                chatDataMap.put("groupid", groupid);
                            }
                            Log.d("main", "hxuser" + hxuser);
                            if (hxuser != null && hxpasswd != null) {
                                loginChat(hxuser, hxpasswd);
                            }
                        } else {
                            Toast.makeText(PrimaryActivity.this, "获取聊天数据失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected int showLayoutView() {
        return R.layout.activity_primary;
    }

    @Override
    protected void setUpView() {

        // The extras read here drive the rest of the screen. jqid is also saved to preferences
        // before any view is looked up.
        jqid = getIntent().getStringExtra("jqid");
        spotEnter = getIntent().getStringExtra("flag");
        PrefsUtil.putString("jqid", jqid);
        inflater = getLayoutInflater();

        back = (ImageView) findViewById(R.id.iv_back);
        iv_scanning = getViewById(R.id.home_scanning);
        iv_camera = getViewById(R.id.home_camera);
        footfall = (ImageView) findViewById(R.id.primary_footfall);
        restroom = (ImageView) findViewById(R.id.primary_restroom);
        route = (ImageView) findViewById(R.id.primary_route);
        other = (ImageView) findViewById(R.id.primary_other);
        location = (ImageView) findViewById(R.id.primary_location);
        lock = (ImageView) findViewById(R.id.primary_lock);
        location_message = (TextView) findViewById(R.id.primary_location_message);
        tv_titletext = (TextView) findViewById(R.id.tv_titletext);
        swith = (ImageView) findViewById(R.id.primary_swith_on);
        automatic_navigation = (LinearLayout) findViewById(R.id.primary_automatic_navigation);
        primary_textview = (TextView) findViewById(R.id.primary_textview);
        message = (ImageView) findViewById(R.id.primary_message);
        // Hidden until a chat login succeeds.
        message.setVisibility(View.GONE);
        indicator = (ImageView) findViewById(R.id.primary_indicator);
        include_top = (RelativeLayout) findViewById(R.id.include_top);
        layoutmap = (FrameLayout) findViewById(R.id.primary_layoutmap);

        threeimage = (LinearLayout) findViewById(R.id.primary_threeimage);
        linearLayout = (LinearLayout) findViewById(R.id.primary_relativeLayout);

        // 开关设置
        swith.setBackgroundResource(R.drawable.foot_swith_off);
        primary_textview.setTextColor(getResources().getColor(R.color.graywhite));
        primary_textview.setText(R.string.primary_manual_navigation);

        horizontalScrollView = getViewById(R.id.horizontalScrollView);
        gridView = getViewById(R.id.primary_gridView);

        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        // dm must be filled before the column width is computed from it.
        getScreenDen();
        // 计算每列宽度
        LIEWIDTH = dm.widthPixels / NUM;
    }

    // 获取分辨率
    private void getScreenDen() {
        // Second copy of the screen metrics, used only for grid sizing.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    // 设置数据
    private void setValue() {
        // gridadatper

        gridAdapter = new PrimaryGridViewAdapter(this, jqid, boxInfos_spot);
        // Sizes the grid to exactly count × LIEWIDTH pixels wide, so the HorizontalScrollView
        // scrolls it sideways. At this point boxInfos_spot is still the list from field
        // initialisation; getCurrentData later gives the grid a new adapter.
        gridView.setAdapter(gridAdapter);
        // 设置gridview的宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridAdapter.getCount() * LIEWIDTH, LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        // 设置每个视图的大小
        gridView.setColumnWidth(dm.widthPixels / NUM);
        // 设置拉伸模式
        gridView.setStretchMode(GridView.NO_STRETCH);
        // Setting the column count equal to the item count keeps every item in a single row.
        int count = gridAdapter.getCount();
        // 设置列数

        gridView.setNumColumns(count);
    }

    // 登录聊天室
    private void loginChat(String userName, String userPwd) {
        // Logs in only with a non-empty name and password. The chat SDK calls back off the UI
        // thread, so the success work goes through runOnUiThread before it shows the message
        // button and sets isGetChatData.
        if (!(userName.equals("")) && !(userPwd.equals("")) && userPwd != null && userName != null) {
            EMChatManager.getInstance().login(userName, userPwd, new EMCallBack() {// 回调
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // 初始化所有群
                            EMGroupManager.getInstance().loadAllGroups();
                            // 初始化所有会话
                            EMChatManager.getInstance().loadAllConversations();
                            Log.d("main", "登陆聊天服务器成功！");
                            message.setVisibility(View.VISIBLE);
                            isGetChatData = true;
                        }
                    });
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    Log.d("main", "登陆聊天服务器失败！");
                }
            });
        }
    }

    @Override
    protected void fillData() {
        // Logs an analytics event through MobclickAgent and creates the WifiUtils that
        // autoplayPoint needs. It then starts the indicator blink, requests chat data and creates
        // the auto-guide timer.
        MobclickAgent.onEvent(this, "PrimaryActivity");

        wifiUtils = new WifiUtils(this);

        // 添加动画
        startAnimation();
        // 获取聊天信息
        getChatNetData();
        // A daemon Timer, so its thread never keeps the process alive.
        timer = new Timer(true);

    }


    // 聊天室退出操作
    private void quitChatLogin() {
        // Logs out with empty callbacks. The result is ignored, and the back button calls finish()
        // right after.
        EMChatManager.getInstance().logout(new EMCallBack() {// 回调
            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }


    //具体动画
    private void startAnimation() {
        // 添加动画
        animation = new AlphaAnimation(1, 0);
        // Fades the indicator from opaque to clear over 500 ms and back again, repeating without
        // practical end, so it blinks.
        animation.setRepeatMode(Animation.REVERSE);
        //无限重复
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setDuration(500);
        new Thread() {
            @Override
            public void run() {
                super.run();
                indicator.startAnimation(animation); // 动画切换
            }
        }.start();
    }

    @Override
    protected void setListener() {
        //各类监听
        back.setOnClickListener(this);
        // This activity listens to every toolbar button, and onClick dispatches by view id.
        // footfall, restroom and business get their listeners in initOtherPopwindow instead.
        iv_scanning.setOnClickListener(this);
        iv_camera.setOnClickListener(this);

        route.setOnClickListener(this);
        other.setOnClickListener(this);
        location.setOnClickListener(this);
        lock.setOnClickListener(this);
        location_message.setOnClickListener(this);
        automatic_navigation.setOnClickListener(this);
        message.setOnClickListener(this);
        indicator.setOnClickListener(this);
    }

    /**
     * Resets the three overlay icons to their off images before one is turned on. Each click case
     * resets the tags separately.
     */
    private void otherPopupSingleSelection() {
        footfall.setImageResource(R.drawable.map_btn1_nor);
        restroom.setImageResource(R.drawable.map_btn2_nor);
        business.setImageResource(R.drawable.map_btn_business_nor);
    }

    /**
     * Resets the route and other buttons to their off images; their tags are left to the caller.
     */
    private void setSingleSelection() {
        other.setImageResource(R.drawable.map_btn_message_nor);
        route.setImageResource(R.drawable.map_btn3_nor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁定时器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTwo != null) {
            timerTwo.cancel();
            timerTwo = null;
        }

        if (playerservice != null) {
            playerservice.stopMusic();
        }

        if (MyApplication.getInstance().notificationManager != null) {

            MyApplication.getInstance().notificationManager.cancel(1);

        }

        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches all toolbar and panel clicks by view id. A toggle whose tag holds its down
        // drawable is on, so the click turns it off and restores guide markers. Any other tag,
        // including null, turns it on. Turning one on clears its siblings' tags so they start from
        // off next time.
        switch (v.getId()) {
            case R.id.home_scanning:
                startActivity(new Intent(this, CaptureActivity.class));
                break;
            case R.id.home_camera:
                // A new CameraUtils is made on each tap and starts the photo capture from this
                // activity.
                cameraUtils = new CameraUtils(this);
                cameraUtils.go2TakePic();
                break;
            case R.id.primary_indicator:
                // 添加动画
                showViewPager(); // 显示Viewpager
                // Showing the strip also closes the icon panel and puts the other button back to
                // off.
                if (otherPopWindow != null) {
                    other.setImageDrawable(getResources().getDrawable(R.drawable.map_btn_message_nor));
                    other.setTag(R.drawable.map_btn_message_nor);
                    dismissOtherPopwindow();
                }
                isViewPagerShow = true;
                break;
            // 线路
            case R.id.primary_route:
                // 在zoom初始化后初始化pop
                initPopwindow();
                // 当有一个被选择时，其他的全部还原为nor
                setSingleSelection();
                // A fresh route popup was built just before this, so showAtLocation below has one
                // to show.
                Integer integer = (Integer) route.getTag();

                // A null tag becomes 0, which matches no drawable id, so it falls through to the
                // turn-on branch.
                switch (integer == null ? 0 : integer) {
                    case R.drawable.map_btn3_down:
                        // Turning off brings the guide markers back and covers the route image
                        // with a transparent drawable.
                        map.addGuideChild(oneScenicList);
                        map.status = 10;
                        map.disappearChange();
                        zoomImageView.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
                        route.setImageDrawable(getResources().getDrawable(R.drawable.map_btn3_nor));
                        route.setTag(R.drawable.map_btn3_nor);
                        break;
                    default:
                        // 显示线路部分
                        route.setImageDrawable(getResources().getDrawable(R.drawable.map_btn3_down));
                        route.setTag(R.drawable.map_btn3_down);
                        // A single route is drawn directly, with no chooser, while several routes
                        // open the popup. With no routes, getCurrentData has already hidden this
                        // button.
                        if (boxInfos_route != null) {
                            if (boxInfos_route.size() == 1) {
                                map.status = 9;
                                map.disappearChange();
                                ImageLoader.getInstance().displayImage(boxInfos_route.get(0).getRouteURL(), zoomImageView);

                            } else {
                                if (popWindow != null) {
                                    int[] location = new int[2];
                                    route.getLocationOnScreen(location);//获取在屏幕上的绝对坐标

                                    // x is the button's screen x minus the popup width, the button
                                    // width and 20 px; y matches the button's top edge.
                                    popWindow.showAtLocation(route, Gravity.NO_GRAVITY, location[0] - popWindow.getWidth() - route.getWidth() - 20, location[1]);

                                }
                            }
                        }
                        break;
                }
                // Clears the other button's tag so its next click opens the panel.
                other.setTag(null);
                break;

            case R.id.primary_other:
                // Clears any route image before the icon panel opens.
                zoomImageView.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
                initOtherPopwindow();
                // 当有一个被选择时，其他的全部还原为nor
                setSingleSelection();
                Integer integer1 = (Integer) other.getTag();
                switch (integer1 == null ? 0 : integer1) {
                    // Turning off restores guide markers and closes the panel.
                    case R.drawable.map_btn_message_down:
                        map.addGuideChild(oneScenicList);
                        map.status = 7;
                        map.disappearChange();
                        other.setImageDrawable(getResources().getDrawable(R.drawable.map_btn_message_nor));
                        other.setTag(R.drawable.map_btn_message_nor);
                        dismissOtherPopwindow();

                        break;
                    default:
                        other.setImageDrawable(getResources().getDrawable(R.drawable.map_btn_message_down));
                        other.setTag(R.drawable.map_btn_message_down);
                        if (otherPopWindow != null) {
                            int[] location = new int[2];
                            other.getLocationOnScreen(location);//获取在屏幕上的绝对坐标
                            // Placed with the same offset rule as the route popup.
                            otherPopWindow.showAtLocation(other, Gravity.NO_GRAVITY, location[0] - otherPopWindow.getWidth() - other.getWidth() - 20, location[1]);
                        }
                        break;
                }
                // Clears the route button's tag so its next click turns routes on.
                route.setTag(null);
                break;

            case R.id.primary_location:

                // Without the flag extra, the user is treated as outside the area, and the toast
                // says so.
                if (spotEnter == null) {
                    Toast.makeText(getApplicationContext(), "您不在该景区!无法获取我的位置", Toast.LENGTH_SHORT).show();
                } else {
                    if (isOpenMyLocation) {
                        isOpenMyLocation = false;
                        location.setImageResource(R.drawable.foot_icon_location);
                        // Turning off cancels polling. A cancelled Timer cannot be reused, so the
                        // field is cleared.
                        if (timerTwo != null) {
                            timerTwo.cancel();
                            timerTwo = null;
                            map.status = 8;
                            map.disappearChange();

                        }
                    } else {
                        isOpenMyLocation = true;
                        location.setImageResource(R.drawable.icon_location_down);
                        // Polls after 1 s and then every 5 s. The task only posts 22222, so the
                        // database lookup and the marker move happen in the handler.
                        timerTwo = new Timer(true);
                        timerTwo.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = Message.obtain();
                                msg.what = 22222;
                                hanlder.sendMessage(msg);
                            }
                        }, 1000, 5000);
                    }
                }
                break;
            case R.id.primary_location_message:
                // Opens the grouped guide list above linearLayout; the selection flags are cleared
                // after the list is shown.
                showPopUp(linearLayout);
                // 首先所有状态归于最初状态
                if (oneTwoScenicList != null && oneTwoScenicList.size() != 0) {
                    for (int i = 0; i < oneTwoScenicList.size(); i++) {
                        oneTwoScenicList.get(i).setSelect(false);
                    }
                }
                break;
            case R.id.primary_automatic_navigation:
                if (spotEnter == null) {
                    Toast.makeText(getApplicationContext(), "您不在该景区!无法自动导览", Toast.LENGTH_SHORT).show();
                } else {
                    // isOpen being true means automatic mode is running, so this click switches
                    // back to manual.
                    if (isOpen) {// 手动点开的
                        Toast.makeText(getApplicationContext(), "手动导览", Toast.LENGTH_SHORT).show();
                        closeGuide();
                    } else {
                        // 改成自动页面
                        Toast.makeText(getApplicationContext(), "自动导览", Toast.LENGTH_SHORT).show();
                        isOpen = true;
                        swith.setBackgroundResource(R.drawable.foot_swith_on);
                        primary_textview.setTextColor(getResources().getColor(R.color.lightyellow));
                        primary_textview.setText(R.string.primary_automatic_navigation);

                        // 开启一个定时器
                        if (timer == null) {
                            timer = new Timer(true);
                        }

                        // After 1 s and then every 5 s, autoplayPoint runs on the timer thread,
                        // which keeps its database and Wi-Fi reads off the UI thread. Any match is
                        // posted as message 1111 for display and playback.
                        timer.schedule(new TimerTask() {
                            GuideInfo info = null;

                            @Override
                            public void run() {
                                info = autoplayPoint();// 获取自动播放的导览点
                                if (info != null) {
                                    // 改变数据
                                    Message msg = Message.obtain();
                                    msg.what = 1111;
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("guideinfo", info);
                                    bundle.putString("guide_id", info.getGuide_id());
                                    bundle.putString("audioURL", info.getAudioURL());
                                    msg.setData(bundle);
                                    hanlder.sendMessage(msg);
                                }
                            }
                        }, 1000, 5000);

                    }
                }
                break;
            case R.id.primary_message: // 聊天

                // The chat room opens only after a login has succeeded and when the site map
                // picture for jqid is on disk; that picture's path is passed along.
                File file = new File(DirectoryUtil.getDirSiteMapPic(jqid));
                if (isGetChatData && file.exists()) {
                    // 进入聊天页面
                    String userName = chatDataMap.get("hxuser");
                    String chatRoomID = chatDataMap.get("groupid");

                    Intent chatIntent = new Intent(this, ChatRoomActivity.class);
                    chatIntent.putExtra("roomName", "聊天室");
                    chatIntent.putExtra("groupid", chatRoomID);
                    chatIntent.putExtra("jqname", jqNameString);
                    chatIntent.putExtra("hxuser", userName);
                    chatIntent.putExtra("jqid", jqid);
                    chatIntent.putExtra("jqpath", DirectoryUtil.getDirSiteMapPic(jqid));
                    startActivity(chatIntent);
                    Toast.makeText(getApplicationContext(), "进入聊天页面", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "聊天数据加载中，请耐心等待···", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_back:
                // Chat logout starts before the activity finishes.
                quitChatLogin(); // 退出聊天室关闭聊天信息
                finish();
                break;

            // 客流量
            case R.id.primary_footfall:
                // Copies visitor density onto each top-level guide whose non-empty box_id equals a
                // flow row's box_id. This uses nested loops over both lists, and when several rows
                // match, the last one wins.
                if (oneScenicList != null && oneScenicList.size() != 0) {
                    for (int i = 0; i < oneScenicList.size(); i++) {
                        guideInfo = oneScenicList.get(i);
                        String guideBox_id = guideInfo.getBox_id();
                        for (int j = 0; j < boxInfos_flow.size(); j++) {
                            flowInfo = boxInfos_flow.get(j);
                            String flowBox_id = flowInfo.getBox_id();
                            if (guideBox_id != null && !"".equals(guideBox_id) && guideBox_id.equals(flowBox_id)) {
                                //设置客流量
                                guideInfo.setDensity(flowInfo.getDensity());
                            }
                        }
                    }
                }

                otherPopupSingleSelection();
                Integer integer2 = (Integer) footfall.getTag();

                switch (integer2 == null ? 0 : integer2) {
                    case R.drawable.map_btn1_down:

                        // Turning off restores the plain guide markers.
                        map.addGuideChild(oneScenicList);
                        map.status = 4;
                        map.disappearChange();
                        footfall.setImageDrawable(getResources().getDrawable(R.drawable.map_btn1_nor));
                        footfall.setTag(R.drawable.map_btn1_nor);
                        break;

                    default:

                        // Turning on swaps in footfall markers built from the guides just updated
                        // with density.
                        map.addFootfallChild(oneScenicList);
                        map.status = 1;
                        map.disappearChange();
                        footfall.setImageDrawable(getResources().getDrawable(R.drawable.map_btn1_down));
                        footfall.setTag(R.drawable.map_btn1_down);

                        break;
                }
                // Clears the sibling tags so restroom and business start from off.
                restroom.setTag(null);
                business.setTag(null);
                break;
            // 洗手间
            case R.id.primary_restroom:
                // 首先点击全部还原为初态
                otherPopupSingleSelection();
                Integer integer3 = (Integer) restroom.getTag();
                switch (integer3 == null ? 0 : integer3) {
                    case R.drawable.map_btn2_down:
                        // Turning off restores the plain guide markers.
                        map.addGuideChild(oneScenicList);
                        map.status = 5;
                        map.disappearChange();
                        restroom.setImageDrawable(getResources().getDrawable(R.drawable.map_btn2_nor));
                        restroom.setTag(R.drawable.map_btn2_nor);

                        break;
                    default:
                        map.status = 2;
                        // WC markers come from boxInfos_wc, which only getCurrentData fills.
                        map.addWCChild(boxInfos_wc);
                        map.disappearChange();
                        restroom.setImageDrawable(getResources().getDrawable(R.drawable.map_btn2_down));
                        restroom.setTag(R.drawable.map_btn2_down);
                        break;
                }
                // Clears the sibling tags so footfall and business start from off.
                footfall.setTag(null);
                business.setTag(null);
                break;
            // 商家信息
            case R.id.primary_business:
                otherPopupSingleSelection();
                Integer integer4 = (Integer) business.getTag();
                switch (integer4 == null ? 0 : integer4) {
                    case R.drawable.map_btn_business_down:

                        // Turning off restores the plain guide markers.
                        map.addGuideChild(oneScenicList);
                        map.status = 3;
                        map.disappearChange();

                        business.setImageDrawable(getResources().getDrawable(R.drawable.map_btn_business_nor));
                        business.setTag(R.drawable.map_btn_business_nor);
                        break;

                    default:

                        map.status = 6;
                        map.disappearChange();
                        // Business markers come from boxInfos_business, which only getCurrentData
                        // fills.
                        map.addBusinessChild(boxInfos_business);
                        business.setImageDrawable(getResources().getDrawable(R.drawable.map_btn_business_down));
                        business.setTag(R.drawable.map_btn_business_down);
                        break;

                }
                // Clears the sibling tags so footfall and restroom start from off.
                footfall.setTag(null);
                restroom.setTag(null);
                break;

            default:
                break;
        }
    }

    // 关闭导航部分
    public void closeGuide() {
        // Returns to manual mode: it flips isOpen, restores the off look and cancels the
        // auto-guide timer, so no more 1111 messages are posted.
        isOpen = false;
        swith.setBackgroundResource(R.drawable.foot_swith_off);
        primary_textview.setTextColor(getResources().getColor(R.color.graywhite));
        primary_textview.setText(R.string.primary_manual_navigation);

        if (timer != null) {
            timer.cancel(); // 退出定时器
            timer = null;
        }
    }

    // 影藏ViewPager
    public void disappearViewPager() {
        // Acts only while the strip is shown. It slides the strip up by the top bar's height plus
        // its own, for example 48 + 120 = 168 px, over 200 ms. Then it hides the strip, shows the
        // blinking indicator and moves threeimage to 30 dp.
        if (isViewPagerShow) {
            // 影藏指示码
            if (otherPopWindow != null) {
                other.setImageDrawable(getResources().getDrawable(R.drawable.map_btn_message_nor));
                other.setTag(R.drawable.map_btn_message_nor);
                dismissOtherPopwindow();
            }

            // 让widget知道自己有多大
            horizontalScrollView.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs, so the measured heights are natural sizes
            // even when the views have not been laid out.
            include_top.measure(0, 0);
            // 初始大小
            final int include_topHeight = include_top.getMeasuredHeight();
            final int viewPagerHeight = horizontalScrollView.getMeasuredHeight();

            TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -include_topHeight
                    - viewPagerHeight);
            ta.setDuration(200);
            horizontalScrollView.startAnimation(ta);

            ta.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @SuppressLint("NewApi")
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation does not move the view itself, so visibility changes only once
                    // the slide ends.
                    horizontalScrollView.setVisibility(View.GONE);
                    indicator.setVisibility(View.VISIBLE);

                    int Y2 = DisplayUtil.dip2px(getApplicationContext(), 30);
                    TranslateAnimation taAnimation = new TranslateAnimation(0, 0,
                            -Y2 - viewPagerHeight, -Y2);
                    taAnimation.setDuration(200);
                    threeimage.startAnimation(taAnimation);
                    // The animation is cleared straight away, so threeimage ends wherever setY
                    // puts it.
                    threeimage.clearAnimation();
                    threeimage.setY(Y2);
                }

            });
            isViewPagerShow = false;
        }

    }

    // 显示ViewPager
    private void showViewPager() {
        // 让widget知道自己有多大
        horizontalScrollView.measure(0, 0);
        // The reverse of disappearViewPager: it slides the strip from above into place over 200
        // ms. It neither checks nor sets isViewPagerShow; the indicator click sets that flag.
        include_top.measure(0, 0);
        // 初始大小
        final int include_topHeight = include_top.getMeasuredHeight();
        final int viewPagerHeight = horizontalScrollView.getMeasuredHeight();

        TranslateAnimation ta = new TranslateAnimation(0, 0, -include_topHeight
                - viewPagerHeight, 0);
        ta.setDuration(200);
        horizontalScrollView.startAnimation(ta);

        ta.setAnimationListener(new AnimationListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationStart(Animation animation) {
                // When the slide starts, threeimage jumps to 130 dp. When the slide ends, the
                // strip becomes visible and the indicator hides.
                int Y1 = DisplayUtil.dip2px(getApplicationContext(), 130);
                int Y2 = DisplayUtil.dip2px(getApplicationContext(), 30);
                TranslateAnimation taAnimation = new TranslateAnimation(0, 0,
                        -Y2, -Y2 - viewPagerHeight);
                taAnimation.setDuration(500);
                threeimage.startAnimation(taAnimation);
                threeimage.clearAnimation();
                threeimage.setY(Y1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                horizontalScrollView.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.GONE);
            }
        });

    }

    // 获取客流量
    private void getFlowDate() {
        // 请求网络
        HttpUtils httpUtils = new HttpUtils();
        // POSTs jqid. On status ok, it appends every flowList row to boxInfos_flow, then replaces
        // the cached flow rows for jqid with the whole list. Failures are silent and leave the
        // list as it was.
        RequestParams params = new RequestParams();
        if (jqid != null) {
            params.addBodyParameter("jqid", jqid);
        }
        httpUtils.send(HttpMethod.POST, "http://api.scenic.example/svc/index.php/app/Scenicspot/flowList",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            if (result != null) {
                                JSONObject object = new JSONObject(result);
                                String status = object.getString("status");
                                if (status.equals("ok")) {
                                    object = object.optJSONObject("msg");
                                    if (object.has("flowList")) {
                                        JSONArray array = object.optJSONArray("flowList");
                                        if (array != null) {
                                            for (int i = 0; i < array.length(); i++) {
                                                flowInfo = new FlowInfo();
                                                JSONObject obj = array.optJSONObject(i);

                                                if (jqid != null) {
                                                    flowInfo.setFlowJqid(jqid);
                                                }

                                                // getString throws on a missing key, which ends the
                                                // loop and skips the cache write below.
                                                String density = obj.getString("density");
                                                if (density != null) {
                                                    flowInfo.setDensity(density);
                                                }

                                                String box_id = obj.getString("box_id");
                                                if (box_id != null) {
                                                    flowInfo.setBox_id(box_id);
                                                }

                                                String guide_id = obj.getString("guide_id");
                                                if (guide_id != null) {
                                                    flowInfo.setGuide_id(guide_id);
                                                }

                                                String number = obj.getString("number");
                                                if (number != null) {
                                                    flowInfo.setNumber(number);
                                                }

                                                String time = obj.getString("time");
                                                if (time != null) {
                                                    flowInfo.setTime(time);
                                                }
                                                boxInfos_flow.add(flowInfo);
                                            }

                                            // Old rows are deleted first, so the cache holds only
                                            // this list. A delete error is logged and the save
                                            // still runs.
                                            try {
                                                DbHelper.getInstance().deleteAll(DbHelper.getAllFlow(jqid));
                                            } catch (DbException e) {

                                                e.printStackTrace();
                                            }
                                            DbHelper.saveDataToDbAll(boxInfos_flow);

                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    // 获取当前景区各类事物的坐标点
    private void getCurrentData() {
        // 请求网络
        if (!isSQLite) {
            // A progress dialog appears only when there was no cache to draw from.
            getDataDialog = ProgressDialog.show(this, "", "数据请求中,请稍候...", true, true);
            getDataDialog.setCancelable(true);
            getDataDialog.setCanceledOnTouchOutside(false);
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        if (jqid != null) {
            params.addBodyParameter("jqid", jqid);
        }
        // One request returns toilets, routes, spot info, guides, location points and businesses
        // for jqid. Each block below runs only when its key is present.
        httpUtils.send(HttpMethod.POST, "http://api.scenic.example/svc/index.php/app/Scenicspot/maplist",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String errorMessage) {
                        // The dialog is dismissed on both outcomes.
                        if (getDataDialog != null) {
                            getDataDialog.dismiss();
                        }
                        Toast.makeText(PrimaryActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (getDataDialog != null) {
                            getDataDialog.dismiss();
                        }
                        String result = responseInfo.result;
                        try {
                            if (result != null) {
                                JSONObject object = new JSONObject(result);
                                String status = object.getString("status");
                                if (status.equals("ok")) {
                                    object = object.optJSONObject("msg");
                                    // getString inside these loops throws for a missing key, which
                                    // abandons the rest of the response, including the cache
                                    // rewrite at the end.
                                    if (object.has("wcList")) {
                                        JSONArray array = object
                                                .optJSONArray("wcList");
                                        if (array != null) {
                                            for (int i = 0; i < array.length(); i++) {
                                                WCInfo WCInfo = new WCInfo();
                                                JSONObject obj = array.optJSONObject(i);

                                                if (jqid != null) {
                                                    WCInfo.setJqid(jqid);
                                                }

                                                String latitude = obj.getString("latitude");
                                                if (latitude != null) {
                                                    WCInfo.setLatitude(latitude);
                                                }

                                                String longitude = obj.getString("longitude");
                                                if (longitude != null) {
                                                    WCInfo.setLongitude(longitude);
                                                }

                                                String map_X = obj.getString("map_X");
                                                // Empty map coordinates are left unset rather than
                                                // stored as empty strings.
                                                if (map_X != null && !"".equals(map_X)) {
                                                    WCInfo.setMap_X(map_X);
                                                }

                                                String map_Y = obj.getString("map_Y");
                                                if (map_Y != null && !"".equals(map_Y)) {
                                                    WCInfo.setMap_Y(map_Y);
                                                }

                                                boxInfos_wc.add(WCInfo);
                                            }
                                        }
                                    }

                                    if (object.has("routeList")) {
                                        JSONArray array = object.optJSONArray("routeList");
                                        if (array != null && array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                RouteInfo routeInfo = new RouteInfo();
                                                JSONObject obj = array.optJSONObject(i);

                                                if (jqid != null) {
                                                    routeInfo.setJqid(jqid);
                                                }
                                                String name = obj.getString("name");
                                                if (name != null) {
                                                    routeInfo.setName(name);
                                                }

                                                String p_id = obj.getString("p_id");
                                                routeInfo.setP_id(Integer.valueOf(p_id));

                                                String routeURL = obj.getString("routeURL");
                                                if (routeURL != null) {
                                                    routeInfo.setRouteURL(routeURL);
                                                }

                                                boxInfos_route.add(routeInfo);
                                            }
                                        }
                                    }

                                    // A new list replaces the cached spots whether or not spotInfo
                                    // is present, so the clear below always acts on this new,
                                    // empty list.
                                    boxInfos_spot = new ArrayList<>();
                                    if (object.has("spotInfo")) {
                                        JSONObject obj = object.optJSONObject("spotInfo");
                                        if (boxInfos_spot != null && boxInfos_spot.size() != 0) {
                                            boxInfos_spot.clear();
                                        }
                                        spotInfo = new SpotInfo();
                                        String latitude = obj.getString("latitude");
                                        if (latitude != null) {
                                            spotInfo.setLatitude(latitude);
                                        }

                                        String longitude = obj.getString("longitude");
                                        if (longitude != null) {
                                            spotInfo.setLongitude(longitude);
                                        }

                                        String id = obj.getString("id");
                                        if (id != null) {
                                            spotInfo.setId(id);
                                        }

                                        String mapUrl = obj.getString("mapUrl");
                                        if (mapUrl != null) {
                                            spotInfo.setMapUrl(mapUrl);
                                        }

                                        String zipUrlSize = obj.getString("zipUrlSize");
                                        if (zipUrlSize != null) {
                                            spotInfo.setZipUrlSize(zipUrlSize);
                                        }

                                        String map_X = obj.getString("map_X");
                                        if (map_X != null && !"".equals(map_X)) {
                                            spotInfo.setMap_X(map_X);
                                        }

                                        String map_Y = obj.getString("map_Y");
                                        if (map_Y != null && !"".equals(map_Y)) {
                                            spotInfo.setMap_Y(map_Y);
                                        }

                                        String name = obj.getString("name");
                                        if (name != null) {
                                            spotInfo.setName(name);
                                        }

                                        String zipUrl = obj.getString("zipUrl");
                                        if (zipUrl != null) {
                                            spotInfo.setZipUrl(zipUrl);
                                        }

                                        String has_ibox = obj.getString("has_ibox");
                                        if (has_ibox != null) {
                                            spotInfo.setHas_ibox(has_ibox);
                                        }

                                        String subversion = obj.getString("subversion");
                                        if (subversion != null) {
                                            spotInfo.setSubversion(subversion);
                                            // When both the cached and the server subversion are
                                            // known and they differ, every file under the scenic
                                            // resource directory is deleted.
                                            if (sqLiteSubversion != null) {
                                                if (!sqLiteSubversion.equals(subversion)) {
                                                    File file = new File(DirectoryUtil.getDirSiteResource(jqid));
                                                    clearCache(file);
                                                }
                                            }
                                        }

                                        boxInfos_spot.add(spotInfo);

                                        // The grid gets a new adapter over the one-element spot
                                        // list.
                                        gridAdapter = new PrimaryGridViewAdapter(PrimaryActivity.this, jqid, boxInfos_spot);
                                        gridView.setAdapter(gridAdapter);
                                    }

                                    if (object.has("guideList")) {
                                        JSONArray array3 = object.optJSONArray("guideList");
                                        if (array3 != null && array3.length() > 0) {
                                            // Cached guides are cleared in place. The same list
                                            // object is refilled, so setViewData and putInitData
                                            // later read the server data.
                                            if (boxInfos_guide != null && boxInfos_guide.size() != 0) {
                                                boxInfos_guide.clear();
                                            }
                                            for (int i = 0; i < array3.length(); i++) {
                                                // 创建一个实体类保存
                                                guideInfo = new GuideInfo();
                                                JSONObject obj = array3.optJSONObject(i);

                                                if (jqid != null) {
                                                    guideInfo.setJqid(jqid);
                                                }

                                                String audioURL = obj.getString("audioURL");
                                                if (audioURL != null) {
                                                    guideInfo.setAudioURL(audioURL);
                                                }

                                                String box_id = obj.getString("box_id");
                                                if (box_id != null && !box_id.equals("")) {
                                                    guideInfo.setBox_id(box_id);
                                                }

                                                String latitude = obj.getString("latitude");
                                                if (latitude != null) {
                                                    guideInfo.setLatitude(latitude);
                                                }

                                                String longitude = obj.getString("longitude");
                                                if (longitude != null) {
                                                    guideInfo.setLongitude(longitude);
                                                }

                                                String guide_id = obj.getString("guide_id");
                                                if (guide_id != null) {
                                                    guideInfo.setGuide_id(guide_id);
                                                }

                                                String p_id = obj.getString("p_id");
                                                if (p_id != null) {
                                                    guideInfo.setP_id(p_id);
                                                }

                                                String box_mac = obj.getString("box_mac");
                                                if (box_mac != null) {
                                                    guideInfo.setBox_mac(box_mac);
                                                }

                                                String name = obj.getString("name");
                                                if (name != null) {
                                                    guideInfo.setName(name);
                                                }
                                                String signal = obj.getString("signal");
                                                if (signal != null) {
                                                    guideInfo.setSignal(signal);
                                                }

                                                String map_X = obj.getString("map_X");
                                                if (map_X != null && !"".equals(map_X)) {
                                                    // map_X and map_Y are stored as integers here, and a
                                                    // non-numeric value throws NumberFormatException.
                                                    guideInfo.setMap_X(Integer
                                                            .valueOf(map_X));
                                                }

                                                String map_Y = obj.getString("map_Y");
                                                if (map_Y != null && !"".equals(map_Y)) {
                                                    guideInfo.setMap_Y(Integer
                                                            .valueOf(map_Y));
                                                }

                                                boxInfos_guide.add(guideInfo);
                                            }
                                        }
                                    }

                                    if (object.has("pointList")) {
                                        // getJSONArray throws if pointList is present but not an
                                        // array.
                                        JSONArray array = object.getJSONArray("pointList");
                                        if (array != null && array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject pointObject = array.optJSONObject(i);
                                                LocationPointInfo pointInfo = new LocationPointInfo();
                                                if (jqid != null) {
                                                    pointInfo.setJqid(jqid);
                                                }
                                                String map_X = pointObject.getString("map_X");
                                                if (map_X != null && !"".equals(map_X)) {
                                                    pointInfo.setMap_X(map_X);

                                                }
                                                String map_Y = pointObject.getString("map_Y");
                                                if (map_Y != null && !"".equals(map_Y)) {
                                                    pointInfo.setMap_Y(map_Y);
                                                }

                                                String latitude = pointObject.getString("latitude");
                                                if (latitude != null) {
                                                    pointInfo.setLatitude(latitude);
                                                }

                                                String longitude = pointObject.getString("longitude");
                                                if (longitude != null) {
                                                    pointInfo.setLongitude(longitude);
                                                }
                                                boxInfos_point.add(pointInfo);

                                            }
                                        }
                                    }
                                    if (object.has("businessList")) {
                                        JSONArray array = object.getJSONArray("businessList");
                                        if (array != null && array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject pointObject = array.optJSONObject(i);
                                                BusinessInfo businessInfo = new BusinessInfo();
                                                if (jqid != null) {
                                                    businessInfo.setJqid(jqid);
                                                }

                                                String id = pointObject.getString("id");
                                                if (id != null) {
                                                    businessInfo.setId(id);
                                                }

                                                String map_X = pointObject.getString("map_X");
                                                if (map_X != null && !"".equals(map_X)) {
                                                    businessInfo.setMap_X(map_X);
                                                }
                                                String map_Y = pointObject.getString("map_Y");
                                                if (map_Y != null && !"".equals(map_Y)) {
                                                    businessInfo.setMap_Y(map_Y);
                                                }

                                                String latitude = pointObject.getString("latitude");
                                                if (latitude != null) {
                                                    businessInfo.setLatitude(latitude);
                                                }

                                                String longitude = pointObject.getString("longitude");
                                                if (longitude != null) {
                                                    businessInfo.setLongitude(longitude);
                                                }

                                                String title = pointObject.getString("title");
                                                if (title != null) {
                                                    businessInfo.setTitle(title);
                                                }

                                                boxInfos_business.add(businessInfo);
                                            }
                                        }
                                    }

                                    // With a cache, the map already exists. Otherwise it is built
                                    // now that spot and guide data are in.
                                    if (!isSQLite) {
                                        hanlder.sendEmptyMessage(getGuideList);
                                    }
                                    // Hides the route and other buttons when they would have
                                    // nothing to show. boxInfos_flow comes from getFlowDate, whose
                                    // response may arrive after this one.
                                    if (boxInfos_route.size() == 0) {
                                        route.setVisibility(View.GONE);
                                    }
                                    if (boxInfos_flow.size() == 0 && boxInfos_wc.size() == 0 && boxInfos_business.size() == 0) {
                                        other.setVisibility(View.GONE);
                                    }
                                    // Rewrites the cache on the worker thread. For each data type,
                                    // the rows for jqid are deleted before the new list is saved,
                                    // so an empty list leaves that type empty. A DbException stops
                                    // the types that remain.
                                    executorService.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                DbHelper.getInstance().deleteAll(DbHelper.getAllWC(jqid));//删除之前的数据
                                                if (boxInfos_wc != null && boxInfos_wc.size() > 0) {
                                                    DbHelper.saveDataToDbAll(boxInfos_wc);
                                                }
                                                DbHelper.getInstance().deleteAll(DbHelper.getAllRoute(jqid));//删除之前的数据
                                                if (boxInfos_route != null && boxInfos_route.size() > 0) {
                                                    DbHelper.saveDataToDbAll(boxInfos_route);
                                                }
                                                DbHelper.getInstance().deleteAll(DbHelper.getAllSpot(jqid));//删除之前的数据
                                                if (boxInfos_spot != null && boxInfos_spot.size() > 0) {
                                                    DbHelper.saveDataToDbAll(boxInfos_spot);
                                                }
                                                DbHelper.getInstance().deleteAll(DbHelper.getAllGuide(jqid));//删除之前的数据
                                                if (boxInfos_guide != null && boxInfos_guide.size() > 0) {
                                                    DbHelper.saveDataToDbAll(boxInfos_guide);
                                                }
                                                DbHelper.getInstance().deleteAll(DbHelper.getAllLocationPoint(jqid));//删除之前的数据
                                                if (boxInfos_point != null && boxInfos_point.size() > 0) {
                                                    DbHelper.saveDataToDbAll(boxInfos_point);
                                                }
                                                DbHelper.getInstance().deleteAll(DbHelper.getAllBusiness(jqid));//删除之前的数据
                                                if (boxInfos_business != null && boxInfos_business.size() > 0) {
                                                    DbHelper.saveDataToDbAll(boxInfos_business);
                                                }
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(PrimaryActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 清除缓存
     */
    private void clearCache(File file) {
        // Deletes every regular file under file, recursing into subdirectories; the directories
        // themselves stay.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                if (childFiles != null && childFiles.length != 0) {
                    for (File childFile : childFiles) {
                        clearCache(childFile);
                    }
                }
            }
        }
    }

    // 两组数据赋值给实体类
    private void setViewData() {
        // Collects the top-level guides (p_id "0") into oneScenicList and draws them on the map.
        // It sets the title from the first spot and the location text from the first top-level
        // guide, then builds the grouped list. map must already exist.
        for (int i = 0; i < boxInfos_guide.size(); i++) {
            // A guide with a null p_id throws here.
            if (boxInfos_guide.get(i).getP_id().equals("0")) {
                oneScenicList.add(boxInfos_guide.get(i));
            }
        }

        // GuideList直接映射在图中
        map.addGuideChild(oneScenicList);

        if (boxInfos_spot != null) {
            if (boxInfos_spot.size() != 0) {
                SpotInfo spotInfo = boxInfos_spot.get(0);
                String name = spotInfo.getName();
                if (name != null && !"".equals(name)) {
                    tv_titletext.setText(spotInfo.getName());
                    jqNameString = name;
                }
            }
        }

        if (oneScenicList.size() > 0) {
            String guideNameOne = oneScenicList.get(0).getName();
            if (guideNameOne != null) {
                location_message.setText(guideNameOne);
            }
        }

        putInitData();
    }

    private void putInitData() {
        // For each top-level guide, builds an OneGuideEntity named after it whose children are the
        // guides with a p_id equal to its guide_id. For example, parent guide_id "5" gathers every
        // guide with p_id "5". The loop keeps oneScenicList order, which showPopUp relies on.
        for (int i = 0; i < oneScenicList.size(); i++) {
            OneGuideEntity oneGuide = new OneGuideEntity();
            String oneName = oneScenicList.get(i).getName();
            if (oneName != null && !"".equals(oneName)) {
                oneGuide.setScenicSpotsName(oneName);
            }
            List<GuideInfo> tempList = new ArrayList<>();
            for (int j = 0; j < boxInfos_guide.size(); j++) {
                GuideInfo twoInfo = new GuideInfo();
                if (oneScenicList.get(i).getGuide_id().equals(boxInfos_guide.get(j).getP_id())) {
                    String twoName = boxInfos_guide.get(j).getName();
                    if (twoName != null && !"".equals(twoName)) {
                        twoInfo.setName(twoName);
                    }
                    tempList.add(boxInfos_guide.get(j));

                }
            }
            oneGuide.setBoxInfos_guide(tempList);
            oneTwoScenicList.add(oneGuide);

        }
    }

    // 弹出框
    private void showPopUp(View v) {
        // Builds a new expandable-list popup each time, as wide as v and 280 dp tall, placed 20 px
        // above v. groupPosition indexes oneTwoScenicList, oneScenicList and map.views_guide
        // alike, since the first two share one order.
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.primary_popupwindow_listview, null);
        expandList = (ExpandableListView) view.findViewById(R.id.expandList);


        if (oneTwoScenicList != null) {
            PrimaryPopupwindow_Adapter groupAdapter = new PrimaryPopupwindow_Adapter(PrimaryActivity.this, oneTwoScenicList);
            expandList.setAdapter(groupAdapter);
        }

        expandList.setGroupIndicator(null);

        //初始化
        scenicPopupWindow = new PopupWindow(view, v.getWidth(), DisplayUtil.dip2px(PrimaryActivity.this, 280));
        // Focusable, so the popup takes key events and the back key closes it.
        scenicPopupWindow.setFocusable(true);
        scenicPopupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        scenicPopupWindow.setBackgroundDrawable(dw);

        int[] location = new int[2];
        v.getLocationOnScreen(location);//获取在屏幕上的绝对坐标

        scenicPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - scenicPopupWindow.getHeight() - 20);

        // 二级菜单点击事件
        expandList.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // A child click centres the map on its parent's marker, because views_guide is
                // indexed by groupPosition, and then opens the map popup with the child's guide_id
                // and audio URL.
                GuideInfo selectTwoScenicObject = oneTwoScenicList.get(groupPosition).getBoxInfos_guide().get(childPosition);
                if (selectTwoScenicObject != null) {
                    location_message.setText(selectTwoScenicObject.getName());   //TextView 设置文本
                    // 每次进行弹窗隐藏操作
                    if (scenicPopupWindow != null) {
                        scenicPopupWindow.dismiss();
                    }
                    map.setGuideInfo(selectTwoScenicObject);
                    if (map.views_guide != null) {
                        int[] location = new int[2];
                        map.views_guide.get(groupPosition).getLocationOnScreen(location);
                        // The map is centred first, and the marker's position is read again
                        // afterwards for the popup.
                        zoomImageView.centerShow(location[0], location[1]);
                        int[] location1 = new int[2];
                        map.views_guide.get(groupPosition).getLocationOnScreen(location1);//在屏幕中 绝对位置

                        String selectTwoScenicGuide_id = selectTwoScenicObject.getGuide_id();
                        String selectTwoScenicAudioURL = selectTwoScenicObject.getAudioURL();
                        if (selectTwoScenicGuide_id != null && selectTwoScenicAudioURL != null) {
                            map.showPopupWindow(location1, selectTwoScenicGuide_id, selectTwoScenicAudioURL);
                        }
                    }
                }
                // Returning false leaves the default child-click handling in place.
                return false;
            }
        });

        // 设置一级菜单的点击事件
        expandList.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (oneTwoScenicList != null) {
                    OneGuideEntity selectOneScenicObject = oneTwoScenicList.get(groupPosition);
                    if (selectOneScenicObject != null) {
                        // Shares groupPosition with oneTwoScenicList, which relies on the two
                        // lists having the same order.
                        GuideInfo selectOneScenicEntity = oneScenicList.get(groupPosition);
                        location_message.setText(selectOneScenicObject.getScenicSpotsName());
                        if (scenicPopupWindow != null) {
                            scenicPopupWindow.dismiss();
                        }

                        if (selectOneScenicEntity != null) {
                            map.setGuideInfo(selectOneScenicEntity);
                            if (map.views_guide != null) {
                                int[] location = new int[2];
                                map.views_guide.get(groupPosition).getLocationOnScreen(location);
                                zoomImageView.centerShow(location[0], location[1]);
                                int[] location1 = new int[2];
                                map.views_guide.get(groupPosition).getLocationOnScreen(location1);//在屏幕中 绝对位置

                                String selectOneScenicGuide_id = selectOneScenicEntity.getGuide_id();
                                String selectOneScenicAudioURL = selectOneScenicEntity.getAudioURL();
                                if (selectOneScenicGuide_id != null && selectOneScenicAudioURL != null) {
                                    map.showPopupWindow(location1, selectOneScenicGuide_id, selectOneScenicAudioURL);
                                }
                            }
                        }
                    }
                }
                // Returning true consumes the click, so tapping a group does not expand or
                // collapse it.
                return true;
            }
        });
    }

    /**
     * Chooses a guide to play from the cached guides, using GPS values from preferences that
     * default to "0". When hasAilvgoWifi2 is true, it scans guides whose box_mac contains the
     * current BSSID. If wifiUtils.level is at least the guide's signal value it returns that guide
     * (level 5 with signal "3" returns it); otherwise it tries the GPS match within 30.0. Without
     * that Wi-Fi it uses the GPS match alone. Any exception yields null.
     */
    private GuideInfo autoplayPoint() {
        try {
            List<GuideInfo> listGuide = DbHelper.getAllGuide(jqid);
            String latitude = PrefsUtil.getString("gpsLatitude", "0");
            String longitude = PrefsUtil.getString("gpsLongitude", "0");
            if (wifiUtils.hasAilvgoWifi2()) {
                //说明返回的是wifi
                BSSID = wifiUtils.getSignalStrengthWifi();
                int level = wifiUtils.level;
                if (listGuide != null && listGuide.size() > 0) {
                    GuideInfo info;
                    for (int i = 0; i < listGuide.size(); i++) {
                        info = listGuide.get(i);
                        if (info.getBox_mac().contains(BSSID)) {
                            int lowLevel = Integer.parseInt(info.getSignal());
                            if (!(level >= lowLevel)) {
                                //比较GPS
                                if (listGuide != null && listGuide.size() > 0) {
                                    info = GuideUtil.showGuideLocation(latitude, longitude, listGuide, 30.0f);
                                    if (info != null) {
                                        return info;
                                    }
                                }
                            } else {
                                return info;
                            }
                        }
                    }

                }


            } else {
                //比较GPS
                if (listGuide != null && listGuide.size() > 0) {
                    GuideInfo info = GuideUtil.showGuideLocation(latitude, longitude, listGuide, 30.0f);
                    if (info != null) {
                        return info;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Returns the cached location point that GuideUtil.showChatLocation picks for the saved GPS
     * position with limit 500f. It returns null when there are no points, no pick or any
     * exception.
     */
    private LocationPointInfo getMyLocation() {
        try {
            List<LocationPointInfo> myLocationList = DbHelper.getAllLocationPoint(jqid);
            String latitude = PrefsUtil.getString("gpsLatitude", "0");
            String longitude = PrefsUtil.getString("gpsLongitude", "0");
            if (myLocationList != null && myLocationList.size() > 0) {
                LocationPointInfo pointInfo = GuideUtil.showChatLocation(latitude, longitude, myLocationList, 500f);
                if (pointInfo != null) {
                    return pointInfo;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns to the plain guide view: it restores guide markers, clears the overlay image, shows
     * route and other as off and clears every toggle tag, so the next click on any button turns it
     * on. The three icon fields are checked for null before use.
     */
    public void clickGuide() {
        map.addGuideChild(oneScenicList);
        zoomImageView.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
        //修改底部标签的状态
        setSingleSelection();
        map.status = 7;
        map.disappearChange();
        route.setTag(null);
        other.setTag(null);
        if (footfall != null) {
            footfall.setTag(null);
        }
        if (restroom != null) {
            restroom.setTag(null);
        }
        if (business != null) {
            business.setTag(null);
        }
    }

    /**
     * Gives other code the text view that shows the current guide name.
     */
    public TextView getLocation_messag() {
        return location_message;
    }
}
