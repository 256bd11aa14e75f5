/*
 * Checks the city picker's result. start() passes 北京市 as the current city, and the list loads from
 * the AppServer test server. Choosing a row sets the result intent with cityName and cityId;
 * choosing the current-city area sets the name only. A second test checks the no-network toast.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The older city picker, as the older scenic tab (Lvjing_Fragment) starts it for a result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityListActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void returnsTheChosenOrTheCurrentCity() throws Exception {
        CityListActivity a = start();
        ListView list = a.findViewById(R.id.city_list);
        // The list fills only when the reply arrives, so the count is awaited before any row is
        // clicked.
        AppServer.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("北京市", ((TextView) a.findViewById(R.id.citylist_location_city)).getText().toString());
        Screens.save(a, "city-list");
        // Row 1 is 杭州 with id 179, and it is returned with RESULT_OK.
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("杭州", shadowOf(a).getResultIntent().getStringExtra("cityName"));
        assertEquals(179L, shadowOf(a).getResultIntent().getLongExtra("cityId", 0));

        CityListActivity again = start();
        // Tapping the current-city area returns the name passed in as currentCity, not a list row.
        again.findViewById(R.id.city_layout).performClick();
        assertEquals("北京市", shadowOf(again).getResultIntent().getStringExtra("cityName"));
    }

    @Test
    public void tellsOfNoNetwork() throws Exception {
        // The server is stopped before start, so the very first request fails.
        server.server().stop();
        start();
        AppServer.await(() -> "请检查网络设置，加载数据失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static CityListActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class);
        intent.putExtra("currentCity", "北京市");
        return Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
    }
}
