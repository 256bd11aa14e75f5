/*
 * Tests SearchCityActivity, opened with no extras: hot-search tags loaded from the server, stored
 * search history, and keyword search into grouped results. A chosen tag ends the page with a
 * result code. A hot tag does this through static fields on Constants, and a history tag through a
 * "spot" extra. History is read and written through DownloadDao, so entries inserted before
 * opening appear as tags, and searches add to it. Server report counts confirm which reports each
 * search sends.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.util.Constants;
import com.melritix.util.DownloadDao;
import com.melritix.view.TagFlowLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Searching cities, spots and countries, as the home tab's search box opens it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class SearchCityActivityTest {

    @Rule
    public AppServer server = new AppServer();

    private static SearchCityActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCityActivity.class);
        return Robolectric.buildActivity(SearchCityActivity.class, intent).setup().get();
    }

    /**
     * TagFlowLayout children are the TextViews themselves, so no inner id lookup is needed.
     */
    private static String tag(TagFlowLayout flow, int i) {
        return ((TextView) flow.getChildAt(i)).getText().toString();
    }

    @Test
    public void showsHotSearchesAndATappedOneGoesBackToTheHomeTab() {
        SearchCityActivity a = open();
        TagFlowLayout hot = a.findViewById(R.id.searchcity_hot);
        // The hot tags arrive asynchronously; the test waits for all eight before it reads
        // positions 0 and 3.
        AppServer.await(() -> hot.getChildCount() == 8);
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchcity_hot_panel).getVisibility());
        assertEquals("北京", tag(hot, 0));
        assertEquals("故宫博物院", tag(hot, 3));

        // A hot tag finishes with RESULT_OK and passes its choice through the static fields
        // Constants.destFromHome and hotDestTargets (one entry), not through the result intent.
        hot.getChildAt(3).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(Constants.destFromHome);
        assertEquals(1, Constants.hotDestTargets.size());
        assertEquals("故宫博物院", Constants.hotDestTargets.get(0).getName());
    }

    @Test
    public void keepsTheSearchHistoryAsTagsThatCanBeClearedOrChosen() {
        // The history is written before the page opens, so the page finds it on create and shows
        // the history panel. The panel (seachcity_history) and the tag flow (searchcity_history)
        // are different ids.
        DownloadDao.insertCitySearch("西湖");
        DownloadDao.insertCitySearch("大雁塔");
        SearchCityActivity a = open();
        TagFlowLayout history = a.findViewById(R.id.searchcity_history);
        assertEquals(View.VISIBLE, a.findViewById(R.id.seachcity_history).getVisibility());
        assertEquals(2, history.getChildCount());

        history.getChildAt(0).performClick();
        assertTrue(a.isFinishing());
        // A history tag finishes with RESULT_SEARCH_CITY and its keyword in "spot". The tag order
        // is not fixed here, so either keyword is accepted.
        assertEquals(Constants.RESULT_SEARCH_CITY, shadowOf(a).getResultCode());
        String chosen = shadowOf(a).getResultIntent().getStringExtra("spot");
        assertTrue("西湖".equals(chosen) || "大雁塔".equals(chosen));

        SearchCityActivity b = open();
        // The delete button hides the panel and empties the stored history, not only the tags on
        // screen.
        b.findViewById(R.id.searchcity_history_del).performClick();
        assertEquals(View.GONE, b.findViewById(R.id.seachcity_history).getVisibility());
        assertEquals(0, DownloadDao.queryAllCitySearch().size());
    }

    @Test
    public void searchesAKeywordIntoGroupsAndRefusesAnEmptyOne() {
        SearchCityActivity a = open();
        EditText search = a.findViewById(R.id.top_search_et);
        // A keyword of only spaces counts as empty: no dialog opens and the result list stays
        // hidden.
        search.setText("   ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, a.resultList.getVisibility());

        // "西" gives two groups, spots first and then destinations. Child (1, 0) is a CitySummary.
        // The keyword goes into history, and the server counts one "hotsearch" and one "search"
        // report.
        search.setText("西");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppServer.await(() -> a.resultList.getVisibility() == View.VISIBLE);
        assertEquals(2, a.groups.size());
        assertEquals("景点", a.groups.get(0).getGroupName());
        assertEquals("目的地", a.groups.get(1).getGroupName());
        assertEquals(1, a.resultAdapter.getChildrenCount(0));
        assertEquals("西安", ((com.sdk.api.client.core.bean.city.summary.CitySummary) a.resultAdapter.getChild(1, 0)).getName());
        assertEquals(View.GONE, a.tagPanel.getVisibility());
        assertEquals("西", DownloadDao.queryAllCitySearch().get(0).getKeywords());
        AppServer.await(() -> server.server().store().reports("hotsearch") == 1);
        assertEquals(1, server.server().store().reports("search"));

        // 一个都没找到
        search.setText("上海");
        // With no matches, the no-result view replaces the list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppServer.await(() -> a.noResultView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.resultList.getVisibility());
    }

    @Test
    public void withoutTheServerASearchShowsTheNetworkErrorView() {
        SearchCityActivity a = open();
        // The server is stopped after the page has opened, so only the search request fails. That
        // failure shows the no-network view rather than the no-result view.
        server.server().stop();
        EditText search = a.findViewById(R.id.top_search_et);
        search.setText("西");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppServer.await(() -> a.noNetView.getVisibility() == View.VISIBLE);
        assertEquals("网络哥也去旅行了", ((TextView) a.noNetView.findViewById(R.id.tv_empty_text)).getText().toString());
    }
}
