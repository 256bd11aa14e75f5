/*
 * Opens the route map with a fixed destination and an origin taken from stored GPS preferences.
 * Each test then checks the walking, transit and driving tabs against the AppServer rule's
 * replies, or the toast shown when that server is down. Routes arrive asynchronously, so a test
 * clicks a tab and polls with AppServer.await until has finds a drawn marker with a usable bitmap.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;
import com.melritix.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The way to an area, as the area's overview (ScenicSummaryActivity) opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteGDMapActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void drawsTheWalkingBusAndDrivingRoutes() throws Exception {
        // The origin goes into preferences as strings before start. The destination travels
        // separately, as the double extras that start puts on the intent.
        PrefsUtil.putString("gpsLatitude", "39.9042");
        PrefsUtil.putString("gpsLongitude", "116.4074");
        RouteGDMapActivity a = start();
        AMap map = ((MapView) a.findViewById(R.id.mapview)).getMap();
        for (int tab : new int[] { R.id.tv_walking, R.id.tv_transit, R.id.tv_driving }) {
            a.findViewById(tab).performClick();
            assertTrue(a.findViewById(tab).isSelected());
            // Waits on the end marker because the route loads after the click. Once the end marker
            // is there, the start marker is checked without waiting.
            AppServer.await(() -> has(map, "终点"));
            assertTrue(has(map, "起点"));
            if (tab == R.id.tv_walking) {
                Screens.save(a, "route-walking");
            }
            // Clearing the map removes this mode's markers, so the next tab's await can only pass
            // on markers from its own route.
            map.clear();
        }
    }

    @Test
    public void showsTheNetworkError() throws Exception {
        RouteGDMapActivity a = start();
        // The server is stopped after start, so the activity is already open and only the request
        // made by the driving click fails.
        server.server().stop();
        a.findViewById(R.id.tv_driving).performClick();
        AppServer.await(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean has(AMap map, String title) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m.getIcons() != null && m.getIcons().get(0).getBitmap() != null; // 有图才看得见
            }
        }
        return false;
    }

    private static RouteGDMapActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteGDMapActivity.class);
        intent.putExtra("latitude", 39.9163);
        intent.putExtra("longitude", 116.3972);
        intent.putExtra("name", "故宫博物院");
        // setup() runs create, start and resume, so the activity's first loading work has already
        // begun when the caller receives it.
        return Robolectric.buildActivity(RouteGDMapActivity.class, intent).setup().get();
    }
}
