/*
 * Tests UserHomePageActivity for user 2. It loads the user's name and gender icon, the places they
 * went into a HorizontalListView with a "more" link, and their trips into listAdapter inside a
 * pull-to-refresh list. Loading needs an active network; without one, empty_view replaces ll_data
 * until the refresh button is tapped with a network back.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.view.HorizontalListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Another user's page, opened with the user's id. */
@RunWith(RobolectricTestRunner.class)
public class UserHomePageActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void showsTheUser() {
        UserHomePageActivity a = start(2L);
        TextView name = a.findViewById(R.id.mine_userName);
        // The name fills after the response, so the await waits on the text itself.
        AppServer.await(() -> "云游客".equals(name.getText().toString()));
        ImageView gender = a.findViewById(R.id.mine_userGender);
        // The gender icon is checked by the resource it was made from; this user gets icon_female.
        assertEquals(R.drawable.icon_female, shadowOf(gender.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showsThePlacesTheyWentAndOpensAllOfThem() {
        UserHomePageActivity a = start(2L);
        HorizontalListView places = a.findViewById(R.id.mine_horizontalListView);
        // The adapter is set only once data arrives, so the null check must come before getCount.
        AppServer.await(() -> places.getAdapter() != null && places.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.mine_theyhasgone_panel).getVisibility());
        // The "more" link opens the full list for another user, with type "otherPeople" and the
        // same userId; -1 is the default so a missing extra would fail.
        a.findViewById(R.id.mine_roadTaken_more).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AllGoByRoadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("otherPeople", next.getStringExtra("type"));
        assertEquals(2L, next.getLongExtra("userId", -1));
    }

    @Test
    public void listsTheirTripsPageByPage() {
        UserHomePageActivity a = start(2L);
        AppServer.await(() -> a.listAdapter.getCount() == 2);
        // The list view wraps listAdapter in a HeaderViewListAdapter because of its header, so the
        // wrapped adapter is compared, not the outer one.
        assertEquals(a.listAdapter, ((android.widget.HeaderViewListAdapter) a.pullListView.getRefreshableView()
                .getAdapter()).getWrappedAdapter());
        a.pullListView.setRefreshing();     // 上拉加载下一页
        // The next page is empty: a toast says so and the count stays at 2.
        AppServer.await(() -> "没有更多城市".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, a.listAdapter.getCount());
    }

    @Test
    public void withoutNetworkShowsRetryThatLoads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later in the test.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        UserHomePageActivity a = start(2L);
        // The offline check happens during setup, so no await is needed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_data).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(connected);
        a.findViewById(R.id.tv_refresh).performClick();
        // The refresh hides the empty view at once, and then the trips load.
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        AppServer.await(() -> a.listAdapter.getCount() == 2);
    }

    private static UserHomePageActivity start(long userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class);
        intent.putExtra("userId", userId);
        return Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
    }
}
