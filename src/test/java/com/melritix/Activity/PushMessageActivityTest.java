/*
 * Checks PushMessageActivity's list of messages kept by DbHelper. It covers the order, a pull to
 * refresh that brings in a newly saved message, opening one, and deleting one or all through
 * dialogs. Before each test the helper's static instance is cleared and three messages are saved
 * with types 1 to 3. The list is a PullToRefreshListView whose inner ListView has a header row, so
 * message rows start at position 1. titles() skips header views when reading, and answer() clicks
 * a dialog button and then runs the main looper so the result shows.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.entity.Message;
import com.melritix.testing.Screens;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The saved push messages, as the push notification opens the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushMessageActivityTest {

    @Before
    public void threeSavedMessages() throws Exception {
        // Clearing the static instance field by reflection makes DbHelper build itself again for
        // this test instead of keeping one from an earlier test.
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        save("101", "景区临时关闭", 1);
        save("102", "暑期门票优惠", 2);
        save("103", "明日有雷阵雨", 3);
    }

    @Test
    public void showsTheMessagesNewestFirstAndAPullBringsInNewOnes() throws Exception {
        PushMessageActivity a = open();
        assertEquals(Arrays.asList("明日有雷阵雨", "暑期门票优惠", "景区临时关闭"), titles(a));

        // The fourth message is saved after opening. setRefreshing starts a refresh, and idling
        // the looper for one second lets it finish, after which the new message heads the list.
        save("104", "夜游开放", 4);
        ((PullToRefreshListView) a.findViewById(R.id.mine_pullmessage_listview)).setRefreshing();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("夜游开放", "明日有雷阵雨", "暑期门票优惠", "景区临时关闭"), titles(a));
        Screens.save(a, "push-02-message-list");
    }

    @Test
    public void opensOneMarkedReadInItsDetail() {
        PushMessageActivity a = open();
        ListView rows = rows(a);
        // Position 2 is the second message, because position 1 follows the pull header. The click
        // must mark that message read and open MessageDetail with it.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);

        // findAllMessages is expected to return the messages in the list's order, so index 1 is
        // the clicked one.
        assertEquals(1, DbHelper.findAllMessages().get(1).getIs_read());
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("暑期门票优惠", ((Message) detail.getSerializableExtra("Message")).getTitle());
    }

    @Test
    public void tappingTheTopRowOpensTheNewestMessage() {
        PushMessageActivity a = open();
        ListView rows = rows(a);
        // Position 1 is the top row, the newest message. The row and the opened detail must agree.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);

        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("明日有雷阵雨", ((Message) detail.getSerializableExtra("Message")).getTitle());
        assertEquals("明日有雷阵雨", ((Message) rows.getItemAtPosition(1)).getTitle());
    }

    @Test
    public void deletesOneAfterALongPressAndClearsAllAfterAConfirm() {
        PushMessageActivity a = open();
        ListView rows = rows(a);
        // A long press on position 2 asks before deleting, and the positive answer removes the
        // second message from both the list and the database.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("明日有雷阵雨", "景区临时关闭"), titles(a));
        assertEquals(2, DbHelper.findAllMessages().size());

        // Clear asks first too. Confirming empties the database and shows the empty view.
        a.findViewById(R.id.tv_clear).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(DbHelper.findAllMessages().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mine_pullmessage_none).getVisibility());
    }

    @Test
    public void cancelledDeletesKeepEverything() {
        PushMessageActivity a = open();
        ListView rows = rows(a);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        // Answering both dialogs negatively leaves all three messages and keeps the empty view
        // gone.
        answer(DialogInterface.BUTTON_NEGATIVE);
        a.findViewById(R.id.tv_clear).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, titles(a).size());
        assertEquals(3, DbHelper.findAllMessages().size());
        assertEquals(View.GONE, a.findViewById(R.id.mine_pullmessage_none).getVisibility());
    }

    private static PushMessageActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushMessageActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(PushMessageActivity.class, intent).setup().get();
    }

    private static void save(String id, String title, int type) {
        Message m = new Message();
        m.setId(id);
        m.setTitle(title);
        m.setBrief(title + "，详见公告");
        m.setSource("颐和园管理处");
        // The time string ends in the id's third character, so id 103 gives '3' and every saved
        // message gets a different time.
        m.setTime("2024-07-0" + id.charAt(2) + " 08:00");
        m.setType(type);
        DbHelper.saveDataToDb(m);
    }

    private static ListView rows(PushMessageActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.mine_pullmessage_listview)).getRefreshableView();
    }

    /** The titles the list shows, top down (after the pull header). */
    private static List<String> titles(PushMessageActivity a) {
        ListView rows = rows(a);
        List<String> titles = new ArrayList<String>();
        // Starting at getHeaderViewsCount skips the pull header. Each row is built fresh from the
        // adapter rather than read off the screen.
        for (int i = rows.getHeaderViewsCount(); i < rows.getCount(); i++) {
            titles.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.pushmessage_title)).getText().toString());
        }
        return titles;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idling the main looper runs what the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
