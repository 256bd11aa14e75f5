/*
 * Exercises ScenicSpotsDetailActivity: its content, paged child spots, intro audio, child-spot map
 * popup, links and error views. open builds the page from either a long spotId, which also
 * supplies spotName as the map popup does, or a bare string extra such as spotCode. openLoaded
 * waits until child-spot rows exist before it returns. Audio is checked through the
 * PlayMusicService intents the page starts, plus a service built from one of those intents over
 * ShadowMediaPlayer. Several tests read the activity's fields guideMarkers and popupLayout
 * directly.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.ertanhydro.zxing.CaptureActivity;
import com.melritix.service.PlayMusicService;
import com.melritix.testing.AppServer;
import com.melritix.util.StorageUtil;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A spot's detail page, as the guide map's popup opens it (spotId, spotName). */
@RunWith(RobolectricTestRunner.class)
public class ScenicSpotsDetailActivityTest {

    @Rule
    public AppServer server = new AppServer();

    /**
     * Only a Long value also adds spotName, so the title is supplied only in that case. Any other
     * value type must be a String, or the cast throws.
     */
    private static ScenicSpotsDetailActivity open(String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenicSpotsDetailActivity.class);
        if (value instanceof Long) {
            intent.putExtra(extra, (Long) value);
            intent.putExtra("spotName", "太和殿");
        } else {
            intent.putExtra(extra, (String) value);
        }
        return Robolectric.buildActivity(ScenicSpotsDetailActivity.class, intent).setup().get();
    }

    /**
     * The presence of child-spot rows is the sign that the spot's data has loaded, because those
     * rows are filled from the response.
     */
    private static ScenicSpotsDetailActivity openLoaded() {
        final ScenicSpotsDetailActivity spot = open("spotId", 12L);
        AppServer.await(() -> rows(spot, R.id.childSpot_data) > 0);
        return spot;
    }

    private static int rows(ScenicSpotsDetailActivity spot, int id) {
        return ((LinearLayout) spot.findViewById(id)).getChildCount();
    }

    /**
     * Child spots, routes and recommended spots all use rows with the recomment_route_item_title
     * id, so one helper reads the title of any of them.
     */
    private static String rowTitle(ScenicSpotsDetailActivity spot, int id, int row) {
        View view = ((LinearLayout) spot.findViewById(id)).getChildAt(row);
        return ((TextView) view.findViewById(R.id.recomment_route_item_title)).getText().toString();
    }

    private static String text(ScenicSpotsDetailActivity spot, int id) {
        return ((TextView) spot.findViewById(id)).getText().toString();
    }

    /**
     * Unlike the other page's helper, this returns nothing. Callers take started intents from the
     * activity's shadow afterwards.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSpotItsChildSpotsRoutesAndRecommendedSpots() {
        ScenicSpotsDetailActivity spot = openLoaded();

        assertEquals("太和殿", text(spot, R.id.home_top_title));
        assertEquals("俗称金銮殿，举行大典的地方。", text(spot, R.id.spotsDetail_spotIntroduction));
        assertEquals(1, rows(spot, R.id.spotDocument_data));
        // 子景点三个一页，“更多”再加下一页，加完就不再显示
        assertEquals(3, rows(spot, R.id.childSpot_data));
        assertEquals("龙椅", rowTitle(spot, R.id.childSpot_data, 0));
        // Child spots come three to a page: "More" adds the next page (3 → 5). Since 5 is the
        // whole list, the button is then hidden.
        click(spot.findViewById(R.id.spotsDetail_childSpotMore));
        assertEquals(5, rows(spot, R.id.childSpot_data));
        assertEquals("铜鹤", rowTitle(spot, R.id.childSpot_data, 4));
        assertEquals(View.GONE, spot.findViewById(R.id.spotsDetail_childSpotMore).getVisibility());
        // 经过太和殿的两条路线，景区里另外两个推荐景点
        assertEquals(2, rows(spot, R.id.romaunt_data));
        assertEquals("中轴线游览", rowTitle(spot, R.id.romaunt_data, 0));
        assertEquals(2, rows(spot, R.id.recommendSpot_data));
        assertEquals("午门", rowTitle(spot, R.id.recommendSpot_data, 0));
    }

    @Test
    public void playsAndPausesTheIntroAudio() {
        ScenicSpotsDetailActivity spot = openLoaded();
        ShadowActivity shadow = shadowOf(spot);

        // The first tap starts the service with action "play" and swaps the button image to the
        // pause drawable.
        click(spot.findViewById(R.id.spotsDetail_player));
        Intent play = shadow.getNextStartedService();
        assertEquals(PlayMusicService.class.getName(), play.getComponent().getClassName());
        assertEquals("play", play.getStringExtra("action"));
        assertEquals("http://images.spots.example/tone_2.wav", play.getStringExtra("mp3Url"));
        assertEquals("太和殿", play.getStringExtra("playName"));
        assertEquals(R.drawable.player_btn_pause,
                shadowOf(((ImageView) spot.findViewById(R.id.spotsDetail_player)).getDrawable()).getCreatedFromResId());
        // 播放器开始播放后，讲解的时长显示出来
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("mp3Url")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<PlayMusicService> player = Robolectric.buildService(PlayMusicService.class, play)
                .create().startCommand(0, 1);
        AppServer.await(() -> text(spot, R.id.spotsDetail_playDuration).length() > 0);
        // The page shows the duration only after the service has started playing, so the test
        // waits for non-empty text before comparing the exact string.
        assertEquals("01分01秒", text(spot, R.id.spotsDetail_playDuration));

        // Clearing leaves only the intent from the second tap in the queue, and that intent must
        // carry action "pause".
        shadow.clearStartedServices();
        click(spot.findViewById(R.id.spotsDetail_player));
        assertEquals("pause", shadow.getNextStartedService().getStringExtra("action"));
        player.destroy();
    }

    @Test
    public void childSpotMapPopupPlaysAndOpensTheChildSpot() {
        final ScenicSpotsDetailActivity spot = openLoaded();
        // Opening the map swaps views: the map container is shown and the child-spot list is
        // hidden.
        click(spot.findViewById(R.id.spotsDetail_childSpotMap_img));
        assertEquals(View.VISIBLE, spot.findViewById(R.id.spotsDetail_map_contain).getVisibility());
        assertEquals(View.GONE, spot.findViewById(R.id.childSpot_linearLayout).getVisibility());
        // 地图下载进缓存，五个子景点的标记摆到地图上
        AppServer.await(() -> spot.guideMarkers.size() == 5 && spot.guideMarkers.get(0).getImageAlpha() == 255);
        // The downloaded map is cached as spotmap/12.lvjpg under StorageUtil.getDirResource(),
        // named after spot id 12.
        assertTrue(new File(StorageUtil.getDirResource(), "spotmap/12.lvjpg").exists());

        // Marker 1 opens the popup for that child spot. Its play button reuses the audio URL and
        // sends the child's name as playName.
        click(spot.guideMarkers.get(1));
        assertEquals(View.VISIBLE, spot.popupLayout.getVisibility());
        assertEquals("脊兽", text(spot, R.id.spotsDetail_pop_name));
        click(spot.findViewById(R.id.spotsDetail_pop_play));
        Intent play = shadowOf(spot).getNextStartedService();
        assertEquals("http://images.spots.example/tone_2.wav", play.getStringExtra("mp3Url"));
        assertEquals("脊兽", play.getStringExtra("playName"));

        // The child page is built from the captured intent itself, so the extras the popup put
        // there drive its title and introduction.
        click(spot.findViewById(R.id.spotsDetail_pop_details));
        Intent child = shadowOf(spot).getNextStartedActivity();
        assertEquals(ScenicSpotsDetailActivity.class.getName(), child.getComponent().getClassName());
        assertEquals(1202L, child.getLongExtra("spotId", 0));
        // 子景点自己的详情页
        final ScenicSpotsDetailActivity childPage = Robolectric.buildActivity(ScenicSpotsDetailActivity.class, child)
                .setup().get();
        AppServer.await(() -> text(childPage, R.id.spotsDetail_spotIntroduction).length() > 0);
        assertEquals("脊兽", text(childPage, R.id.home_top_title));
        assertEquals("太和殿的脊兽", text(childPage, R.id.spotsDetail_spotIntroduction));
    }

    @Test
    public void linksToObjectsRecommendedSpotsAndTheScanner() {
        ScenicSpotsDetailActivity spot = openLoaded();
        ShadowActivity shadow = shadowOf(spot);

        // The objects link passes this spot's id 12 as a long "spotId".
        click(spot.findViewById(R.id.spotsDetail_romauntMore));
        Intent objects = shadow.getNextStartedActivity();
        assertEquals(SearchRomauntActivity.class.getName(), objects.getComponent().getClassName());
        assertEquals(12L, objects.getLongExtra("spotId", 0));

        // The recommended-spot search gets type "spot" and id 1, not this spot's id 12.
        click(spot.findViewById(R.id.spotDetail_recommendScenicSpot));
        Intent search = shadow.getNextStartedActivity();
        assertEquals(SearchScenicSpotActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("spot", search.getStringExtra("type"));
        assertEquals(1L, search.getLongExtra("id", 0));

        click(spot.findViewById(R.id.home_top_feedback));
        assertEquals(CaptureActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownCodeAndNoNetworkShowTheErrorView() {
        // An unknown spotCode hides the main layout and shows the error view with the load-failure
        // text.
        final ScenicSpotsDetailActivity unknown = open("spotCode", "XX99");
        AppServer.await(() -> unknown.findViewById(R.id.spotDetail_nonet).getVisibility() == View.VISIBLE);
        assertEquals("加载失败，点击重新加载", text(unknown, R.id.tv_empty_text));
        assertEquals(View.GONE, unknown.findViewById(R.id.spotDetail_linearLayout).getVisibility());

        // Stopping the server holds for the rest of the test. The same tv_empty_text then shows
        // the no-network text instead, so the text tells the two failures apart.
        server.server().stop();
        final ScenicSpotsDetailActivity offline = open("spotId", 12L);
        AppServer.await(() -> offline.findViewById(R.id.spotDetail_nonet).getVisibility() == View.VISIBLE);
        assertEquals("网络哥也去旅行了", text(offline, R.id.tv_empty_text));
    }
}
