/*
 * Hosts ScenicDetailFragment in FragmentHost with an area id and name, and checks how it handles
 * the area detail that AppServer serves. The first test checks the drawn texts, the guide routes
 * and the intents opened from the guide map and from a related area. The other tests check the
 * no-network toast, empty or malformed detail data closing the dialog with nothing drawn, and a
 * host destroyed before a failed reply showing no toast.
 */
package com.melritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.activity.AreaMapActivity;
import com.melritix.activity.ScenicDetailActivity;
import com.melritix.testing.AppServer;
import com.melritix.testing.FragmentHost;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The fragment twin of the scenic area page. Nothing in the app hosts it, so it is hosted here in the
 * bare test host with the arguments it reads (cityId, used as the area id, and cityName).
 */
@RunWith(RobolectricTestRunner.class)
public class ScenicDetailFragmentTest {

    @Rule
    public AppServer server = new AppServer();

    private FragmentActivity host(long areaId, String name) {
        return hosted(areaId, name).get();
    }

    /** the host as a controller (to leave it) */
    private ActivityController<FragmentHost> hosted(long areaId, String name) {
        // host() takes the activity from this controller; the leaving test keeps the controller
        // itself to destroy the host.
        ScenicDetailFragment fragment = new ScenicDetailFragment();
        Bundle args = new Bundle();
        args.putLong("cityId", areaId);
        args.putString("cityName", name);
        fragment.setArguments(args);
        return FragmentHost.controller(fragment);
    }

    private static String text(FragmentActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAreaAndOpensItsGuideMapAndRelatedAreas() {
        final FragmentActivity host = host(2L, "颐和园");
        // The detail loads asynchronously; the first spot name being filled marks the page as
        // drawn.
        AppServer.await(() -> text(host, R.id.scenic_detail_spottxt1).length() > 0);

        assertEquals("颐和园", text(host, R.id.home_top_title));
        assertEquals("颐和园", text(host, R.id.scenic_detail_content1));
        assertEquals("长廊", text(host, R.id.scenic_detail_spottxt1));
        assertEquals("停车场", text(host, R.id.scenic_detail_txt1));
        ViewGroup routes = (ViewGroup) host.findViewById(R.id.scenic_detail_guide_contet);
        // Area 2 has exactly one guide route in the server's data.
        assertEquals(1, routes.getChildCount());

        host.findViewById(R.id.scenic_detail_guide).performClick();
        Intent map = shadowOf(host).getNextStartedActivity();
        assertEquals(AreaMapActivity.class.getName(), map.getComponent().getClassName());
        // The map gets the same area id, under the extra areaID.
        assertEquals(2L, map.getLongExtra("areaID", 0));

        ((ViewGroup) host.findViewById(R.id.scenic_detail_scenic_contet)).getChildAt(0).performClick();
        Intent related = shadowOf(host).getNextStartedActivity();
        assertEquals(ScenicDetailActivity.class.getName(), related.getComponent().getClassName());
        // The first related area is area 1, passed under areaId, a different key from the map's
        // areaID.
        assertEquals(1L, related.getLongExtra("areaId", 0));
    }

    @Test
    public void noNetworkShowsAToast() {
        System.setProperty("http.proxyPort", "1");
        final FragmentActivity host = host(1L, "故宫博物院");
        // The failure shows up as the no_network toast and leaves the spot field empty.
        AppServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(host, R.id.scenic_detail_spottxt1));
    }

    @Test
    public void anEmptyOrMalformedDetailClosesTheDialogAndDrawsNothing() {
        // An empty string and text that is not a detail are both served inside a reply with code
        // 200.
        for (final String data : new String[] { "", "not a detail" }) {
            server.server().route("api.sdk.example/getAreaDetail", req -> req.json(Map.of("code", 200, "data", data)));
            final FragmentActivity host = host(2L, "颐和园");
            // The wait ends once the latest dialog is no longer showing.
            AppServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("", text(host, R.id.scenic_detail_spottxt1));
        }
    }

    @Test
    public void leavingBeforeTheDetailFailsStopsItsRequest() throws Exception {
        final CountDownLatch left = new CountDownLatch(1);
        // The detail request is held until the host is destroyed, then answered with 500.
        server.server().route("api.sdk.example/getAreaDetail", req -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                // Rethrown as IOException, the checked exception the route handler may throw.
                throw new IOException(e);
            }
            req.send(500, "text/plain", new byte[0]);
        });
        // The host goes through pause, stop and destroy while the request is still held.
        hosted(2L, "颐和园").pause().stop().destroy();
        left.countDown();
        final long until = System.currentTimeMillis() + 1500;
        // 1.5 s gives the failed reply time to arrive; no toast may follow it.
        AppServer.await(() -> System.currentTimeMillis() > until);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
