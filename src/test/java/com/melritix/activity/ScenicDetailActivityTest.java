/*
 * Drives ScenicDetailActivity under Robolectric against the per-test AppServer rule. Each test
 * opens the page with the same areaId/areaName extras the area map sends, then waits for the
 * asynchronous load to fill a known view before it reads texts, child rows or the server's report
 * counts. Clicks go through click, which runs pending main-looper work and then takes the one
 * activity intent that the click started. The last test points the HTTP proxy at an unusable port
 * to force the offline view, then restores the port and drives the retry button.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.application.MyApplication;
import com.melritix.testing.AppServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scenic area page, as AreaMapActivity's title opens it (areaId, areaName). */
@RunWith(RobolectricTestRunner.class)
public class ScenicDetailActivityTest {

    /**
     * A new server per test; its store counts reports by kind, and the tests read those counts
     * through server.server().store().
     */
    @Rule
    public AppServer server = new AppServer();

    /**
     * areaId goes in as a long extra, so the page must read it with getLongExtra. setup() runs the
     * lifecycle through resume, which means loading has already started when this returns.
     */
    private Activity open(long areaId, String areaName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenicDetailActivity.class);
        intent.putExtra("areaId", areaId);
        intent.putExtra("areaName", areaName);
        return Robolectric.buildActivity(ScenicDetailActivity.class, intent).setup().get();
    }

    /**
     * The cast assumes the id names a TextView. An empty view yields "", which the wait conditions
     * use to mean "not loaded yet".
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The text id is looked up inside the inflated row at index row, not across the whole page. A
     * row index past the last child gives a null child, and the next call then throws.
     */
    private static String rowText(Activity a, int containerId, int row, int textId) {
        View child = ((ViewGroup) a.findViewById(containerId)).getChildAt(row);
        return ((TextView) child.findViewById(textId)).getText().toString();
    }

    /**
     * performClick only posts or starts work, so the main looper is idled first.
     * getNextStartedActivity consumes the intent it returns, so each call sees only the screen
     * this click opened, or null if it opened none.
     */
    private static Intent click(Activity a, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsTheAreaBannerSpotsStoriesRoutesRelatedAreasAndServices() {
        // orderId is a static on MyApplication, so it keeps any value a previous test left behind;
        // it is cleared before the page is built.
        MyApplication.orderId = null;
        final Activity page = open(1L, "故宫博物院");
        // Both waits are needed: the first spot name shows the data has been rendered, and the
        // second shows the server counted exactly one "area" report.
        AppServer.await(() -> text(page, R.id.scenic_detail_spottxt1).length() > 0);
        AppServer.await(() -> server.server().store().reports("area") == 1);

        assertEquals("故宫博物院", text(page, R.id.home_top_title));
        assertTrue(text(page, R.id.scenic_detail_content1).startsWith("明清两代的皇家宫殿"));
        // The total-page text holds only the slash and the count ("/2"), not a current-page
        // number.
        assertEquals("/2", text(page, R.id.scenic_detail_totalpage));
        assertEquals("午门", text(page, R.id.scenic_detail_spottxt1));
        assertEquals("太和殿", text(page, R.id.scenic_detail_spottxt2));
        assertEquals("御花园", text(page, R.id.scenic_detail_spottxt3));
        assertEquals("2个故事", text(page, R.id.scenic_detail_story_count));
        assertEquals("太和殿屋脊上的十只小兽", rowText(page, R.id.scenic_detail_story_content, 0, R.id.areastory_tv));
        // The guide container holds one row per route. Row 0's time field carries the route's spot
        // count ("4个景点"), not a duration.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.scenic_detail_guide_contet)).getChildCount());
        assertEquals("中轴线游览", rowText(page, R.id.scenic_detail_guide_contet, 0, R.id.recomment_route_item_title));
        assertEquals("4个景点", rowText(page, R.id.scenic_detail_guide_contet, 0, R.id.recomment_route_item_time));
        assertEquals("颐和园", rowText(page, R.id.scenic_detail_scenic_contet, 0, R.id.theyalsogo_item_title));
        assertEquals("5A级景区", rowText(page, R.id.scenic_detail_scenic_contet, 0, R.id.theyalsogo_item_range));
        assertEquals("停车场", text(page, R.id.scenic_detail_txt1));
        assertEquals("卫生间", text(page, R.id.scenic_detail_txt2));
        assertEquals("无线网络", text(page, R.id.scenic_detail_txt3));
        assertEquals("商店", text(page, R.id.scenic_detail_txt4));
    }

    @Test
    public void eachPanelOpensItsScreen() {
        final Activity page = open(1L, "故宫博物院");
        // The first service label is used as the sign that the whole page has loaded, so the panel
        // clicks that follow have data behind them.
        AppServer.await(() -> text(page, R.id.scenic_detail_txt1).length() > 0);

        // This screen reads the area id under "areaID", with a capital ID, unlike the "areaId" key
        // used to open this page. With the wrong key, getLongExtra returns the default 0.
        Intent park = click(page, page.findViewById(R.id.scenic_detail_panel1));
        assertEquals(AreaMapActivity.class.getName(), park.getComponent().getClassName());
        assertEquals(1L, park.getLongExtra("areaID", 0));
        assertEquals("park", park.getStringExtra("type"));

        Intent map = click(page, page.findViewById(R.id.scenic_detail_autoguide));
        assertEquals(AreaMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("故宫博物院", map.getStringExtra("areaName"));

        Intent stories = click(page, page.findViewById(R.id.scenic_detail_topexperience));
        assertEquals(StoryPlazaActivity.class.getName(), stories.getComponent().getClassName());
        assertEquals(1L, stories.getLongExtra("areaId", 0));

        Intent food = click(page, page.findViewById(R.id.scenic_detail_food_iv));
        assertEquals(FoodHotelShopActivity.class.getName(), food.getComponent().getClassName());
        assertEquals("food", food.getStringExtra("type"));
        // Latitude is a double extra, so it is compared within 1e-6 rather than exactly.
        assertEquals(39.9163, food.getDoubleExtra("latitude", 0), 1e-6);

        Intent overview = click(page, page.findViewById(R.id.scenic_detail_bt));
        assertEquals(WebViewActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals("areaOverview", overview.getStringExtra("type"));

        // The first story row itself is clicked, not a button inside it. The intent carries type
        // "correlationStory" and the story's id 201.
        Intent story = click(page, ((ViewGroup) page.findViewById(R.id.scenic_detail_story_content)).getChildAt(0));
        assertEquals("correlationStory", story.getStringExtra("type"));
        assertEquals(201L, story.getLongExtra("id", 0));

        Intent spot = click(page, page.findViewById(R.id.scenic_detail_mustSpot1));
        assertEquals(ScenicSpotsDetailActivity.class.getName(), spot.getComponent().getClassName());
        assertEquals(11L, spot.getLongExtra("spotId", 0));

        // A related area reopens this same activity with areaId 2, using the key that open uses.
        Intent related = click(page, ((ViewGroup) page.findViewById(R.id.scenic_detail_scenic_contet)).getChildAt(0));
        assertEquals(ScenicDetailActivity.class.getName(), related.getComponent().getClassName());
        assertEquals(2L, related.getLongExtra("areaId", 0));

        Intent messages = click(page, page.findViewById(R.id.home_top_list));
        assertEquals(MessageManageActivity.class.getName(), messages.getComponent().getClassName());
        Intent scanner = click(page, page.findViewById(R.id.home_top_feedback));
        // The scanner is matched by class-name string; this class does not import CaptureActivity.
        assertEquals("com.melritix.ertanhydro.zxing.CaptureActivity", scanner.getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsRetryWhichLoadsThePage() {
        // Setting the proxy port to "1" makes the page's requests fail. The old value is saved
        // first so that it can be put back before the retry.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        final Activity page = open(2L, "颐和园");
        // The offline view must become visible, and the first spot name must stay "" because no
        // data arrived.
        final View noNet = page.findViewById(R.id.scenic_detail_nonet);
        AppServer.await(() -> noNet.getVisibility() == View.VISIBLE);
        assertEquals("", text(page, R.id.scenic_detail_spottxt1));

        // With the port restored, tapping tv_refresh inside the offline view reloads the page. The
        // view then goes GONE and area 2's first spot appears.
        System.setProperty("http.proxyPort", port);
        noNet.findViewById(R.id.tv_refresh).performClick();
        AppServer.await(() -> text(page, R.id.scenic_detail_spottxt1).length() > 0);
        assertEquals(View.GONE, noNet.getVisibility());
        assertEquals("长廊", text(page, R.id.scenic_detail_spottxt1));
    }
}
