/*
 * Tests Lvjing_Fragment in FragmentHost against AppServer, with a GPS position stored in prefs
 * before each test. The tests cover the area list and weather loaded for the city, sorting and
 * paging, opening an area and its comments, the header shortcuts, the city-picker round trip, and
 * the empty, offline and early-leave cases. The list sits inside a PullToRefreshListView, so the
 * helpers reach its inner ListView and read ScenicSpotInfo items from it. Loads are asynchronous,
 * so each check first polls with AppServer.await.
 */
package com.melritix.Fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melritix.Activity.AroundActivity;
import com.melritix.Activity.CityListActivity;
import com.melritix.Activity.CommentActivity;
import com.melritix.Activity.PrimaryActivity;
import com.melritix.Activity.SearchActivity;
import com.melritix.Activity.StrategyActivity;
import com.melritix.R;
import com.melritix.application.MyApplication;
import com.melritix.entity.ScenicSpotInfo;
import com.melritix.testing.AppServer;
import com.melritix.testing.FragmentHost;
import com.melritix.testing.Screens;
import com.melritix.util.PrefsUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The older scenic tab, which no screen of the app holds, in a bare host with its city label. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lvjing_FragmentTest {

    @Rule
    public AppServer server = new AppServer();

    @Before
    public void atTheForbiddenCity() {
        // Stored as strings, the way the fragment reads them; the tests then expect 北京市 as the
        // city shown.
        PrefsUtil.putString("gpsLatitude", "39.9163");
        PrefsUtil.putString("gpsLongitude", "116.3972");
    }

    @Test
    public void listsTheCityAreasWithWeatherAndSorts() throws Exception {
        FragmentHost host = FragmentHost.show(new Lvjing_Fragment());
        ListView list = list(host);
        // The adapter count must reach 4 and the weather text must have arrived; positions 2 and 3
        // hold the two areas the test names.
        AppServer.await(() -> list.getAdapter().getCount() == 4 && "晴  28℃/16℃".equals(text(host, R.id.lvjing_weather_content)));
        assertEquals("故宫博物院", name(list, 2));
        assertEquals("颐和园", name(list, 3));
        assertEquals("北京市", text(host, R.id.lvjing_weather_city));
        Screens.save(host, "lvjing-list");

        // Tapping 热门 reloads the list in that order; the count stays 4, and the tab's text turns
        // lvjing_red to mark the chosen sort.
        host.findViewById(R.id.lvjing_nearspot_hot).performClick();
        AppServer.await(() -> list.getAdapter().getCount() == 4);
        assertEquals(host.getResources().getColor(R.color.lvjing_red), ((TextView) host.findViewById(R.id.lvjing_nearspot_hot)).getCurrentTextColor());
        ((PullToRefreshListView) host.findViewById(R.id.lvjing_date_listview)).setRefreshing();
        // setRefreshing on the pull list asks for another page; the server has no more, so the
        // fragment shows a toast instead of adding rows.
        AppServer.await(() -> "没有更多景区！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void opensAnAreaAndItsComments() throws Exception {
        FragmentHost host = FragmentHost.show(new Lvjing_Fragment());
        ListView list = list(host);
        AppServer.await(() -> list.getAdapter().getCount() == 4);
        // performItemClick with position 2 and id 2 opens the area at that position, which has id
        // 10001 in the server data.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent area = shadowOf(host).getNextStartedActivity();
        assertEquals(PrimaryActivity.class.getName(), area.getComponent().getClassName());
        assertEquals("10001", area.getStringExtra("jqid"));
        // 搜索栏的透明只属于它自己：同色的标题栏（景区导览、聊天室……）仍不透明
        assertEquals(255, host.getResources().getDrawable(R.color.area_top_bar, null).getAlpha());

        // The click goes to the row's inner lvjing_scence_contain view rather than the row: a row
        // click opens PrimaryActivity, and this view opens CommentActivity.
        list.getChildAt(3).findViewById(R.id.lvjing_scence_contain).performClick();
        Intent comment = shadowOf(host).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("10002", comment.getStringExtra("jqid"));
        assertEquals("scenicSpot", comment.getStringExtra("itemType"));
        assertEquals("颐和园", comment.getStringExtra("title"));
    }

    @Test
    public void headerOpensSearchListsNearbyAndCityPicker() throws Exception {
        // The controller is kept so the test can pause and resume the host around the picker
        // result, the way the system does when an activity returns.
        ActivityController<FragmentHost> controller = FragmentHost.controller(new Lvjing_Fragment());
        FragmentHost host = controller.get();
        ShadowActivity shadow = shadowOf(host);
        ListView list = list(host);
        AppServer.await(() -> list.getAdapter().getCount() == 4);
        host.findViewById(R.id.lvjing_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.lvjing_travels).performClick();
        Intent travels = shadow.getNextStartedActivity();
        assertEquals(StrategyActivity.class.getName(), travels.getComponent().getClassName());
        assertEquals("travels", travels.getStringExtra("type"));
        // The travels list gets the full name 北京市, while the nearby screen below gets 北京, so the
        // two screens receive different forms of the city.
        assertEquals("北京市", travels.getStringExtra("cityName"));
        host.findViewById(R.id.lvjing_near).performClick();
        Intent near = shadow.getNextStartedActivity();
        assertEquals(AroundActivity.class.getName(), near.getComponent().getClassName());
        assertEquals("北京", near.getStringExtra("cityName"));

        // 选城市：结果回到宿主的城市标签，回到这一页时按新城市重新加载
        host.findViewById(R.id.home_location).performClick();
        // The picker is started for a result, so it appears in the for-result list and not in
        // getNextStartedActivity.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(CityListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("北京市", pick.intent.getStringExtra("currentCity"));
        // Pausing before receiveResult and resuming after it follows the real order: the result
        // arrives while the host is paused, and the reload for the new city comes on resume.
        controller.pause();
        shadow.receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("cityName", "杭州"));
        controller.resume();
        assertEquals("杭州", text(host, R.id.home_location));
        // Either position may hold 西湖, so the two names are joined instead of being checked in
        // order.
        AppServer.await(() -> list.getAdapter().getCount() == 4 && (name(list, 2) + name(list, 3)).contains("西湖"));
        AppServer.await(() -> "小雨  24℃/19℃".equals(text(host, R.id.lvjing_weather_content)));
        Screens.save(host, "lvjing-hangzhou");
    }

    @Test
    public void showsWhenThereAreNoAreasOrNoNetwork() throws Exception {
        // With 上海市 stored as the city, the server returns no areas and the fragment shows the
        // empty toast.
        PrefsUtil.putString("city", "上海市");
        FragmentHost.show(new Lvjing_Fragment());
        AppServer.await(() -> "该地区暂无景区！！！".equals(ShadowToast.getTextOfLatestToast()));
        server.server().stop();
        // The city is set back to one that has areas, so the stopped server is the only cause of
        // the next failure.
        PrefsUtil.putString("city", "北京市");
        FragmentHost.show(new Lvjing_Fragment());
        AppServer.await(() -> "请检查网络设置，加载数据失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingBeforeTheListFailsDoesNotCrash() {
        // The server is stopped first, so the request the fragment sends on showing fails only
        // after the fragment has been removed.
        server.server().stop();
        Lvjing_Fragment tab = new Lvjing_Fragment();
        FragmentHost host = FragmentHost.show(tab);
        // 请求还没失败就离开了这一页：失败回调照样关掉加载条，不再崩溃
        host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        // pd becoming null shows that the failure callback ran and cleared the progress dialog
        // even though the fragment was already gone.
        AppServer.await(() -> MyApplication.getInstance().pd == null);
    }

    /**
     * getRefreshableView returns the ListView inside the pull-to-refresh wrapper, which holds the
     * adapter and items.
     */
    private static ListView list(FragmentHost host) {
        return ((PullToRefreshListView) host.findViewById(R.id.lvjing_date_listview)).getRefreshableView();
    }

    /**
     * Throws ClassCastException if the position holds anything other than a ScenicSpotInfo.
     */
    private static String name(ListView list, int position) {
        return ((ScenicSpotInfo) list.getItemAtPosition(position)).getStore_name();
    }

    private static String text(FragmentHost host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }
}
