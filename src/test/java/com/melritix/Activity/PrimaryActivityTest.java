/*
 * Drives PrimaryActivity for one area against the AppServer rule. It covers loading the area and
 * its map, the guide list and audio player, the route and overlay popups, the toolbar tiles, the
 * offline audio package and the error toasts. start() wires a real PlayerService into the
 * activity's bindService and registers the player receiver again, keeping the service in the
 * shared field that player() reads. startWithMap() copies a stub map picture to where the area's
 * map is kept, then waits for the title and laid-out tiles. The private helpers read private
 * fields of the activity, the grid adapter, the map view and the service by reflection, so
 * renaming those fields breaks these tests.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.View.MapRelativeLayout2;
import com.melritix.application.MyApplication;
import com.melritix.brocastreceiver.PlayerReceiver;
import com.melritix.entity.AudioStatus;
import com.melritix.ertanhydro.zxing.CaptureActivity;
import com.melritix.service.PlayerService;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;
import com.melritix.util.PrefsUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The older in-area guide, as the area list (jqid) and the "you are in an area" banner (flag) open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrimaryActivityTest {

    /**
     * Stopping this rule's server in a test sends the activity down its network error path.
     */
    @Rule
    public AppServer server = new AppServer();

    /**
     * Set by every start(), so it always refers to the service bound by the most recently started
     * activity.
     */
    private PlayerService service;

    @Before
    public void freshFolders() {
        // Cleared before each test so no directory is kept from an earlier test's application.
        DirectoryUtil.directory = null;
    }

    @Test
    public void loadsTheAreaDownloadsItsMapRestartsAndOpensTheChat() throws Exception {
        // The first activity downloads the area's map and then finishes itself, so the wait needs
        // both the file on disk and the finishing state.
        PrimaryActivity first = start(new Intent().putExtra("jqid", "10001").putExtra("flag", "spotenter"));
        AppServer.await(() -> new File(DirectoryUtil.getDirSiteMapPic("10001")).exists() && first.isFinishing());
        // By then the area's 14 guide points and 4 flow entries must be saved in the database.
        assertEquals(14, DbHelper.getAllGuide("10001").size());
        assertEquals(4, DbHelper.getAllFlow("10001").size());
        // The finishing activity started its successor, and running that intent gives the
        // restarted guide screen.
        Intent restart = shadowOf(first).getNextStartedActivity();
        PrimaryActivity a = start(restart);
        later(() -> "故宫博物院".equals(text(a, R.id.tv_titletext)));
        // The location line shows a guide point's name, and the map view holds 4 guide views.
        assertEquals("午门", text(a, R.id.primary_location_message));
        assertEquals(4, ((List<?>) ReflectionHelpers.getField(map(a), "views_guide")).size());

        // The message button is awaited until visible, because it shows up only after the load.
        AppServer.await(() -> a.findViewById(R.id.primary_message).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.primary_message).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        // The chat group id is "jq" followed by the area id, so 10001 gives jq10001. The area name
        // and map path come along as extras.
        assertEquals("jq10001", chat.getStringExtra("groupid"));
        assertEquals("故宫博物院", chat.getStringExtra("jqname"));
        assertEquals(DirectoryUtil.getDirSiteMapPic("10001"), chat.getStringExtra("jqpath"));
        Screens.save(a, "primary");
    }

    @Test
    public void picksAGuidePointAndPlaysPausesAndClosesItsAudio() throws Exception {
        PrimaryActivity a = startWithMap(new Intent().putExtra("jqid", "10001"));
        a.findViewById(R.id.primary_location_message).performClick();
        // Tapping the location line opens the guide list popup, which has 4 groups.
        assertEquals(4, a.expandList.getExpandableListAdapter().getGroupCount());
        Screens.save(popup(a, "scenicPopupWindow"), "primary-guide-list");
        // An item click at position 1 picks a guide point, and the location line then names it.
        a.expandList.performItemClick(null, 1, 1);
        assertEquals("太和殿", text(a, R.id.primary_location_message));
        // The play view is kept on the application object, which it shares with the player popup.
        View play = MyApplication.getInstance().myPlayView;
        play.performClick();
        // The first tap only downloads the audio, and the toast says it is ready to play.
        AppServer.await(() -> "下载成功，点击播放".equals(ShadowToast.getTextOfLatestToast()));
        String mp3 = DirectoryUtil.getInstance(a).getDirGuide("10001012");
        // ShadowMediaPlayer prepares only data sources it has media info for. This gives the
        // downloaded file a 60 second duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 0));
        play.performClick();
        // The second tap plays. The wait ends when the service's private player reports playing,
        // and exactly one notification must be shown.
        AppServer.await(() -> player().isPlaying());
        NotificationManager notifications = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Screens.save(a, "primary-play");
        Screens.save(MyApplication.getInstance().myPopupWindow, "primary-play-popup");
        // 讲解窗的详情：景点页
        MyApplication.getInstance().myPopupWindow.getContentView().findViewById(R.id.map_icon_details).performClick();
        // The details button in the player popup starts a web page for the chosen point.
        Intent details = shadowOf(a).getNextStartedActivity();
        assertTrue(WebActivityTest.get(details.getStringExtra("urlvalue")).contains("<h2>太和殿</h2>"));

        // 通知栏的暂停按钮
        service.onStartCommand(new Intent(a, PlayerService.class).putExtra("action", "pause"), 0, 1);
        // onStartCommand is called on the test's own service, the instance the activity bound, so
        // the pause reaches the same player that player() reads.
        assertFalse(player().isPlaying());
        // 通知栏的关闭按钮
        a.sendBroadcast(new Intent(a, PlayerReceiver.class).setAction("com.lttclaw.playerReceiver").putExtra("action", "close"));
        // The close broadcast uses the action start() registered the receiver for. It must remove
        // the notification and hide the player popup.
        AppServer.await(() -> shadowOf(notifications).size() == 0);
        assertFalse(MyApplication.getInstance().myPopupWindow.isShowing());
    }

    @Test
    public void showsRoutesOverlaysPositionAndAutoGuide() throws Exception {
        PrimaryActivity a = startWithMap(new Intent().putExtra("jqid", "10001"));
        // No GPS position is stored at this point, and both position features answer with the
        // not-in-area toasts.
        a.findViewById(R.id.primary_location).performClick();
        assertEquals("您不在该景区!无法获取我的位置", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.primary_automatic_navigation).performClick();
        assertEquals("您不在该景区!无法自动导览", ShadowToast.getTextOfLatestToast());

        // The route button opens popWindow, whose child 1 is the second route. Tapping it loads
        // that route's picture into the map.
        a.findViewById(R.id.primary_route).performClick();
        LinearLayout lines = (LinearLayout) popup(a, "popWindow").getContentView();
        Screens.save(popup(a, "popWindow"), "primary-lines");
        assertEquals("线路二", ((TextView) lines.getChildAt(1).findViewById(R.id.lines)).getText().toString());
        lines.getChildAt(1).performClick();
        AppServer.await(() -> map(a).getZoomImageView().getDrawable() != null);
        // The other menu adds overlays: footfall adds 4 views and restroom adds 1.
        a.findViewById(R.id.primary_other).performClick();
        popup(a, "otherPopWindow").getContentView().findViewById(R.id.primary_footfall).performClick();
        assertEquals(4, ((List<?>) ReflectionHelpers.getField(map(a), "views_footfall")).size());
        popup(a, "otherPopWindow").getContentView().findViewById(R.id.primary_restroom).performClick();
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(map(a), "views_room")).size());
        Screens.save(a, "primary-overlay");
        Screens.save(popup(a, "otherPopWindow"), "primary-other");
        // 导览：回到讲解点
        tile(a, 0).findViewById(R.id.item_imageView).performClick();
        // Tile 0 goes back to the guide points. The restroom view is hidden and the map now holds
        // 8 guide views.
        assertEquals(View.GONE, ((List<View>) ReflectionHelpers.getField(map(a), "views_room")).get(0).getVisibility());
        assertEquals(8, ((List<?>) ReflectionHelpers.getField(map(a), "views_guide")).size());

        // The scan button starts CaptureActivity, and the camera button starts an image-capture
        // intent.
        a.findViewById(R.id.home_scanning).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.home_camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());

        // 在景区里：我的位置和自动导览（太和殿）
        PrefsUtil.putString("gpsLatitude", "39.9152");
        PrefsUtil.putString("gpsLongitude", "116.3972");
        // A new activity started after the coordinates are stored places the user inside the area,
        // so position and auto guide now work.
        PrimaryActivity in = startWithMap(new Intent().putExtra("jqid", "10001").putExtra("flag", "spotenter"));
        in.findViewById(R.id.primary_location).performClick();
        // My position adds one point view to the map.
        AppServer.await(() -> ((List<?>) ReflectionHelpers.getField(map(in), "views_point")).size() == 1);
        in.findViewById(R.id.primary_automatic_navigation).performClick();
        assertEquals("自动导览", text(in, R.id.primary_textview));
        // 太和殿和殿里的讲解点（龙椅…铜鹤）在同一处，同样近时取列表里的最后一个
        AppServer.await(() -> "铜鹤".equals(text(in, R.id.primary_location_message)));
        // Auto guide downloads the chosen point's audio, leaving exactly one file in the area's
        // audio folder.
        AppServer.await(() -> new File(DirectoryUtil.getInstance(in).getDirAudio("10001")).list().length == 1);
        Screens.save(in, "primary-auto");

        in.findViewById(R.id.iv_back).performClick();
        // The back arrow finishes the activity.
        assertTrue(in.isFinishing());
    }

    @Test
    public void toolbarTilesAndTheOfflineAudioPackage() throws Exception {
        PrimaryActivity a = startWithMap(new Intent().putExtra("jqid", "10001"));
        // Tiles 1 to 4 each start their own screen with the area id. opens[i - 1] is the class
        // expected for tile i.
        String[] opens = { ScenicSummaryActivity.class.getName(), StrategyActivity.class.getName(),
                ITalk_Activity.class.getName(), CommentActivity.class.getName() };
        for (int i = 1; i <= 4; i++) {
            tile(a, i).findViewById(R.id.item_imageView).performClick();
            Intent opened = shadowOf(a).getNextStartedActivity();
            assertEquals(opens[i - 1], opened.getComponent().getClassName());
            assertEquals("10001", opened.getStringExtra("jqid"));
            // The comments screen is also run, and it must load one comment group from the server.
            if (i == 4) {
                CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, opened).setup().get();
                android.widget.ExpandableListView list = comments.findViewById(R.id.comment_expandablelistview);
                AppServer.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
            }
        }

        // Tile 5 is the offline audio package. Confirming its dialog starts the download.
        View pkg = tile(a, 5);
        pkg.findViewById(R.id.item_imageView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.download_dialog_yes).performClick();
        // status() stays null until an AudioStatus row for the area is found, so it marks the
        // package as downloaded.
        AppServer.await(() -> status() != null);
        File audio = new File(DirectoryUtil.getInstance(a).getDirGuide("10001121"));
        assertTrue(audio.exists());
        assertEquals("删除音频包", ((TextView) pkg.findViewById(R.id.item_textView)).getText().toString());
        // Scrolling the tile strip brings the package tile into view for the screenshot.
        a.findViewById(R.id.horizontalScrollView).scrollTo(pkg.getRight(), 0);
        Screens.save(a, "primary-package");

        // A second tap on the same tile now offers deletion. Confirming removes the file and the
        // status row and resets the label.
        pkg.findViewById(R.id.item_imageView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.download_dialog_yes).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(audio.exists());
        assertNull(status());
        assertEquals("音频下载", ((TextView) pkg.findViewById(R.id.item_textView)).getText().toString());
    }

    @Test
    public void showsNetworkAndUnknownAreaErrors() throws Exception {
        // An area id the server does not know gives the data failure toast. With the server
        // stopped, a known id gives the network error toast.
        start(new Intent().putExtra("jqid", "19999"));
        AppServer.await(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        server.server().stop();
        start(new Intent().putExtra("jqid", "10001"));
        AppServer.await(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    private PrimaryActivity startWithMap(Intent intent) throws Exception {
        // getInstance runs first so the helper exists before the static getDirSiteMapPic is
        // called.
        DirectoryUtil.getInstance(RuntimeEnvironment.getApplication());
        File map = new File(DirectoryUtil.getDirSiteMapPic("10001"));
        map.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a map left from an earlier copy be overwritten instead of making
        // the copy throw.
        Files.copy(new File("stubs/server/data/files/map_1.png").toPath(), map.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PrimaryActivity a = start(intent);
        later(() -> "故宫博物院".equals(text(a, R.id.tv_titletext)));
        // the tiles are made again with the area's package once maplist answers, then laid out
        android.widget.GridView grid = a.findViewById(R.id.primary_gridView);
        // tile() picks grid children by index, so this waits for both the package tiles and a
        // finished layout.
        later(() -> !((List<?>) ReflectionHelpers.getField(grid.getAdapter(), "boxInfos_spot")).isEmpty()
                && !grid.isLayoutRequested());
        return a;
    }

    private PrimaryActivity start(Intent intent) {
        // A fresh service is made for each start. The shadow application then hands its binder to
        // any bindService for PlayerService, so the activity talks to this same instance.
        service = Robolectric.setupService(PlayerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class), service.onBind(null));
        // the system makes the manifest's receiver after the application (Robolectric makes it before)
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof PlayerReceiver) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
        // Exactly one receiver is left for the player action, so a close broadcast is handled
        // once.
        app.registerReceiver(new PlayerReceiver(), new IntentFilter("com.lttclaw.playerReceiver"));
        intent.setClass(app, PrimaryActivity.class);
        ActivityController<PrimaryActivity> c = Robolectric.buildActivity(PrimaryActivity.class, intent).setup();
        // After setup() runs create through resume, window focus is given to the activity the way
        // a shown window receives it.
        c.windowFocusChanged(true);
        return c.get();
    }

    private static Object status() {
        try {
            // A missing status table is treated as no status, the same as a missing row.
            if (!DbHelper.getInstance().tableIsExist(AudioStatus.class)) {
                return null;
            }
            return DbHelper.getInstance().findFirst(Selector.from(AudioStatus.class).where("id", "=", "10001"));
        } catch (Exception e) {
            // Checked exceptions become an AssertionError so this can be called inside await
            // lambdas.
            throw new AssertionError(e);
        }
    }

    private android.media.MediaPlayer player() {
        // Reads the service's private mediaPlayer field.
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    private static MapRelativeLayout2 map(PrimaryActivity a) {
        return ReflectionHelpers.getField(a, "map");
    }

    private static PopupWindow popup(PrimaryActivity a, String name) {
        // Reads the named private PopupWindow field and fails unless it exists and is showing.
        PopupWindow p = ReflectionHelpers.getField(a, name);
        assertNotNull(p);
        assertTrue(p.isShowing());
        return p;
    }

    private static View tile(PrimaryActivity a, int position) {
        android.widget.GridView grid = a.findViewById(R.id.primary_gridView);
        // getChildAt counts from the first child laid out, so positions match tiles only while the
        // strip's first child is tile 0.
        return grid.getChildAt(position);
    }

    /** waits while the clock runs on (the map fills in after a delay) */
    private static void later(BooleanSupplier condition) {
        AppServer.await(() -> {
            // Each check first runs the main looper 500 ms ahead, so work the activity posted with
            // a delay comes due while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    private static String text(PrimaryActivity a, int id) {
        // Casts to TextView, so the id must belong to a text view.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
