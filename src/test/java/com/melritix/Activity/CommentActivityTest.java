/*
 * Tests the area comment screen against the AppServer test server. start() opens it for area 10001
 * with itemType scenicSpot, and send() types into the input and presses send. Comments are read as
 * the groups of the expandable list's adapter, and each CommentInfo carries its replies. The first
 * test adds a rated comment and a reply. The second checks the refusals for no login, blank text
 * and no network.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.activity.Accounts;
import com.melritix.entity.CommentInfo;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The comments of an area, as the area's toolbar (PrimaryGridViewAdapter) opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void showsTheCommentsAndAddsOneAndAReply() throws Exception {
        Accounts.login();
        CommentActivity a = start();
        assertEquals("景区评论", ((TextView) a.findViewById(R.id.tv_titletext)).getText().toString());
        AppServer.await(() -> groups(a).getGroupCount() == 1);
        assertEquals("宫殿很壮观，建议早点去，人少。", comment(a, 0).getCommentText());
        assertEquals("同感，八点半就到了午门。", comment(a, 0).getReplyList().get(0).getCommentText());

        // The fourth star sets the rating sent with the comment, so the new comment reports star
        // "4".
        a.findViewById(R.id.star4).performClick();
        send(a, "太和殿值得细看");
        // The new comment lands at group 0, which pushes the earlier one to group 1.
        AppServer.await(() -> groups(a).getGroupCount() == 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("太和殿值得细看", comment(a, 0).getCommentText());
        assertEquals("山水行者", comment(a, 0).getAuthorName());
        assertEquals("4", comment(a, 0).getStar());

        // 点一条评论即回复它
        groups(a).getGroupView(1, true, null, list(a)).findViewById(R.id.comment_relative).performClick();
        // Tapping a comment row switches the input into reply mode: the hint names the author
        // being replied to, and the star bar is hidden.
        assertEquals("回复： 云游客", input(a).getHint().toString());
        assertEquals(View.GONE, a.findViewById(R.id.comment_star).getVisibility());
        send(a, "谢谢提醒");
        // The reply goes to the earlier comment, now at group 1, whose reply list grows from one
        // to two.
        AppServer.await(() -> comment(a, 1).getReplyList().size() == 2);
        assertEquals("谢谢提醒", comment(a, 1).getReplyList().get(1).getCommentText());
        Screens.save(a, "comment-area");
    }

    @Test
    public void refusesWithoutLoginOrContentAndShowsNoNetwork() throws Exception {
        CommentActivity a = start();
        send(a, "不错");
        // Without a login, the send is refused before any request is made.
        assertEquals("请登录后再评论", ShadowToast.getTextOfLatestToast());
        Accounts.login();
        // After login the content check is reached, and a single space is refused.
        send(a, " ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        server.server().stop();
        send(a, "不错");
        AppServer.await(() -> "评论失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static CommentActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
        intent.putExtra("jqid", "10001");
        intent.putExtra("itemType", "scenicSpot");
        intent.putExtra("title", "景区评论");
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    private static void send(CommentActivity a, String text) {
        input(a).setText(text);
        a.findViewById(R.id.comment_send).performClick();
    }

    /** the input beside the send button (the rows' texts have the same id) */
    private static EditText input(CommentActivity a) {
        return (EditText) ((View) a.findViewById(R.id.comment_send).getParent()).findViewById(R.id.comment_content);
    }

    private static ExpandableListView list(CommentActivity a) {
        return (ExpandableListView) a.findViewById(R.id.comment_expandablelistview);
    }

    private static ExpandableListAdapter groups(CommentActivity a) {
        return list(a).getExpandableListAdapter();
    }

    private static CommentInfo comment(CommentActivity a, int i) {
        // Each group is one top-level comment, cast here to CommentInfo.
        return (CommentInfo) groups(a).getGroup(i);
    }
}
