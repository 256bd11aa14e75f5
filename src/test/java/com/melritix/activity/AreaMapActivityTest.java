/*
 * Tests AreaMapActivity opened with areaName, areaID and an optional type, against AppServer. open
 * builds and focuses the activity, and openLoaded also waits until the map image is drawn and four
 * guide markers exist, which every later check relies on. The tests read the activity's visible
 * fields (mapView, marker lists, searchEdit, popLayout) directly, and the private route and
 * comfort layers by reflection. The cases cover loading and caching, marker layers and routes,
 * drawer search and the spot popup, the audio download, the position from LocationService, and the
 * offline retry followed by a cached reopen.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.application.MyApplication;
import com.melritix.model.MyDownload;
import com.melritix.service.LocationService;
import com.melritix.service.PlayMusicService;
import com.melritix.testing.AppServer;
import com.melritix.util.DownloadDao;
import com.melritix.util.StorageUtil;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/** The guide map, as ScenicDetailActivity opens it (areaName, areaID and, from a service panel, type). */
@RunWith(RobolectricTestRunner.class)
public class AreaMapActivityTest {

    @Rule
    public AppServer server = new AppServer();

    /**
     * areaID is put as a long; type is added only when it is given, so a null type leaves the
     * extra absent rather than present with null.
     */
    private static AreaMapActivity open(long areaId, String areaName, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaMapActivity.class);
        intent.putExtra("areaName", areaName);
        intent.putExtra("areaID", areaId);
        if (type != null) {
            intent.putExtra("type", type);
        }
        // setup runs create, start and resume, and the window focus change is delivered after
        // them.
        final AreaMapActivity map = Robolectric.buildActivity(AreaMapActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        return map;
    }

    private static AreaMapActivity openLoaded(long areaId, String areaName, String type) {
        final AreaMapActivity map = open(areaId, areaName, type);
        // openLoaded is used only with areas 1 and 2, whose data has four spots each.
        AppServer.await(() -> map.mapView.getDrawable() != null && map.guideMarkers.size() == 4);
        return map;
    }

    /**
     * Idles after the click, so the work the click posted has run before the next assertion.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visible(List<ImageView> markers) {
        int n = 0;
        for (ImageView marker : markers) {
            n += marker.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    private static String text(AreaMapActivity map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsTheMapWithSpotMarkersAndCachesIt() {
        // The static orderId is reset, so a value left by another test in the same JVM cannot
        // carry over.
        MyApplication.orderId = null;
        AreaMapActivity map = openLoaded(1L, "故宫博物院", null);
        // The server's store counts the area reports; exactly one is expected for this single
        // opening.
        AppServer.await(() -> server.server().store().reports("area") == 1);

        assertEquals("故宫博物院", text(map, R.id.home_top_title));
        assertEquals(4, visible(map.guideMarkers));
        for (ImageView marker : map.guideMarkers) {
            // 标记在地图上（锚点是标记底边中点）
            int x = (marker.getLeft() + marker.getRight()) / 2;
            // x is the bottom-centre point of the marker; both x and the marker's bottom edge must
            // lie within the map view's bounds.
            assertTrue(x >= map.mapView.getLeft() && x <= map.mapView.getRight());
            assertTrue(marker.getBottom() >= map.mapView.getTop() && marker.getBottom() <= map.mapView.getBottom());
        }
        assertEquals(4, ((ListView) map.findViewById(R.id.areamap_list)).getAdapter().getCount());
        // The map image and the area JSON are stored under the resource directory by area id; the
        // last test relies on this to reopen an area offline.
        assertTrue(new File(StorageUtil.getDirResource(), "map/1.lvjpg").exists());
        assertTrue(new File(StorageUtil.getDirResource(), "data/1.json").exists());
    }

    @Test
    public void layersRoutesDayByDayAndComfort() {
        final AreaMapActivity map = openLoaded(1L, "故宫博物院", "toilet");
        // 从服务面板进入厕所模式：只显示厕所
        AppServer.await(() -> visible(map.wcMarkers) == 1);
        // While a layer is shown, the guide markers are hidden and the layer-group panel is
        // visible.
        assertEquals(0, visible(map.guideMarkers));
        assertEquals(View.VISIBLE, map.findViewById(R.id.areamap_group).getVisibility());

        // Tapping the washroom button again turns that layer off and brings back the four guide
        // markers.
        click(map.findViewById(R.id.areamap_wc));
        assertEquals(4, visible(map.guideMarkers));
        assertEquals(0, visible(map.wcMarkers));

        // Only one layer shows at a time: switching to parking hides the two shop markers.
        click(map.findViewById(R.id.areamap_shop));
        assertEquals(2, visible(map.shopMarkers));
        click(map.findViewById(R.id.areamap_p));
        assertEquals(1, visible(map.parkMarkers));
        assertEquals(0, visible(map.shopMarkers));

        // The first route has no previous button (INVISIBLE keeps its space); its four spots get
        // route markers, which arrive asynchronously.
        click(map.findViewById(R.id.areamap_route));
        assertEquals(View.VISIBLE, map.findViewById(R.id.areamap_routes).getVisibility());
        assertEquals("中轴线游览", text(map, R.id.areamap_route_name));
        assertEquals("4个景点", text(map, R.id.areamap_route_spot));
        assertTrue(text(map, R.id.areamap_route_time).startsWith("步行"));
        assertEquals(View.INVISIBLE, map.findViewById(R.id.areamap_front).getVisibility());
        AppServer.await(() -> visible(markers(map, "recommendMarkers")) == 4);
        // next moves to the second and last route, so next hides, front shows, and the markers
        // drop to that route's two spots.
        click(map.findViewById(R.id.areamap_next));
        assertEquals("精华半日游", text(map, R.id.areamap_route_name));
        assertEquals(View.INVISIBLE, map.findViewById(R.id.areamap_next).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.areamap_front).getVisibility());
        assertEquals(2, visible(markers(map, "recommendMarkers")));
        // A second tap on the route button hides the panel with GONE.
        click(map.findViewById(R.id.areamap_route));
        assertEquals(View.GONE, map.findViewById(R.id.areamap_routes).getVisibility());

        // Comfort markers load asynchronously for all four spots.
        click(map.findViewById(R.id.areamap_comfortable_iv));
        AppServer.await(() -> visible(markers(map, "comfortMarkers")) == 4);
    }

    @Test
    public void aSearchInTheDrawerDoesNotThinTheRouteMarkers() {
        final AreaMapActivity map = openLoaded(1L, "故宫博物院", null);
        // The drawer filter is set before the routes are opened; the route must still mark all
        // four of its spots.
        map.searchEdit.setText("太和");
        shadowOf(Looper.getMainLooper()).idle();

        // 路线上的景点都标出来，不只是搜索筛出的那一个
        click(map.findViewById(R.id.areamap_route));
        AppServer.await(() -> !markers(map, "recommendMarkers").isEmpty());
        assertEquals(4, visible(markers(map, "recommendMarkers")));
    }

    /** The markers of a layer the activity keeps private (route, comfort). */
    private static List<ImageView> markers(AreaMapActivity map, String layer) {
        // ReflectionHelpers reads the private field by name, so a wrong name fails when the test
        // runs, not when it compiles.
        return ReflectionHelpers.getField(map, layer);
    }

    @Test
    public void searchesSpotsInTheDrawerAndPlaysASpotFromItsPopup() {
        final AreaMapActivity map = openLoaded(1L, "故宫博物院", null);
        ListView list = (ListView) map.findViewById(R.id.areamap_list);

        // Filtering on 太和 leaves one list row, and clicking it opens the popup for 太和殿.
        map.searchEdit.setText("太和");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, map.popLayout.getVisibility());
        assertEquals("太和殿", text(map, R.id.areamap_pop_name));

        // Clicking the first guide marker switches the popup to 午门, replacing the spot chosen from
        // the list.
        click(map.guideMarkers.get(0));
        assertEquals("午门", text(map, R.id.areamap_pop_name));
        // The play icon toggles: the first tap starts PlayMusicService with action play and the
        // spot's audio URL and name, and the second tap sends pause to the same service.
        click(map.popPlayIcon);
        Intent play = shadowOf(map).getNextStartedService();
        assertEquals(PlayMusicService.class.getName(), play.getComponent().getClassName());
        assertEquals("play", play.getStringExtra("action"));
        assertEquals("http://cdn.example/tone_1.wav", play.getStringExtra("mp3Url"));
        assertEquals("午门", play.getStringExtra("playName"));
        click(map.popPlayIcon);
        assertEquals("pause", shadowOf(map).getNextStartedService().getStringExtra("action"));

        click(map.findViewById(R.id.areamap_pop_details));
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(ScenicSpotsDetailActivity.class.getName(), details.getComponent().getClassName());
        // 11 is the id the server data gives the spot shown in the popup.
        assertEquals(11L, details.getLongExtra("spotId", 0));
    }

    @Test
    public void downloadsTheAudioPackageThenListsIt() {
        final AreaMapActivity map = openLoaded(1L, "故宫博物院", null);

        // With no package downloaded, the list button first offers the download in a dialog;
        // afterwards the same button opens MyDownLoadActivity.
        click(map.findViewById(R.id.home_top_list));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString().startsWith("此音频有"));
        click(dialog.findViewById(R.id.dialog_confrim));
        // The download counts as complete once DownloadDao holds a record for area id 1.
        AppServer.await(() -> DownloadDao.queryMyDownload("1") != null);

        MyDownload download = DownloadDao.queryMyDownload("1");
        assertEquals("故宫博物院", download.getAreaName());
        // Both audio files are in the resource mp3 directory, and the second one is also under the
        // record's own path.
        assertTrue(new File(StorageUtil.getDirResource(), "mp3/tone_1.wav").exists());
        assertTrue(new File(StorageUtil.getDirResource(), "mp3/tone_2.wav").exists());
        assertTrue(new File(download.getPath(), "tone_2.wav").exists());

        click(map.findViewById(R.id.home_top_list));
        assertEquals(MyDownLoadActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsMyPositionFromTheLocationService() {
        final AreaMapActivity map = openLoaded(1L, "故宫博物院", null);
        // Fine location is granted and GPS is enabled before LocationService is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadowManager = shadowOf(manager);
        shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(LocationService.class).create();

        // 站在太和殿：每次定位交给定位服务，直到地图上出现我的位置
        final View me = map.findViewById(R.id.areamap_myposition);
        // The loop runs for at most 10 seconds of wall-clock time. Each round advances the looper
        // clock by the 5-second interval, posts a fresh fix and lets pending work run, and the
        // loop stops as soon as the position marker shows.
        long end = System.currentTimeMillis() + 10000;
        while (me.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            // 定位间隔是5秒
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(39.9152);
            here.setLongitude(116.3972);
            here.setTime(System.currentTimeMillis());
            // Each fix gets a new wall time and a new elapsed-realtime stamp.
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowManager.simulateLocation(here);
            AppServer.await(() -> true);
        }
        assertEquals(View.VISIBLE, me.getVisibility());
        // The position view's centre must be within 2 px of the second guide marker's anchor,
        // which is its bottom centre.
        int[] spot = { (map.guideMarkers.get(1).getLeft() + map.guideMarkers.get(1).getRight()) / 2,
                map.guideMarkers.get(1).getBottom() };
        int[] pos = { (me.getLeft() + me.getRight()) / 2, (me.getTop() + me.getBottom()) / 2 };
        assertTrue(Math.abs(spot[0] - pos[0]) <= 2 && Math.abs(spot[1] - pos[1]) <= 2);
    }

    @Test
    public void noNetworkShowsRetryAndACachedMapOpensOffline() {
        // Setting the proxy port property to 1 makes the activity's requests fail; the previous
        // value is saved and restored later.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        // Area 2 has no cached data yet, so the empty view with its retry button appears.
        final AreaMapActivity map = open(2L, "颐和园", null);
        AppServer.await(() -> map.emptyView.getVisibility() == View.VISIBLE);
        // 没有地图数据时点播放按钮：什么也不发生
        click(map.spotPlayButton);
        assertEquals(View.VISIBLE, map.emptyView.getVisibility());

        // With the port restored, tapping refresh loads the map and hides the empty view.
        System.setProperty("http.proxyPort", port);
        click(map.emptyView.findViewById(R.id.tv_refresh));
        AppServer.await(() -> map.mapView.getDrawable() != null && map.guideMarkers.size() == 4);
        assertEquals(View.GONE, map.emptyView.getVisibility());

        // With the network cut again, a new activity for area 2 must load from the files the
        // refresh cached, and currentSpot is set from them.
        System.setProperty("http.proxyPort", "1");
        final AreaMapActivity offline = open(2L, "颐和园", null);
        AppServer.await(() -> offline.mapView.getDrawable() != null && offline.guideMarkers.size() == 4);
        assertEquals(View.GONE, offline.emptyView.getVisibility());
        assertNotNull(offline.currentSpot);
        System.setProperty("http.proxyPort", port);
    }
}
