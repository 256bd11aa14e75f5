/*
 * Tests TourTimeActivity, which loads public travel photos into timeTravelList, keeps a page
 * counter, pages on pull-up and reloads from the first page on pull-down. A tapped row opens
 * WebViewActivity with the photo's id, its owner's userId and its title. When the server is
 * unreachable it shows a toast and emptyView, whose refresh button hides the view and tries again.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

/** The travellers' photo feed, as the home tab opens it (with its cityId, which the feed does not read). */
@RunWith(RobolectricTestRunner.class)
public class TourTimeActivityTest {

    @Rule
    public AppServer server = new AppServer();

    private static TourTimeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourTimeActivity.class);
        // Home passes its cityId, and 131 is here only to match that intent.
        intent.putExtra("cityId", 131L);
        return Robolectric.buildActivity(TourTimeActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePublicPhotosNewestFirstPagesAndOpensOne() {
        TourTimeActivity a = open();
        AppServer.await(() -> a.timeTravelList.size() == 4);
        // The newest photo comes first.
        assertEquals("塔下", a.timeTravelList.get(0).getTitle());

        // 下一页没有了：提示，列表不变；下拉重新读第一页，不会重复
        a.onPullUpToRefresh(a.listView);
        AppServer.await(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
        // The counter stays at 0 when the next page comes back empty.
        assertEquals(0, a.page);
        a.onPullDownToRefresh(a.listView);
        // Both conditions must hold: the refresh has ended and the list holds the same four, not
        // eight.
        AppServer.await(() -> !a.listView.isRefreshing() && a.timeTravelList.size() == 4);

        // 第0行是下拉的头部
        a.listView.getRefreshableView().performItemClick(null, 2, 0);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("tourTime", page.getStringExtra("type"));
        // Position 2 maps to timeTravelList index 1: id 503, owned by user 2.
        assertEquals(503L, page.getLongExtra("id", 0));
        assertEquals(2L, page.getLongExtra("userId", 0));
        assertEquals("断桥", page.getStringExtra("title"));
    }

    @Test
    public void withoutTheServerShowsTheEmptyViewThatRetries() {
        server.server().stop();
        TourTimeActivity a = open();
        AppServer.await(() -> a.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("网络哥也去旅行了", ((TextView) a.findViewById(R.id.tv_empty_text)).getText().toString());
        ShadowToast.reset();
        a.findViewById(R.id.tv_refresh).performClick();
        // The refresh hides the empty view at once, before the request ends.
        assertEquals(View.GONE, a.emptyView.getVisibility());
        // With the server still down, the retry fails the same way and the empty view returns.
        AppServer.await(() -> a.emptyView.getVisibility() == View.VISIBLE);
    }
}
