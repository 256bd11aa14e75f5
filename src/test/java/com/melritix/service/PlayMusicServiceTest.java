/*
 * Drives PlayMusicService through play, pause, seek, replay and stop, and checks every party that
 * follows it: the spot page's icon held in MyApplication.searchIcon, an EventBus subscriber, the
 * saved play status and the floating GeneralPlayerService. ShadowMediaPlayer is told the length of
 * both the remote URL and the cache file, because the second play reads the cache that the first
 * play fills. JsPlayer records the play flag of each event, and it is unregistered after the test.
 */
package com.melritix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.melritix.R;
import com.melritix.activity.event.JSPlayOrPauseEvent;
import com.melritix.application.MyApplication;
import com.melritix.testing.AppServer;
import com.melritix.util.PrefsUtil;
import com.melritix.util.StorageUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The guide audio player, driven as the spot page and the floating player drive it. */
@RunWith(RobolectricTestRunner.class)
public class PlayMusicServiceTest {

    /**
     * The cache file name below repeats the last path segment of this URL.
     */
    private static final String URL = "http://images.spots.example/tone_2.wav";

    @Rule
    public AppServer server = new AppServer();

    /** A page showing the H5 player (WebViewActivity subscribes the same way). */
    public static class JsPlayer {
        final List<Boolean> events = new ArrayList<Boolean>();

        /**
         * EventBus finds this method by its name and delivers to it on the main thread, which is
         * why each send idles the main looper.
         */
        public void onEventMainThread(JSPlayOrPauseEvent event) {
            events.add(event.isPlay());
        }
    }

    private final JsPlayer jsPlayer = new JsPlayer();

    @After
    public void unregister() {
        // EventBus.getDefault() is shared by the whole process, so a subscriber left registered
        // would receive events from later tests.
        EventBus.getDefault().unregister(jsPlayer);
    }

    private static Intent action(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayMusicService.class);
        intent.putExtra("action", action);
        return intent;
    }

    private static void send(ServiceController<PlayMusicService> controller, Intent intent) {
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesSeeksAndStopsAndEveryoneFollows() {
        Application app = RuntimeEnvironment.getApplication();
        File cached = new File(StorageUtil.getDirResource() + "mp3" + File.separator + "tone_2.wav");
        // MediaInfo(60000, 0) gives a 60 s length and no preparation delay, so prepare completes
        // at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        EventBus.getDefault().register(jsPlayer);
        // 景点页的播放按钮，标着正在讲解的景点
        ImageView spotButton = new ImageView(app);
        spotButton.setTag(12L);
        MyApplication.searchIcon = spotButton;
        MyApplication.userId = 12L;

        Intent play = action("play");
        play.putExtra("mp3Url", URL);
        play.putExtra("playName", "太和殿");
        ServiceController<PlayMusicService> controller = Robolectric.buildService(PlayMusicService.class).create();
        send(controller, play);
        PlayMusicService service = controller.get();

        // 边播边下载进缓存
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(URL), shadowOf(service.mediaPlayer).getDataSource());
        // Play saves status 1; pause then saves 2, and stop saves 3.
        assertEquals(1, PrefsUtil.getPlayStatus());
        assertEquals(R.drawable.player_btn_pause, icon(spotButton));
        assertEquals(Boolean.TRUE, jsPlayer.events.get(jsPlayer.events.size() - 1));
        // Playing also starts the floating player with the same play action and title.
        Intent player = shadowOf(app).getNextStartedService();
        assertEquals(GeneralPlayerService.class.getName(), player.getComponent().getClassName());
        assertEquals("play", player.getStringExtra("action"));
        assertEquals("太和殿", player.getStringExtra("playName"));
        // Waits until the download has written bytes, so the later replay finds the file.
        AppServer.await(() -> cached.length() > 0);

        send(controller, action("pause"));
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(2, PrefsUtil.getPlayStatus());
        assertEquals(R.drawable.player_btn_play, icon(spotButton));
        assertEquals(Boolean.FALSE, jsPlayer.events.get(jsPlayer.events.size() - 1));

        Intent seek = action("seekto");
        seek.putExtra("position", 50);
        send(controller, seek);
        // The seekto position is a percentage: 50 of 60000 ms is 30000.
        assertEquals(30000, service.mediaPlayer.getCurrentPosition());

        // 再播同一段讲解：这次从缓存播放
        send(controller, play);
        assertTrue(service.mediaPlayer.isPlaying());
        // The second play of the same URL now reads the cached file's path.
        assertEquals(DataSource.toDataSource(cached.getAbsolutePath()), shadowOf(service.mediaPlayer).getDataSource());

        send(controller, action("stop"));
        // Stop releases the player and sets it to null, saves status 3, stops the service itself
        // and stops GeneralPlayerService.
        assertNull(service.mediaPlayer);
        assertEquals(3, PrefsUtil.getPlayStatus());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(GeneralPlayerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
