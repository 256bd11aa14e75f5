/*
 * Hosts the map tab in HomeActivity, switches to it with the bottom bar, and checks its markers,
 * info windows, location prompt and search against AppServer. deviceAtThePalaceMuseum() must run
 * before open() for the fragment to find a position; without it the tab shows the location dialog
 * instead. names() and marker() read the fragment's own scenicSpots list and map markers, so they
 * work only after open() has stored the fragment in tab.
 */
package com.melritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.melritix.R;
import com.melritix.activity.HomeActivity;
import com.melritix.activity.ScenicDetailActivity;
import com.melritix.activity.SelectCityActivity;
import com.melritix.service.PlayMusicService;
import com.melritix.testing.AppServer;
import com.sdk.api.client.core.bean.area.scenic.ScenicSpot;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map tab, as HomeActivity hosts it (tab 2, the city's id and name). */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @Rule
    public AppServer server = new AppServer();

    private ActivityController<HomeActivity> controller;
    private MapFragment tab;

    private HomeActivity open() {
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.bottom_map).performClick();
        // Idling the main looper lets the tab switch from the click take effect, so
        // findFragmentByTag can find the fragment under the tag "map".
        shadowOf(Looper.getMainLooper()).idle();
        tab = (MapFragment) home.getSupportFragmentManager().findFragmentByTag("map");
        return home;
    }

    @After
    public void close() {
        controller.destroy();
    }

    private static void deviceAtThePalaceMuseum() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants fine location, enables GPS and posts one fix, timestamped now, that the location
        // manager then reports.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9163);
        location.setLongitude(116.3972);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    private String names() {
        StringBuilder b = new StringBuilder();
        for (ScenicSpot spot : tab.scenicSpots) {
            // Joins names with commas in list order, for example "故宫博物院,颐和园". The length check
            // keeps a comma from leading.
            b.append(b.length() == 0 ? "" : ",").append(spot.getSname());
        }
        return b.toString();
    }

    private Marker marker(String title) {
        for (Marker m : tab.aMap.getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        // Returns null when no marker on screen has that title.
        return null;
    }

    @Test
    public void marksTheCityAreasWithWindowsThatPlayAndOpenThemAndFollowsCityChanges() {
        deviceAtThePalaceMuseum();
        final HomeActivity home = open();
        // The areas load asynchronously. Waiting on the exact joined string also checks their
        // order.
        AppServer.await(() -> "故宫博物院,颐和园".equals(names()));
        Marker palace = marker("故宫博物院");
        assertNotNull(palace);
        View window = tab.getInfoWindow(palace);
        assertEquals("故宫博物院", ((TextView) window.findViewById(R.id.mapFragment_scenicTitle)).getText().toString());
        window.findViewById(R.id.ct_map_infowindow_play).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may be started first, so started services are popped until the music
        // service appears.
        while (!PlayMusicService.class.getName().equals(play.getComponent().getClassName())) {
            play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals("play", play.getStringExtra("action"));
        assertEquals("http://cdn.example/tone_1.wav", play.getStringExtra("mp3Url"));
        window.findViewById(R.id.mapFragment_scenicImage).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ScenicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, detail.getLongExtra("areaId", 0));
        // With a position available, no location dialog is showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        tab.getView().findViewById(R.id.home_top_left_contain).performClick();
        Intent select = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SelectCityActivity.class.getName(), select.getComponent().getClassName());
        // The city picker is answered by hand with RESULT_OK and a long cityId. The tab then
        // reloads that city's areas and updates its title.
        shadowOf(home).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra("cityId", 179L).putExtra("cityName", "杭州"));
        AppServer.await(() -> "西湖,灵隐寺".equals(names()));
        assertEquals("杭州", ((TextView) tab.getView().findViewById(R.id.home_top_left_tv)).getText().toString());
    }

    @Test
    public void withoutAPositionItAsksToTurnLocationOn() {
        final HomeActivity home = open();
        // Without permission or a fix, the tab shows a dialog whose text is the location_notice
        // string. Its confirm button opens the system location settings.
        AppServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.location_notice),
                ((TextView) notice.findViewById(R.id.dialog_content)).getText().toString());
        notice.findViewById(R.id.dialog_confrim).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(tab.showLocationNotice);
    }

    @Test
    public void searchesTheCityForADestination() {
        deviceAtThePalaceMuseum();
        final HomeActivity home = open();
        EditText search = tab.searchEditText;
        search.setText("长城");
        // Sends the search action straight to the EditText, as the keyboard would. The server has
        // no match, so the tab toasts its no-results message and shows the cancel view.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppServer.await(() -> "对不起，没有搜索到相关数据！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, tab.searchCancelView.getVisibility());
    }
}
