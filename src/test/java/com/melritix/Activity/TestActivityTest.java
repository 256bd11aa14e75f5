/*
 * Starts TestActivity directly, with the position and city stored first. It checks that the notes
 * block and the area welcome appear and that a note opens in WebActivity. It also checks that
 * pull-to-refresh reloads the notes without duplicating them, and that the welcome's enter button
 * opens PrimaryActivity. With the server stopped, a further refresh must show the network-failure
 * toast.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;
import com.melritix.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The test copy of the older home, which nothing starts, started by its class. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void showsArticlesRefreshesAndWelcomesInAnArea() throws Exception {
        // The stored position equals the coordinates these tests use for area 10001, which is the
        // jqid the enter button passes on below.
        PrefsUtil.putString("gpsLatitude", "39.9163");
        PrefsUtil.putString("gpsLongitude", "116.3972");
        PrefsUtil.putString("city", "北京市");
        TestActivity a = Robolectric.buildActivity(TestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)).setup().get();
        LinearLayout notes = a.findViewById(R.id.home_articleList_travelNote);
        // The notes and the welcome load separately, so both are awaited together. The enter
        // button is looked up by id and stays null until the welcome view exists.
        AppServer.await(() -> notes.getChildCount() == 3 && a.findViewById(R.id.home_welcome_enter) != null);
        Screens.save(a, "test-activity");
        // The second note opens WebActivity with the 精华游记 type and its own note page URL.
        notes.getChildAt(1).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("精华游记", web.getStringExtra("webtype"));
        assertEquals("http://notes-host.example/app/public/webview/html/travelNote.html?noteId=312", web.getStringExtra("urlvalue"));

        ((PullToRefreshScrollView) a.findViewById(R.id.pull_refresh_scrollview)).setRefreshing();
        AppServer.await(() -> !((PullToRefreshScrollView) a.findViewById(R.id.pull_refresh_scrollview)).isRefreshing());
        // Still three children shows that the refresh replaced the notes instead of appending to
        // them.
        assertEquals(3, notes.getChildCount());
        a.findViewById(R.id.home_welcome_enter).performClick();
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(PrimaryActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("10001", guide.getStringExtra("jqid"));

        // Stopping the server makes the next refresh fail with the network toast.
        server.server().stop();
        ((PullToRefreshScrollView) a.findViewById(R.id.pull_refresh_scrollview)).setRefreshing();
        AppServer.await(() -> "数据获取失败，请检查网络连接···".equals(ShadowToast.getTextOfLatestToast()));
    }
}
