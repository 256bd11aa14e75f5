/*
 * Opens MessageManageActivity with no extras and reads its public messages list and listView
 * directly. A logged-in load fetches the messages, reports them read and clears
 * MyApplication.unreadMessageCount, which the test confirms by querying the server with the stored
 * token. The other test starts with no active network to reach the empty view, restores the
 * network and retries. Without a login, the counter and the read flags stay as they were. Every
 * load is asynchronous, so each check waits with AppServer.await.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.melritix.R;
import com.melritix.application.MyApplication;
import com.melritix.testing.AppServer;
import com.melritix.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The message centre, as the tabs' message buttons open it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class MessageManageActivityTest {

    @Rule
    public AppServer server = new AppServer();

    /**
     * The message buttons open it with no extras, so the intent carries only the component.
     */
    private static MessageManageActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageManageActivity.class);
        return Robolectric.buildActivity(MessageManageActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheMessagesAndReadingThemClearsTheUnreadCount() throws Exception {
        // Accounts.login leaves a token in preferences, and that token is what enables the read
        // report.
        Accounts.login();
        // unreadMessageCount is static, so each test sets its own starting value.
        MyApplication.unreadMessageCount = 4;
        MessageManageActivity a = open();
        assertEquals("消息", ((TextView) a.findViewById(R.id.home_top_title)).getText().toString());
        AppServer.await(() -> a.messages.size() == 4);
        assertEquals("时光游记上线", a.messages.get(0).getTitle());
        // The list keeps the unread state it was fetched with, even though the read report
        // follows.
        assertFalse(a.messages.get(0).getIsRead());
        AppServer.await(() -> MyApplication.unreadMessageCount == 0);
        // Querying the server directly proves every message was marked read on its side, not only
        // in the local counter.
        JSONArray stored = Accounts.api("queryTouristMessage", "token", PrefsUtil.getString("token", ""))
                .getJSONArray("data");
        for (int i = 0; i < stored.size(); i++) {
            assertTrue(stored.getJSONObject(i).getBooleanValue("isRead"));
        }

        // Pulling up asks for another page. The server has no more than these four, so the list
        // keeps its size and a toast says there is nothing more.
        a.onPullUpToRefresh(a.listView);
        AppServer.await(() -> "没有更多消息了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, a.messages.size());
        // Pulling down reloads from the start, and the first message now comes back read.
        a.onPullDownToRefresh(a.listView);
        AppServer.await(() -> a.messages.size() == 4 && a.messages.get(0).getIsRead());
    }

    @Test
    public void withoutNetworkShowsTheEmptyViewAndARetryLoads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored for the retry.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network the activity shows its empty view instead of requesting.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyApplication.unreadMessageCount = 2;
        MessageManageActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, a.listView.getVisibility());

        // The network must be restored before the retry click, otherwise the empty view would
        // simply stay.
        shadowOf(cm).setActiveNetworkInfo(connected);
        a.findViewById(R.id.tv_refresh).performClick();
        AppServer.await(() -> a.messages.size() == 4);
        assertEquals(View.VISIBLE, a.listView.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        // 没有登录：不上报已读，未读数不变
        assertEquals(2, MyApplication.unreadMessageCount);
        assertFalse(a.messages.get(0).getIsRead());
    }
}
