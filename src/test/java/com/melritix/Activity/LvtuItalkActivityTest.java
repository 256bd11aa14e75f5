/*
 * Tests the single-talk screen against the AppServer test server. start() resets the toast shadow
 * and opens the talk by itemId, passing the current id preference as userid. It then waits until
 * the title is filled or a toast appears, so each test begins with the detail either loaded or
 * failed. The tests cover the detail fields, playback with its seek bar, liking, and deleting
 * one's own talk. They also cover the comment and share intents, the refusal to delete another
 * user's talk, and the no-network toast.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.activity.Accounts;
import com.melritix.entity.ITalkInfo;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;
import com.melritix.util.PrefsUtil;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** One talk, as the talk list (ITalk_Activity) opens it: itemId, userid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LvtuItalkActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void showsTheTalk() throws Exception {
        LvtuItalkActivity a = start("902");
        assertEquals("太和殿屋脊上的小兽", text(a, R.id.tv_titletext));
        assertEquals("2016-06-11 16:40:00", text(a, R.id.lvtu_italk_time));
        assertEquals("3", text(a, R.id.lvtu_italk_tv_praise));
        assertEquals("0", text(a, R.id.lvtu_italk_tv_comments));
    }

    @Test
    public void playsTheTalkWithItsSeekBar() throws Exception {
        LvtuItalkActivity a = start("902");
        // The player caches the talk's audio under the temp directory's italk folder.
        String path = DirectoryUtil.getInstance(a).getDirTemp() + "/italk/tone_2.wav";
        File cached = new File(path);
        // Removing any cached copy forces a fresh download, which is checked below by the file
        // length and the download toast.
        cached.delete();
        // The player shadow reports 60000 ms for that file, and this becomes the seek bar's
        // maximum.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        a.findViewById(R.id.lvtu_italk_play).performClick();
        SeekBar seek = (SeekBar) a.findViewById(R.id.lvtu_italk_seekbar);
        AppServer.await(() -> seek.getMax() == 60000);
        assertTrue(cached.length() > 0);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_pause, shadowOf(((android.widget.ImageView) a.findViewById(R.id.lvtu_italk_play))
                .getDrawable()).getCreatedFromResId());
        // Moving the seek bar to 30000 ms shows 00:30 against a total of 01:00.
        seek.setProgress(30000);
        assertEquals("00:30", text(a, R.id.lvtu_italk_playtime));
        assertEquals("01:00", text(a, R.id.lvtu_italk_totaltime));
        Screens.save(a, "italk-detail-play");
    }

    @Test
    public void likesTheTalk() throws Exception {
        LvtuItalkActivity a = start("902");
        a.findViewById(R.id.lvtu_italk_ll_nice).performClick();
        // The praise label switches at once to the liked text; the count itself is checked later.
        assertEquals("已赞", text(a, R.id.lvtu_italk_tv_praise));
        shadowOf(Looper.getMainLooper()).idle();
        Screens.save(a, "italk-detail-liked");
        // A freshly opened copy of the talk shows the count raised from 3 to 4.
        AppServer.await(() -> "4".equals(text(start("902"), R.id.lvtu_italk_tv_praise)));
    }

    @Test
    public void deletesOnesOwnTalk() throws Exception {
        // Logs in as the account that owns talk 902 by storing its userId under the id preference,
        // which start() passes as the userid extra.
        PrefsUtil.putString("id", Accounts.login().getString("userId"));
        LvtuItalkActivity a = start("902");
        a.findViewById(R.id.lvtu_italk_ll_delete).performClick();
        // A successful delete finishes the screen.
        AppServer.await(a::isFinishing);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // 景区的脱口秀列表里已没有它
        Intent list = new Intent(RuntimeEnvironment.getApplication(), ITalk_Activity.class).putExtra("jqid", "10001")
                .putExtra("load", "load");
        ITalk_Activity after = Robolectric.buildActivity(ITalk_Activity.class, list).setup().get();
        ListView talks = (ListView) after.findViewById(R.id.italk_content_list);
        // The area list now holds only talk 901.
        AppServer.await(() -> talks.getCount() == 1);
        Screens.save(after, "italk-after-delete");
        assertEquals("901", ((ITalkInfo) talks.getItemAtPosition(0)).getId());
    }

    @Test
    public void opensTheCommentsAndSharesTheTalk() throws Exception {
        LvtuItalkActivity a = start("902");
        a.findViewById(R.id.lvtu_italk_ll_comments).performClick();
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("iTalk", comment.getStringExtra("itemType"));
        assertEquals("902", comment.getStringExtra("jqid"));
        assertEquals("评论", comment.getStringExtra("title"));

        a.findViewById(R.id.iv_add).performClick();
        // The share button starts a chooser, and the send intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the talk's web page link, which carries italkId 902.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "http://service.example/public/webview/html/iTalkShow.html?italkId=902"));
        Screens.save(a, "italk-detail");
    }

    @Test
    public void leavesOthersTalksAndShowsNoNetwork() throws Exception {
        PrefsUtil.putString("id", Accounts.login().getString("userId"));
        // Talk 901 belongs to another user, so delete must leave the screen open and the talk
        // still loadable.
        LvtuItalkActivity a = start("901");
        a.findViewById(R.id.lvtu_italk_ll_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppServer.await(() -> !a.isFinishing() && "午门为什么叫五凤楼".equals(text(start("901"), R.id.tv_titletext)));
        server.server().stop();
        start("902");
        AppServer.await(() -> "数据加载失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** opens the talk and waits for its detail (or the failure toast) */
    private static LvtuItalkActivity start(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LvtuItalkActivity.class);
        intent.putExtra("itemId", id);
        intent.putExtra("userid", PrefsUtil.getString("id", ""));
        // Resets the toast shadow so the wait below doesn't stop early on a toast left by an
        // earlier step.
        ShadowToast.reset();
        LvtuItalkActivity a = Robolectric.buildActivity(LvtuItalkActivity.class, intent).setup().get();
        // The title stays empty until the detail arrives, and a failure shows a toast instead.
        AppServer.await(() -> !text(a, R.id.tv_titletext).isEmpty() || ShadowToast.getLatestToast() != null);
        return a;
    }

    private static String text(LvtuItalkActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
