/*
 * Tests AllGoByRoadActivity in the two modes chosen by the type extra: mine, which needs a login
 * token in prefs, and otherPeople, which takes a userId. Each test builds the activity from an
 * explicit intent, waits until the async load sets the grid's adapter, and then compares the title
 * and the LatestArea names in order. A token the server does not accept must produce the
 * expired-login toast.
 */
package com.melritix.activity;

import static com.melritix.activity.Accounts.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.util.PrefsUtil;
import com.sdk.api.client.core.bean.area.scenic.LatestArea;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** All places a user has been: mine (MineFragment) or another user's (UserHomePageActivity). */
@RunWith(RobolectricTestRunner.class)
public class AllGoByRoadActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void listsMyPlaces() throws Exception {
        // Stores the seed user's token first, so the mine request is sent as that user.
        Accounts.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllGoByRoadActivity.class);
        intent.putExtra("type", "mine");
        AllGoByRoadActivity a = Robolectric.buildActivity(AllGoByRoadActivity.class, intent).setup().get();
        assertEquals("我去过的地方", text(a, R.id.home_top_title));
        GridView grid = a.findViewById(R.id.allGoByRoad_grid);
        AppServer.await(() -> grid.getAdapter() != null);
        assertEquals(List.of("故宫博物院", "大雁塔"), names(grid.getAdapter()));
    }

    @Test
    public void listsAnotherUsersPlaces() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllGoByRoadActivity.class);
        intent.putExtra("type", "otherPeople");
        // Put as a long, 2L; Android's typed extras return the default if the activity reads it as
        // another type.
        intent.putExtra("userId", 2L);
        AllGoByRoadActivity a = Robolectric.buildActivity(AllGoByRoadActivity.class, intent).setup().get();
        assertEquals("TA去过的地方", text(a, R.id.home_top_title));
        GridView grid = a.findViewById(R.id.allGoByRoad_grid);
        AppServer.await(() -> grid.getAdapter() != null);
        assertEquals(List.of("西湖", "颐和园"), names(grid.getAdapter()));
        // With places present, the empty view stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.allGoByRoad_empty).getVisibility());
    }

    @Test
    public void showsAnExpiredLogin() {
        // No login is made in this test, so expired is the only token the request carries.
        PrefsUtil.putString("token", "expired");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllGoByRoadActivity.class);
        intent.putExtra("type", "mine");
        Robolectric.buildActivity(AllGoByRoadActivity.class, intent).setup();
        AppServer.await(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Names are read in adapter order, so the assertions also fix the order the server returns.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((LatestArea) adapter.getItem(i)).getSname());
        }
        return names;
    }
}
