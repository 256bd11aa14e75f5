/*
 * Tests SearchRomauntActivity, which lists the objects inside spot 12, filters them by keyword and
 * returns the tapped one. The list is a pull-to-refresh view whose adapter and state views are
 * read straight from the activity's fields. A tap finishes the page with RESULT_UPDATE_ROMAUNT and
 * the object's name under Constants.ROMAUNT. Empty results and a stopped server show different
 * views.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.util.Constants;
import com.sdk.api.client.core.bean.area.spot.ObjectSummary;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking an object inside a spot, as the spot's detail page opens it (spotId). */
@RunWith(RobolectricTestRunner.class)
public class SearchRomauntActivityTest {

    @Rule
    public AppServer server = new AppServer();

    private static SearchRomauntActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchRomauntActivity.class);
        // spotId goes in as a long, as the spot page sends it.
        intent.putExtra("spotId", 12L);
        return Robolectric.buildActivity(SearchRomauntActivity.class, intent).setup().get();
    }

    private static void search(SearchRomauntActivity page, String keyword) {
        EditText edit = (EditText) page.findViewById(R.id.top_search_et);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String name(SearchRomauntActivity page, int row) {
        // Adapter items are ObjectSummary, and rows are addressed by adapter index, without the
        // header.
        return ((ObjectSummary) page.adapter.getItem(row)).getName();
    }

    @Test
    public void listsSearchesAndReturnsTheChosenObject() {
        final SearchRomauntActivity page = open();
        // Five objects are fewer than a page, so pulling to load more is switched off.
        AppServer.await(() -> page.adapter.getCount() == 5);
        assertEquals("龙椅", name(page, 0));
        // 不足一页，不再上拉加载
        assertEquals(PullToRefreshBase.Mode.DISABLED, page.listView.getMode());

        search(page, "铜");
        AppServer.await(() -> page.adapter.getCount() == 2);
        assertEquals("铜龟", name(page, 0));
        assertEquals("铜鹤", name(page, 1));

        // 列表第一行是下拉的头部
        page.listView.getRefreshableView().performItemClick(null, 2, 0);
        assertEquals(Constants.RESULT_UPDATE_ROMAUNT, shadowOf(page).getResultCode());
        assertEquals("铜鹤", shadowOf(page).getResultIntent().getStringExtra(Constants.ROMAUNT));
        assertTrue(page.isFinishing());
    }

    @Test
    public void noResultAndNoNetwork() {
        final SearchRomauntActivity page = open();
        AppServer.await(() -> page.adapter.getCount() == 5);
        // A keyword with no matches hides the list and shows the no-result view.
        search(page, "铜像");
        AppServer.await(() -> page.noResultView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.listView.getVisibility());

        server.server().stop();
        final SearchRomauntActivity offline = open();
        // With the server stopped, the fresh page shows emptyView carrying the no-network text
        // rather than the no-result view.
        AppServer.await(() -> offline.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("网络哥也去旅行了", ((TextView) offline.findViewById(R.id.tv_empty_text)).getText().toString());
    }
}
