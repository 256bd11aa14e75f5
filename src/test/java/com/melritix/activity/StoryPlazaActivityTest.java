/*
 * Checks StoryPlazaActivity opened with an areaId extra. It reads the area's stories into the
 * stories list behind adapter, shows them in a pull-to-refresh list, and opens a tapped story in
 * WebViewActivity. Before loading it checks the active network; with none, it shows empty_view in
 * place of the list, and the retry button reloads once a network is back.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.testing.AppServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An area's stories, as the area's detail page opens them (areaId). */
@RunWith(RobolectricTestRunner.class)
public class StoryPlazaActivityTest {

    @Rule
    public AppServer server = new AppServer();

    /**
     * areaId is put as a long, as the area detail page sends it.
     */
    private static StoryPlazaActivity open(long areaId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryPlazaActivity.class);
        intent.putExtra("areaId", areaId);
        return Robolectric.buildActivity(StoryPlazaActivity.class, intent).setup().get();
    }

    @Test
    public void readsTheAreasStoriesAndOpensOne() {
        final StoryPlazaActivity page = open(1L);
        // Area 1 has two stories, and the adapter shows exactly that many rows.
        AppServer.await(() -> page.stories.size() == 2);
        assertEquals("景区故事广场", ((TextView) page.findViewById(R.id.home_top_title)).getText().toString());
        assertEquals("太和殿屋脊上的十只小兽", page.stories.get(0).getTitle());
        assertEquals(2, page.adapter.getCount());

        // 下拉从第一页重新读，不会重复
        page.listView.setRefreshing();
        // Waiting for the refresh to end before counting shows the reload replaced the two stories
        // rather than adding two more.
        AppServer.await(() -> !page.listView.isRefreshing());
        assertEquals(2, page.stories.size());

        // 列表第一行是下拉的头部
        page.listView.getRefreshableView().performItemClick(null, 2, 0);
        Intent story = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), story.getComponent().getClassName());
        // The story page gets type "correlationStory", the story's id and its title as extras.
        assertEquals("correlationStory", story.getStringExtra("type"));
        assertEquals(202L, story.getLongExtra("id", 0));
        assertEquals("御花园里的连理柏", story.getStringExtra("title"));
    }

    @Test
    public void withoutNetworkShowsTheEmptyViewUntilRetried() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the page treats as offline; it decides at once, so no
        // await is needed.
        shadowOf(manager).setActiveNetworkInfo(null);
        final StoryPlazaActivity page = open(1L);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, page.listView.getVisibility());
        assertEquals("网络哥也去旅行了", ((TextView) page.findViewById(R.id.tv_empty_text)).getText().toString());

        // A connected Wi-Fi network is put back before retrying, or the retry would take the
        // offline path again.
        shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        page.findViewById(R.id.tv_refresh).performClick();
        // The retry loads the same two stories and swaps the list back in for the empty view.
        AppServer.await(() -> page.stories.size() == 2);
        assertEquals(View.VISIBLE, page.listView.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.empty_view).getVisibility());
    }
}
