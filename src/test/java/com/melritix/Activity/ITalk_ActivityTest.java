/*
 * Drives the area talk list and its recording and upload panel against the AppServer test server
 * and Robolectric's media shadows. start() opens the list for area 10001. row() waits until a row
 * exists and idles the main looper so the child view is laid out, and text() reads a TextView
 * under any view. login() logs an account in and stores its userId under the id preference.
 * Recording uses the activity's recorder field, and the test fills that recorder's output file
 * with a WAV before stopping.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.activity.Accounts;
import com.melritix.activity.LoginActivity;
import com.melritix.entity.ITalkInfo;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;
import com.melritix.util.PrefsUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** An area's talks, as the area's toolbar (PrimaryGridViewAdapter) opens them: jqid, load=load. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ITalk_ActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void listsTheAreasTalksAndOpensOne() throws Exception {
        ITalk_Activity a = start();
        assertEquals("太和殿屋脊上的小兽", text(row(a, 0), R.id.italk_voicename));
        assertEquals("发布者  山水行者", text(row(a, 0), R.id.italk_username));
        // The time is shown as month-day hour:minute.
        assertEquals("06-11 16:40", text(row(a, 0), R.id.italk_usertime));
        assertEquals("午门为什么叫五凤楼", text(row(a, 1), R.id.italk_voicename));
        assertEquals("12", text(row(a, 1), R.id.italk_userlike));
        Screens.save(a, "italk-list");

        // The id preference is passed on to the detail screen as userid.
        PrefsUtil.putString("id", "1");
        // Clicks with row 0's view, so the started intent carries talk 902.
        list(a).performItemClick(row(a, 0), 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(LvtuItalkActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("902", detail.getStringExtra("itemId"));
        assertEquals("1", detail.getStringExtra("userid"));
    }

    @Test
    public void recordsATalkAndUploadsIt() throws Exception {
        login();
        ITalk_Activity a = start();
        // The add icon opens the recording panel, and the record button then starts the recorder.
        a.findViewById(R.id.iv_add).performClick();
        a.findViewById(R.id.italk_bt_record).performClick();
        // Advancing the main looper's clock by 3.5 seconds lets the seconds counter reach 03 while
        // recording continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("03", text(a.getWindow().getDecorView(), R.id.italk_record_time_second));
        assertEquals("停止录音", text(a.getWindow().getDecorView(), R.id.italk_bt_record));
        // 麦克风录下的声音（设备写进录音文件）
        ShadowMediaRecorder mic = mic(a);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        // Copies a WAV to the recorder's output path while recording, so a file exists there when
        // recording stops and is saved.
        Files.copy(Paths.get("stubs/server/data/files/tone_1.wav"), Paths.get(mic.getOutputPath()));
        Screens.save(a, "italk-record");
        // A second press stops recording; save then opens the upload form, which shows the
        // duration.
        a.findViewById(R.id.italk_bt_record).performClick();
        a.findViewById(R.id.italk_bt_save).performClick();

        assertEquals("录音时长 00:03", text(a.getWindow().getDecorView(), R.id.italk_upload_currentTime));
        ((EditText) a.findViewById(R.id.italk_upload_title)).setText("珍宝馆的钟表");
        // Idles the looper so the title change is processed before the screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.save(a, "italk-upload");
        a.findViewById(R.id.italk_bt_upload).performClick();
        // After the upload, the list is awaited until it holds three talks, with the new one
        // first.
        AppServer.await(() -> a.findViewById(R.id.italk_content_list) != null && list(a).getCount() == 3);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        ITalkInfo talk = (ITalkInfo) list(a).getItemAtPosition(0);
        assertEquals("珍宝馆的钟表", talk.getTitle());
        assertEquals("山水行者", talk.getAuthorName());
        assertTrue(talk.getMusicURL().endsWith(".amr"));
    }

    @Test
    public void playsATalkInItsRowOneRowAtATime() throws Exception {
        ITalk_Activity a = start();
        // Played talks are cached under the temp directory's italk folder.
        String dir = DirectoryUtil.getInstance(a).getDirTemp() + "/italk/";
        for (String name : new String[] { "tone_1.wav", "tone_2.wav" }) {
            // Registers each cached file with the player shadow as 60000 ms long, so preparing
            // either file succeeds and reports that duration.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + name), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        row(a, 0).findViewById(R.id.italk_playorpause).performClick();
        // Waits until the second tone's file has content and row 0's play panel is visible.
        AppServer.await(() -> new File(dir + "tone_2.wav").length() > 0 && open(a, 0));
        // The seek bar's maximum is the 60000 ms duration registered above.
        assertEquals(60000, ((SeekBar) row(a, 0).findViewById(R.id.italk_seekbar)).getMax());
        assertEquals(R.drawable.btn_pause, shadowOf(((android.widget.ImageView) row(a, 0)
                .findViewById(R.id.italk_playorpause)).getDrawable()).getCreatedFromResId());
        Screens.save(a, "italk-row-play");

        // Playing row 1 must close row 0's panel, so only one row plays at a time.
        row(a, 1).findViewById(R.id.italk_playorpause).performClick();
        AppServer.await(() -> open(a, 1));
        assertFalse(open(a, 0));
    }

    @Test
    public void commentsOnATalkOnlyWhenLoggedIn() throws Exception {
        ITalk_Activity a = start();
        // Without a login, the comment icon opens a dialog asking to go to login, and its yes
        // button starts LoginActivity.
        row(a, 0).findViewById(R.id.italk_usercomment).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("亲，您还没有登录，登陆后才可评论!是否要跳转登录页面？",
                text(dialog.getWindow().getDecorView(), R.id.download_dialog_text));
        dialog.getWindow().findViewById(R.id.download_dialog_yes).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        login();
        row(a, 0).findViewById(R.id.italk_usercomment).performClick();
        // Once logged in, the same icon starts CommentActivity for talk 902 with itemType iTalk.
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("iTalk", comment.getStringExtra("itemType"));
        assertEquals("902", comment.getStringExtra("jqid"));
        assertEquals("脱口秀评论", comment.getStringExtra("title"));
        // Opening that screen shows the no-comments toast, since talk 902 has no comments on the
        // server.
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, comment).setup().get();
        AppServer.await(() -> "暂无评论，快来抢沙发吧".equals(ShadowToast.getTextOfLatestToast()));
        Screens.save(comments, "italk-row-comment");
    }

    @Test
    public void likesATalk() throws Exception {
        ITalk_Activity a = start();
        row(a, 1).findViewById(R.id.italk_userlike).performClick();
        // Idles the looper so the liked state is applied before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已赞", text(row(a, 1), R.id.italk_userlike));
        assertFalse(row(a, 1).findViewById(R.id.italk_userlike).isEnabled());
        Screens.save(a, "italk-row-liked");
        // 别处再看：赞数已加一
        AppServer.await(() -> "13".equals(text(row(start(), 1), R.id.italk_userlike)));
    }

    @Test
    public void refusesUploadsWithoutRecordingLoginOrTitleAndShowsNoNetwork() throws Exception {
        ITalk_Activity a = start();
        a.findViewById(R.id.iv_add).performClick();
        // Saving before any recording is refused.
        a.findViewById(R.id.italk_bt_save).performClick();
        assertEquals("请先录一段脱口秀", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.italk_bt_record).performClick();
        Files.copy(Paths.get("stubs/server/data/files/tone_1.wav"),
                Paths.get(mic(a).getOutputPath()));
        a.findViewById(R.id.italk_bt_record).performClick();
        a.findViewById(R.id.italk_bt_save).performClick();
        ((EditText) a.findViewById(R.id.italk_upload_title)).setText("午门");
        a.findViewById(R.id.italk_bt_upload).performClick();
        // No id preference is set yet, so the upload is refused with the expired-login toast.
        AppServer.await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        login();
        ((EditText) a.findViewById(R.id.italk_upload_title)).setText(" ");
        // A single-space title is refused even after login.
        a.findViewById(R.id.italk_bt_upload).performClick();
        AppServer.await(() -> "标题不能为空".equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped, a freshly opened list fails to load.
        server.server().stop();
        start();
        AppServer.await(() -> "数据加载失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void login() throws Exception {
        // Accounts.login() returns the logged-in account, whose userId becomes the id preference.
        PrefsUtil.putString("id", Accounts.login().getString("userId"));
    }

    private static ITalk_Activity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ITalk_Activity.class);
        intent.putExtra("jqid", "10001");
        intent.putExtra("load", "load");
        return Robolectric.buildActivity(ITalk_Activity.class, intent).setup().get();
    }

    /** the screen's recorder: the device's microphone */
    private static ShadowMediaRecorder mic(ITalk_Activity a) {
        // Reads the private recorder field by reflection, so renaming that field breaks these
        // tests.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "recorder"));
    }

    private static ListView list(ITalk_Activity a) {
        return (ListView) a.findViewById(R.id.italk_content_list);
    }

    /**
     * Waits until the adapter holds more than i items, then idles the main looper so the list has
     * laid out its children. getChildAt indexes visible children, which match adapter positions
     * only while the list is unscrolled.
     */
    private static View row(ITalk_Activity a, int i) {
        AppServer.await(() -> list(a).getCount() > i);
        shadowOf(Looper.getMainLooper()).idle();
        return list(a).getChildAt(i);
    }

    private static boolean open(ITalk_Activity a, int i) {
        // A row counts as open while its play panel is visible.
        return row(a, i).findViewById(R.id.italk_item_playvoice).getVisibility() == View.VISIBLE;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
