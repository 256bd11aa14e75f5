/*
 * Opens the overview for jqid 10001 and checks what the test server returns for it. The checks
 * cover the text fields, the spot list, the guide audio controls, the phone dialog, the hand-off
 * to the route screen, and the toast shown when the server is down. Every test goes through start,
 * then polls with AppServer.await until the asynchronous load has filled the views before it
 * asserts on them. start is package-visible, so other tests in this package can open the same
 * overview.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.Utils.MediaPlayerUtil;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** An area's overview, as the area's toolbar (PrimaryGridViewAdapter) opens it with its jqid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScenicSummaryActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void showsTheOverview() throws Exception {
        ScenicSummaryActivity a = start();
        // Once the name field matches, the overview response has been applied, so the remaining
        // fields from that response are read without further waiting.
        AppServer.await(() -> "故宫博物院".equals(text(a, R.id.scenic_name)));
        assertEquals("5A", text(a, R.id.scenic_summary_level));
        assertEquals("08:30-17:00", text(a, R.id.scenic_summary_openTime));
        assertEquals("60元", text(a, R.id.scenic_summary_ticketPrice));
        assertEquals("北京市东城区景山前街4号", text(a, R.id.scenic_location_information));
        // 每个景点一张图一段介绍，加上列表头和列表尾
        assertEquals(4 * 2 + 2, ((android.widget.ListView) a.findViewById(R.id.scenic_listView)).getCount());
        Screens.save(a, "scenic-summary");
    }

    @Test
    public void playsPausesAndSeeksTheAreaAudio() throws Exception {
        // Registers the area's audio URL with the shadow player: 60000 ms long with a preparation
        // delay of 0. With this registration the player can prepare and report a duration instead
        // of failing on an unknown source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.sdk.example/tone_1.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ScenicSummaryActivity a = start();
        AppServer.await(() -> MediaPlayerUtil.getInstance(a).isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.summary_music_linearLayout).getVisibility());
        // 60000 ms is shown as 01:00 in the max-time label, which proves the reported duration
        // reached the view.
        AppServer.await(() -> "01:00".equals(text(a, R.id.italk_item_maxTime)));
        // The player button toggles playback, so clicking it while audio plays pauses it.
        a.findViewById(R.id.scenic_iv_player).performClick();
        assertFalse(MediaPlayerUtil.getInstance(a).isPlaying());
        SeekBar seek = a.findViewById(R.id.italk_seekbar);
        // Calls the activity's own listener methods in the order a drag produces: start tracking,
        // set progress, stop tracking. Stopping the touch seeks to 30000 ms, halfway into the
        // 60000 ms clip, and resumes playback.
        a.onStartTrackingTouch(seek);
        seek.setProgress(30000);
        a.onStopTrackingTouch(seek);
        assertTrue(MediaPlayerUtil.getInstance(a).isPlaying());
        // The shadow player's clock advances as the looper runs, so the position is polled until
        // it reaches at least the 30000 ms seek target.
        AppServer.await(() -> MediaPlayerUtil.getInstance(a).getCurrentPostion() >= 30000);
        Screens.save(a, "scenic-summary-audio");
    }

    @Test
    public void dialsTheAreaAndOpensTheRoute() throws Exception {
        ScenicSummaryActivity a = start();
        AppServer.await(() -> "故宫博物院".equals(text(a, R.id.scenic_name)));
        a.findViewById(R.id.scenic_summary_tel).performClick();
        // Clicking the phone row opens a list dialog of the area's numbers. Its first item is read
        // and then clicked.
        ShadowAlertDialog phones = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("400-000-0001", phones.getItems()[0].toString());
        phones.clickOnItem(0);
        // Choosing a number must start an ACTION_CALL intent whose data is a tel: URI built from
        // that same number.
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0001", call.getDataString());

        // The address row hands the area name and its coordinates to RouteGDMapActivity, the same
        // extras RouteGDMapActivityTest puts on its own intent.
        a.findViewById(R.id.scenic_summary_address).performClick();
        Intent route = shadowOf(a).getNextStartedActivity();
        assertEquals(RouteGDMapActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("故宫博物院", route.getStringExtra("name"));
        // Doubles are compared within 1e-6. Because the default is 0, a missing extra would fail
        // this check rather than pass it.
        assertEquals(39.9163, route.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals(116.3972, route.getDoubleExtra("longitude", 0), 1e-6);
    }

    @Test
    public void showsTheNetworkError() throws Exception {
        // The server is stopped before start, so even the first overview request fails.
        server.server().stop();
        start();
        AppServer.await(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    static ScenicSummaryActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenicSummaryActivity.class);
        intent.putExtra("jqid", "10001");
        return Robolectric.buildActivity(ScenicSummaryActivity.class, intent).setup().get();
    }

    private static String text(ScenicSummaryActivity a, int id) {
        TextView v = a.findViewById(id);
        // Returns null instead of throwing when the id is not in the current layout, so the await
        // lambdas can poll before the view exists.
        return v == null ? null : v.getText().toString();
    }
}
