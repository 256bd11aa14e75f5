/*
 * Drives SearchScenicSpotActivity under Robolectric against the AppServer rule. The activity is
 * opened either with the extras the map screen puts in (fromMap) or through its own static starter
 * (skipTo), and searches are made by typing into the box and firing the IME search action. Results
 * arrive after setup, so each test waits on the public list the activity fills for its type:
 * defaultList, scenicList, strategyList, areaStrategyList or timeTravelList. The tests check
 * paging, the map button, an empty type, a blank keyword and the offline empty view.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.testing.AppServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The typed search list, as the guide map opens it (type=spot, id, flag) and as its own starter does. */
@RunWith(RobolectricTestRunner.class)
public class SearchScenicSpotActivityTest {

    /**
     * Each test gets its own server through this rule; the last test stops it to reach the offline
     * path.
     */
    @Rule
    public AppServer server = new AppServer();

    /**
     * setup() runs create, start and resume, so the first load has already been started when this
     * returns.
     */
    private static SearchScenicSpotActivity open(Intent intent) {
        return Robolectric.buildActivity(SearchScenicSpotActivity.class, intent).setup().get();
    }

    /** SearchScenicSpotActivity.skipToSearchScenicSpotActivity */
    private static SearchScenicSpotActivity skipTo(String type, long areaId, String keyword) {
        // A plain host activity is needed because the starter only builds and fires an intent,
        // which Robolectric records instead of launching.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SearchScenicSpotActivity.skipToSearchScenicSpotActivity(from, type, areaId, keyword);
        // The recorded intent is replayed through open, so the page sees exactly the extras the
        // starter wrote.
        return open(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Uses type "spot" and the area id as a long, and adds "flag" only when true, so the false
     * case tests an absent extra rather than a false one.
     */
    private static Intent fromMap(long areaId, boolean flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchScenicSpotActivity.class);
        intent.putExtra("type", "spot");
        intent.putExtra("id", areaId);
        if (flag) {
            intent.putExtra("flag", true);
        }
        return intent;
    }

    private static String text(SearchScenicSpotActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Setting the text alone searches nothing; the search runs only on the IME search action, as a
     * keyboard press would.
     */
    private static void search(SearchScenicSpotActivity page, String keyword) {
        EditText edit = (EditText) page.findViewById(R.id.top_search_et);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchesTheAreasSpotsAndPagesOn() {
        final SearchScenicSpotActivity page = open(fromMap(1L, true));
        // Area 1 holds four spots; the check waits because the list fills only after the response.
        AppServer.await(() -> page.defaultList.size() == 4);
        assertEquals("午门", page.defaultList.get(0).getSname());
        // With flag set the map button is hidden; mapModeOpensTheAreasGuideMap opens the same area
        // without the flag and clicks that button.
        assertEquals(View.GONE, page.findViewById(R.id.home_top_shake).getVisibility());

        // The keyword narrows the results to area 1's matches and replaces the list, leaving one
        // entry rather than adding to the four.
        search(page, "太和");
        AppServer.await(() -> page.defaultList.size() == 1);
        assertEquals("太和殿", page.defaultList.get(0).getSname());

        // 不限景区：17个景点，一页10个，上拉加载下一页
        final SearchScenicSpotActivity all = skipTo("spot", 0L, null);
        // Area id 0 searches every area, so the first page stops at the page size of 10.
        AppServer.await(() -> all.defaultList.size() == 10);
        all.listView.setRefreshing();
        AppServer.await(() -> all.defaultList.size() == 17);
        // Index 15 lies on the second page (indices 10 to 16), so this shows the second page was
        // appended after the first.
        assertEquals("大慈恩寺", all.defaultList.get(15).getSname());
        all.listView.setRefreshing();
        // This is a third pull after all 17 are in; once its progress dialog closes the count is
        // still 17, so an empty page appends nothing.
        AppServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(17, all.defaultList.size());
    }

    @Test
    public void searchesAreasGuidesAndPhotos() {
        // Each list type fills its own field, so each check reads only the field its type uses.
        final SearchScenicSpotActivity areas = skipTo(SearchScenicSpotActivity.SCENIC_TYPE, 0L, "颐和");
        AppServer.await(() -> areas.scenicList.size() == 1);
        assertEquals("颐和园", areas.scenicList.get(0).getSname());

        final SearchScenicSpotActivity cityGuides = skipTo("strategy", 0L, null);
        AppServer.await(() -> cityGuides.strategyList.size() == 2);

        final SearchScenicSpotActivity areaGuides = skipTo("areaStrategy", 0L, "故宫");
        AppServer.await(() -> areaGuides.areaStrategyList.size() == 1);
        assertEquals("故宫怎么逛不累", areaGuides.areaStrategyList.get(0).getTitle());

        final SearchScenicSpotActivity photos = skipTo("tourtime", 0L, "午门");
        AppServer.await(() -> photos.timeTravelList.size() == 1);
        assertEquals("午门的早晨", photos.timeTravelList.get(0).getTitle());
    }

    @Test
    public void mapModeOpensTheAreasGuideMap() {
        final SearchScenicSpotActivity page = open(fromMap(1L, false));
        AppServer.await(() -> page.defaultList.size() == 4);
        page.findViewById(R.id.home_top_shake).performClick();
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(AreaMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1L, map.getLongExtra("areaID", 0));
        assertEquals("", map.getStringExtra("areaName"));
    }

    @Test
    public void anEmptyTypeSearchesNothingAndDoesNotCrash() {
        SearchScenicSpotActivity page = skipTo("", 0L, null);
        // 没有类型：不建列表也不加载，搜索同样什么都不做
        search(page, "故宫");
        // No dialog was ever created, so no request started for either the initial load or the
        // search.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, page.defaultList.size());
    }

    @Test
    public void blankKeywordNoResultAndNoNetwork() {
        final SearchScenicSpotActivity page = open(fromMap(1L, true));
        AppServer.await(() -> page.defaultList.size() == 4);
        // A keyword of only spaces counts as blank and is stopped with a toast before any request.
        search(page, "   ");
        assertEquals("请您输入有效的关键字", ShadowToast.getTextOfLatestToast());

        search(page, "长城");
        // A keyword with no match clears the list and shows noResultView.
        AppServer.await(() -> page.noResultView.getVisibility() == View.VISIBLE);
        assertEquals(0, page.defaultList.size());

        // The no-result view leaves the shared empty text blank, while the offline case below
        // writes the network message into it.
        assertEquals("", text(page, R.id.tv_empty_text));

        // With the server stopped the initial load fails; waiting for the loading dialog to close
        // marks the end of that attempt.
        server.server().stop();
        final SearchScenicSpotActivity offline = open(fromMap(1L, true));
        AppServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络哥也去旅行了", text(offline, R.id.tv_empty_text));
        assertEquals(0, offline.defaultList.size());
    }
}
