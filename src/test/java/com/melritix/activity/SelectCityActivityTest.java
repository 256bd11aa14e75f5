/*
 * Tests SelectCityActivity opened with no extras. It loads the city list from AppServer into
 * cityList, fills the hot-city tags in the list header, and writes the list to cityList.json under
 * StorageUtil.getDirResource(). A chosen city comes back as result code 1 with cityId and cityName
 * extras. Later opens read that cache file, so a stopped server still yields the list, while an
 * empty cache file falls back to the server. The search box swaps in a separate result list, and
 * the location row returns the city held in PrefsUtil.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.util.PrefsUtil;
import com.melritix.util.StorageUtil;
import com.melritix.view.TagFlowLayout;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing a city, as the home, scenic and map tabs open it for result 0 (no extras). */
@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

    @Rule
    public AppServer server = new AppServer();

    /**
     * No extras are added, matching how the tabs start it for a result.
     */
    private static SelectCityActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class);
        return Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
    }

    @Test
    public void listsCitiesByInitialWithHotCitiesReturnsTheTappedOneAndKeepsTheList() {
        SelectCityActivity a = open();
        // The hot cities live in the list's header view, not in the activity layout, so they are
        // found through headerView.
        TagFlowLayout hot = a.headerView.findViewById(R.id.selectcity_hot_city);
        // Both the data list and the three hot tags are awaited, since the tags are built from the
        // same response.
        AppServer.await(() -> a.cityList.size() == 3 && hot.getChildCount() == 3);
        assertEquals("北京", ((TextView) hot.getChildAt(0)).getText().toString());
        // The location row shows its own full name rather than the short name used by the hot tag.
        assertEquals("北京市", ((TextView) a.findViewById(R.id.selectcity_location_city)).getText().toString());
        assertTrue(new File(StorageUtil.getDirResource() + "/cityList.json").isFile());

        // 第0行是热门城市，之后按首字母：北京 B、杭州 H、西安 X
        ListView list = a.findViewById(R.id.selectcity_city_list);
        assertEquals("H", a.cityList.get(1).getInitial());
        // List position 2 is cityList index 1 because position 0 is the header: 2 − 1 = 1, which
        // is 杭州 with id 179.
        list.performItemClick(null, 2, 0);
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(179L, shadowOf(a).getResultIntent().getLongExtra("cityId", 0));
        assertEquals("杭州", shadowOf(a).getResultIntent().getStringExtra("cityName"));
        // The choice is also sent to the server, which counts one "city" report; it is awaited
        // because it may land after finish().
        AppServer.await(() -> server.server().store().reports("city") == 1);

        // 列表已缓存：服务器不可用时仍然显示
        server.server().stop();
        SelectCityActivity again = open();
        // There is no await here: with the cache present, the three cities are there right after
        // setup and the no-network view stays hidden.
        assertEquals(3, again.cityList.size());
        assertEquals(View.GONE, again.findViewById(R.id.selectcity_city_nonet).getVisibility());
    }

    @Test
    public void anEmptyCachedListReloadsTheCities() throws Exception {
        File cache = new File(StorageUtil.getDirResource() + "/cityList.json");
        cache.getParentFile().mkdirs();
        // createNewFile returning true shows no cache existed before, so the activity meets a
        // zero-length file.
        assertTrue(cache.createNewFile());
        // 缓存文件是空的：照样从服务器取城市列表，并重新写进缓存
        SelectCityActivity a = open();
        AppServer.await(() -> a.cityList.size() == 3);
        // The reload wrote the list back, so the file is no longer empty.
        assertTrue(cache.length() > 0);
    }

    @Test
    public void typingFiltersTheCitiesAndReturnsTheChosenResult() {
        SelectCityActivity a = open();
        AppServer.await(() -> a.cityList.size() == 3);
        EditText search = a.findViewById(R.id.selectcity_et);
        // No city matches, so the search panel shows together with the no-result view.
        search.setText("上海");
        assertEquals(View.VISIBLE, a.findViewById(R.id.selectcity_search).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.selectcity_noresult).getVisibility());
        // Only 西安 contains this character, and the filter runs on each text change with no key
        // press.
        search.setText("西");
        assertEquals(View.GONE, a.findViewById(R.id.selectcity_noresult).getVisibility());
        ListView results = a.findViewById(R.id.selectcity_search_list);
        assertEquals(1, results.getAdapter().getCount());
        // The search list has no header, so position 0 is the first match.
        results.performItemClick(null, 0, 0);
        assertEquals(233L, shadowOf(a).getResultIntent().getLongExtra("cityId", 0));
        assertEquals("西安", shadowOf(a).getResultIntent().getStringExtra("cityName"));
    }

    @Test
    public void myLocationReturnsTheStoredCity() {
        // Nothing is needed from the server: the row returns the stored id and name as they are,
        // with the "市" suffix kept.
        PrefsUtil.putLong("cityId", 179L);
        PrefsUtil.putString("cityName", "杭州市");
        SelectCityActivity a = open();
        a.findViewById(R.id.selectcity_mylocation).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(179L, shadowOf(a).getResultIntent().getLongExtra("cityId", 0));
        assertEquals("杭州市", shadowOf(a).getResultIntent().getStringExtra("cityName"));
    }

    @Test
    public void withoutTheServerShowsTheEmptyViewWithRefresh() {
        server.server().stop();
        SelectCityActivity a = open();
        // A failed load reports by toast and shows the no-network view in place of the list.
        AppServer.await(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.selectcity_city_nonet).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.selectcity_city_list).getVisibility());
        assertEquals("网络哥也去旅行了", ((TextView) a.findViewById(R.id.tv_empty_text)).getText().toString());
        // The toast is cleared so that the next await can pass only on a new toast raised by the
        // retry.
        ShadowToast.reset();
        a.findViewById(R.id.tv_refresh).performClick();
        AppServer.await(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, a.cityList.size());
    }
}
