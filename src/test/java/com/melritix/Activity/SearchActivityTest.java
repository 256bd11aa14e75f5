/*
 * Drives the search screen through typing, result clicks, stored history and failure toasts.
 * Typing into the search box sends a query to the test server, and the matches fill the list.
 * Clicking a match starts either PrimaryActivity or ScenicSummaryActivity, depending on the
 * result, and stores that area through DbHelper. Those stored rows are what the history view lists
 * while the box is empty. Tests that count stored rows clear the table first, so earlier entries
 * do not change the counts.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.entity.ScenicSpotInfo;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Searching areas, as the older scenic tab's search box (Lvjing_Fragment) opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void searchesAsOneTypesAndOpensTheResult() throws Exception {
        // Starts with no stored areas, so the count of 2 at the end comes only from the two clicks
        // below.
        DbHelper.deleScenicSpotInfo();
        SearchActivity a = start();
        ListView list = a.findViewById(R.id.lvjing_search_datalist);
        ((EditText) a.findViewById(R.id.lvjing_search)).setText("故宫");
        // Results arrive asynchronously after setText, so the test polls until exactly one match
        // is listed.
        AppServer.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("故宫博物院", ((ScenicSpotInfo) list.getItemAtPosition(0)).getStore_name());
        Screens.save(a, "search-result");
        // A click with a null view at position 0 reaches the activity's item listener just as a
        // tap on the first row would.
        list.performItemClick(null, 0, 0);
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(PrimaryActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("10001", guide.getStringExtra("jqid"));

        ((EditText) a.findViewById(R.id.lvjing_search)).setText("灵隐");
        // Waits on the name as well as the count, because the list still holds one row from the
        // previous query until the new results replace it.
        AppServer.await(() -> list.getAdapter().getCount() == 1 && "灵隐寺".equals(((ScenicSpotInfo) list.getItemAtPosition(0)).getStore_name()));
        list.performItemClick(null, 0, 0);
        Intent summary = shadowOf(a).getNextStartedActivity();
        assertEquals(ScenicSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals("10004", summary.getStringExtra("jqid"));
        // Each clicked result is stored once, so the two clicks leave two rows.
        assertEquals(2, DbHelper.findAllScenicSpotInfo().size());
    }

    @Test
    public void showsAndClearsTheHistory() throws Exception {
        DbHelper.deleScenicSpotInfo();
        // A single stored area with support "1" should give one history row plus the clear-history
        // row.
        ScenicSpotInfo seen = new ScenicSpotInfo();
        seen.setStore_name("颐和园");
        seen.setStore_bh("10002");
        seen.setSupport("1");
        DbHelper.saveDataToDb(seen);
        SearchActivity a = start();
        ListView list = a.findViewById(R.id.lvjing_search_datalist);
        // 历史一行和"清除历史记录"
        assertEquals(2, list.getAdapter().getCount());
        Screens.save(a, "search-history");
        // 输入框本来就是空的，连点两次清除：历史列表延时刷新后仍只有一行"清除历史记录"
        a.findViewById(R.id.lvjing_clear).performClick();
        a.findViewById(R.id.lvjing_clear).performClick();
        // Advances the main looper by one second so the delayed history refresh runs before the
        // counts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the clear-history row. Clicking its view empties both the stored table and
        // the list.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(0, DbHelper.findAllScenicSpotInfo().size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void tellsOfNoSuchAreaAndNoNetwork() throws Exception {
        SearchActivity a = start();
        ((EditText) a.findViewById(R.id.lvjing_search)).setText("长城");
        // A name the server has no match for produces the no-such-area toast.
        AppServer.await(() -> "没有该景区！！！".equals(ShadowToast.getTextOfLatestToast()));
        // The server is stopped after the first query, so the next typed query fails with the
        // network-settings toast.
        server.server().stop();
        ((EditText) a.findViewById(R.id.lvjing_search)).setText("故宫");
        AppServer.await(() -> "请检查网络设置，加载数据失败！".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the unmatched query nor the failed one adds rows, so the adapter stays empty.
        assertTrue(((ListView) a.findViewById(R.id.lvjing_search_datalist)).getAdapter().isEmpty());
    }

    private static SearchActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }
}
