/*
 * Tests SearchResultActivity, which takes its keyword from the "result" extra: it fills the search
 * box, searches at once and groups the results. Searching again from the box replaces the groups,
 * and a search that finds nothing empties them.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.util.DownloadDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The results for a keyword given in the "result" extra (no screen of the tree starts it). */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void showsTheGroupedResultsAndSearchesAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        // The extra both fills the search box and runs the first search, so no editor action is
        // needed for "西".
        intent.putExtra("result", "西");
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        EditText search = a.findViewById(R.id.top_search_et);
        assertEquals("西", search.getText().toString());
        AppServer.await(() -> a.groups.size() == 2);
        assertEquals("景点", a.groups.get(0).getGroupName());
        assertEquals("目的地", a.groups.get(1).getGroupName());
        assertEquals(2, a.resultList.getExpandableListAdapter().getGroupCount());
        assertEquals("西", DownloadDao.queryAllCitySearch().get(0).getKeywords());

        search.setText("杭州");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "杭州" yields only the destination group, so the groups list is replaced rather than
        // appended to.
        AppServer.await(() -> a.groups.size() == 1);
        assertEquals("目的地", a.groups.get(0).getGroupName());

        // 什么都没找到时清空上次的结果
        search.setText("上海");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search's dialog closing marks the end of the request. By then three searches have
        // been reported and the groups are empty, yet the history holds only two keywords.
        AppServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, server.server().store().reports("search"));
        assertEquals(0, a.groups.size());
        assertEquals(2, DownloadDao.queryAllCitySearch().size());
    }
}
