/*
 * Tests the page that lists food, hotels or shops near a position. It loads a map search into a
 * WebView and fetches partner lists from the AppServer rule. The intent helper builds the extras
 * the callers send: type, latitude, longitude and an image name. One test checks the map URL, the
 * food list and which view is shown, then fetches the URL to check the ordering by distance. The
 * other reports a page load error before start and checks the hotel banners and their link to
 * BannerWebActivity.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.util.SystemPara;
import com.melritix.view.ImageCycleView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Food, hotels and shops near a position, as the home tab and the area page open it. */
@RunWith(RobolectricTestRunner.class)
public class FoodHotelShopActivityTest {

    @Rule
    public AppServer server = new AppServer();

    private static Intent intent(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodHotelShopActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("latitude", 39.9042);
        intent.putExtra("longitude", 116.4074);
        intent.putExtra("img", "pic_1.png");
        return intent;
    }

    /**
     * Reads the whole response as UTF-8 text; it is used to fetch the map search page the activity
     * loaded.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void showsTheMapSearchNearThePositionAndQueriesThePartners() throws Exception {
        FoodHotelShopActivity a = Robolectric.buildActivity(FoodHotelShopActivity.class, intent("food")).setup().get();
        assertEquals("美食", ((TextView) a.findViewById(R.id.home_top_title)).getText().toString());
        String url = shadowOf(a.webView).getLastLoadedUrl();
        // The keyword is the type's title, and user_loc lists longitude before latitude, the
        // reverse of the extras: 116.4074,39.9042.
        assertEquals("http://m.amap.com/?k=美食&user_loc=116.4074,39.9042", url);
        // The partner list arrives asynchronously, so await waits until both entries are in before
        // the first name is checked.
        AppServer.await(() -> a.foodList.size() == 2);
        assertEquals("宫墙外小馆", a.foodList.get(0).getName());
        // Once the list has arrived, the web page is shown and the default view is hidden.
        assertEquals(View.GONE, a.defaultView.getVisibility());
        assertEquals(View.VISIBLE, a.webView.getVisibility());

        // 网页里是离这个位置最近的餐厅
        String page = get(url.replace("美食", "%E7%BE%8E%E9%A3%9F"));
        assertTrue(page.indexOf("宫墙外小馆") < page.indexOf("湖边面馆"));
        assertTrue(page.contains("冰窖餐厅"));
    }

    @Test
    public void whenThePageFailsShowsTheHotelBannersAndATapOpensItsLink() {
        ActivityController<FoodHotelShopActivity> c = Robolectric.buildActivity(FoodHotelShopActivity.class, intent("hotel"));
        // Only create() runs first, so the error reaches the WebViewClient before the page is
        // started, resumed and made visible.
        FoodHotelShopActivity a = c.create().get();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, which matches the name-not-resolved description.
        shadowOf(a.webView).getWebViewClient().onReceivedError(a.webView, -2, "net::ERR_NAME_NOT_RESOLVED", a.url);
        c.start().resume().visible();
        // The empty view is shown right after the error, before the hotel list has arrived.
        assertEquals(View.VISIBLE, a.emptyView.getVisibility());
        AppServer.await(() -> a.hotelList.size() == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.phs_topView_panel).getVisibility());
        ImageCycleView banners = a.findViewById(R.id.phs_topView);
        assertEquals(View.VISIBLE, banners.getVisibility());
        ViewPager pager = (ViewPager) banners.getChildAt(0);
        // The pager has one page per hotel entry from the server, so two banners.
        assertEquals(2, pager.getAdapter().getCount());

        // Tapping the first banner stores its link in SystemPara and starts BannerWebActivity,
        // which the test then runs to check that it loads the same link.
        pager.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BannerWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://files.sdk.example/pic_2.png", SystemPara.getWebHref());

        BannerWebActivity web = Robolectric.buildActivity(BannerWebActivity.class, next).setup().get();
        assertEquals("http://files.sdk.example/pic_2.png", shadowOf(web.webView).getLastLoadedUrl());
    }
}
