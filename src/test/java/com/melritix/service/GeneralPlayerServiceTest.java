/*
 * Starts GeneralPlayerService with a play action, the way PlayMusicService does, then sends it
 * more action intents and checks the floating view it adds to the window manager. showPlayer
 * resets the MyApplication flags the service reads and writes, so every test begins with the
 * player inactive, auto-guide off and muted. send delivers an intent and idles the main looper so
 * the view updates have run. The helpers read labels, icon resources and the attached windows, the
 * last through Robolectric's window-manager shadow.
 */
package com.melritix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.application.MyApplication;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating mini player, as PlayMusicService drives it, and its own controls. */
@RunWith(RobolectricTestRunner.class)
public class GeneralPlayerServiceTest {

    private Application app;
    private ServiceController<GeneralPlayerService> controller;
    private GeneralPlayerService player;

    @Before
    public void showPlayer() {
        app = RuntimeEnvironment.getApplication();
        // These fields are static and outlive each test, so they are reset here before the service
        // is created.
        MyApplication.isPlayerActive = false;
        MyApplication.isAutoGuide = false;
        MyApplication.isAutoGuideMuted = true;
        Intent play = action("play");
        play.putExtra("playName", "太和殿");
        controller = Robolectric.buildService(GeneralPlayerService.class).create();
        send(play);
        // The instance is taken after the play intent, so playerView already exists.
        player = controller.get();
    }

    private Intent action(String action) {
        Intent intent = new Intent(app, GeneralPlayerService.class);
        intent.putExtra("action", action);
        return intent;
    }

    private void send(Intent intent) {
        // Every intent is delivered with flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windows() {
        ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return manager.getViews();
    }

    private String text(int id) {
        return ((TextView) player.playerView.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // getCreatedFromResId returns the drawable resource the ImageView was set from, which
        // tells the play and pause icons apart.
        return shadowOf(((ImageView) player.playerView.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsAndFollowsPlayback() {
        // The play action attached the view to the window manager as a window of its own.
        assertTrue(windows().contains(player.playerView));
        assertEquals("太和殿", text(R.id.general_player_title));

        send(action("start"));
        assertEquals(R.drawable.player_btn_pause, icon(R.id.general_player_play));
        Intent progress = action("progress");
        progress.putExtra("max", 60000);
        progress.putExtra("current", 15000);
        send(progress);
        SeekBar bar = (SeekBar) player.playerView.findViewById(R.id.general_player_progressbar);
        // Progress is a percentage: 15000 of 60000 ms gives 25.
        assertEquals(25, bar.getProgress());
        // The labels read one second more than the millisecond values: 15000 shows 00:16 and 60000
        // shows 01:01.
        assertEquals("00:16", text(R.id.general_player_playtime));
        assertEquals("01:01", text(R.id.general_player_totaltime));
        Intent buffered = action("secondProgress");
        buffered.putExtra("progress", 40);
        send(buffered);
        // The secondProgress value is set on the bar exactly as sent.
        assertEquals(40, bar.getSecondaryProgress());
        send(action("pause"));
        assertEquals(R.drawable.player_btn_play, icon(R.id.general_player_play));

        // 进入不显示播放器的页面时藏起来，回来时再露出
        send(action("hide"));
        assertEquals(View.GONE, player.playerView.getVisibility());
        send(action("show"));
        assertEquals(View.VISIBLE, player.playerView.getVisibility());
    }

    @Test
    public void itsControlsDriveTheAudioAndTheGuideSwitch() {
        // 播放器浮窗在时各页面据此藏起/露出播放器
        assertTrue(MyApplication.isPlayerActive);
        send(action("start"));
        // After start, a click on the play button starts PlayMusicService with a pause action.
        player.playerView.findViewById(R.id.general_player_play).performClick();
        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals(PlayMusicService.class.getName(), pause.getComponent().getClassName());
        assertEquals("pause", pause.getStringExtra("action"));

        // 自动讲解开关：打开，广播给各处的开关
        TextView guideSwitch = (TextView) player.playerView.findViewById(R.id.general_player_switch);
        guideSwitch.performClick();
        // Idling lets the work queued by the click run before the flag and background are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplication.isAutoGuide);
        assertEquals(R.drawable.player_switch_on, shadowOf(guideSwitch.getBackground()).getCreatedFromResId());
        guideSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApplication.isAutoGuide);
        // A second click turns the switch back off, so each click toggles it.
        assertEquals(R.drawable.player_switch_off, shadowOf(guideSwitch.getBackground()).getCreatedFromResId());

        player.playerView.findViewById(R.id.general_player_close).performClick();
        // Close sends stop to PlayMusicService, removes the floating view and clears
        // isPlayerActive.
        assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("action"));
        assertFalse(windows().contains(player.playerView));
        assertFalse(MyApplication.isPlayerActive);
    }

    @Test
    public void aProgressWithoutALengthShowsZero() {
        Intent progress = action("progress");
        progress.putExtra("current", 15000);
        send(progress);
        // With no max extra the bar stays at 0, yet the played time still shows 00:16 from
        // current.
        assertEquals(0, ((SeekBar) player.playerView.findViewById(R.id.general_player_progressbar)).getProgress());
        assertEquals("00:16", text(R.id.general_player_playtime));
    }
}
