/*
 * Runs the nearby-places screen against the AppServer test server. start() launches it with a
 * title, a type and a city name, and the tests wait on the list adapter as replies arrive. The
 * first test stores a GPS position, changes type and sort through the popups, and checks the place
 * opened in WebActivity. The second test checks the unknown-city toast and the no-network toast.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.entity.Circum;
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

/** Nearby places, as the older scenic tab's 附近 (Lvjing_Fragment) opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AroundActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void listsByTypeAndSortAndOpensAPlace() throws Exception {
        // The coordinates stored here reappear in the web link checked at the end, longitude first
        // and latitude second.
        PrefsUtil.putString("gpsLatitude", "39.9163");
        PrefsUtil.putString("gpsLongitude", "116.3972");
        AroundActivity a = start("北京");
        ListView list = a.findViewById(R.id.lvjing_around_list);
        AppServer.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("附近", ((TextView) a.findViewById(R.id.tv_titletext)).getText().toString());
        assertEquals("胡同四合院客栈", name(list, 0));
        Screens.save(a, "around");

        a.findViewById(R.id.lvjing_around_type).performClick();
        // The type choice opens a PopupWindow, which the test reaches through the application
        // shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_zhoubian_text2).performClick();
        // The second option narrows the list to one place. Both the size and the name are awaited
        // because the list refreshes only when the reply arrives.
        AppServer.await(() -> list.getAdapter().getCount() == 1 && "宫墙外小馆".equals(name(list, 0)));
        assertEquals("美食", ((TextView) a.findViewById(R.id.type)).getText().toString());
        // 排序再请求一次，同一类型下仍是这一家（两个回复先后到达都一样）
        a.findViewById(R.id.lvjing_around_sort).performClick();
        assertEquals("评分最高", ((TextView) a.findViewById(R.id.sort)).getText().toString());
        AppServer.await(() -> list.getAdapter().getCount() == 1 && "宫墙外小馆".equals(name(list, 0)));

        // Tapping the row starts WebActivity with type "around" and a map search link built from
        // the place name and the stored position.
        list.performItemClick(null, 0, 0);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("around", web.getStringExtra("type"));
        assertEquals("http://m.amap.com/?k=宫墙外小馆&user_loc=116.3972,39.9163", web.getStringExtra("urlvalue"));
    }

    @Test
    public void tellsOfAnUnknownCityAndNoNetwork() throws Exception {
        start("上海");
        AppServer.await(() -> "没有这个城市：上海".equals(ShadowToast.getTextOfLatestToast()));
        // Stopping the server makes the next start's request fail, which produces the network
        // toast.
        server.server().stop();
        start("北京");
        AppServer.await(() -> "请检查网络设置，加载数据失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String name(ListView list, int position) {
        return ((Circum) list.getAdapter().getItem(position)).getName();
    }

    private static AroundActivity start(String city) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AroundActivity.class);
        intent.putExtra("titlename", "附近");
        intent.putExtra("type", "travels");
        intent.putExtra("cityName", city);
        return Robolectric.buildActivity(AroundActivity.class, intent).setup().get();
    }
}
