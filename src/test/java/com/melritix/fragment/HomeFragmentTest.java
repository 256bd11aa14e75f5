/*
 * Runs HomeActivity against AppServer and checks the home tab's content and where each entry
 * leads. open() builds the activity and waits for the tour-time entry to show, which the tests
 * take as the sign that the home data has loaded. close() destroys whichever controller the test
 * built. Taps record intents that next() pops one at a time, so each assertion reads the intent of
 * the tap just before it. The search box is reached through touch events in tapSearch(), and
 * searchFor() drives a real SearchCityActivity and hands its result back to home.
 */
package com.melritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.activity.FoodHotelShopActivity;
import com.melritix.activity.HomeActivity;
import com.melritix.activity.MessageManageActivity;
import com.melritix.activity.PhotoDetailActivity;
import com.melritix.activity.ScenicDetailActivity;
import com.melritix.activity.SearchCityActivity;
import com.melritix.activity.SearchResultActivity;
import com.melritix.activity.SelectCityActivity;
import com.melritix.activity.TourTimeActivity;
import com.melritix.testing.AppServer;
import com.melritix.util.Constants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home tab, as HomeActivity hosts it (cityId 131, cityName 北京). */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public AppServer server = new AppServer();

    /**
     * Assigned by open() or by the no-network test and destroyed after every test, so every test
     * must build it.
     */
    private ActivityController<HomeActivity> controller;

    private HomeActivity open() {
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        final HomeActivity home = controller.get();
        // Loading is asynchronous. This visibility is the readiness signal the other checks rely
        // on.
        AppServer.await(() -> home.findViewById(R.id.home_timetour).getVisibility() == View.VISIBLE);
        return home;
    }

    @After
    public void close() {
        controller.destroy();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static Intent next(HomeActivity home) {
        // Pops the oldest started activity not yet read, so reads must follow clicks in the same
        // order.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void showsTheCityHome() {
        HomeActivity home = open();
        assertEquals("北京", text(home, R.id.home_top_left_tv));
        assertEquals(View.VISIBLE, home.findViewById(R.id.icv_topView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_business).getVisibility());
        AdapterView<?> recommend = home.findViewById(R.id.home_recomment_list);
        assertEquals(2, recommend.getAdapter().getCount());
        // The first recommendation row starts at the list's left padding, so the list is not
        // scrolled.
        assertEquals(recommend.getPaddingLeft(), recommend.getChildAt(0).getLeft());
        assertEquals(2, ((AdapterView<?>) home.findViewById(R.id.home_travel_list)).getAdapter().getCount());
        assertEquals("一日游", text(home, R.id.home_oneday));
        assertEquals("二日游", text(home, R.id.home_twoday));
        // Only two trip lengths are filled. The third slot is INVISIBLE, not GONE, so it still
        // takes its space.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home_threeday).getVisibility());
        ViewGroup photos = home.findViewById(R.id.home_tourtime_module);
        assertEquals(2, photos.getChildCount());
        assertEquals("长廊彩画", ((TextView) photos.getChildAt(0).findViewById(R.id.tourtime_item_content)).getText().toString());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        final HomeActivity home = open();
        // Clicks food until the started intent has a latitude extra, so the hotel checks below run
        // with a position known. Each round pops one intent.
        AppServer.await(() -> {
            home.findViewById(R.id.home_food).performClick();
            return next(home).hasExtra("latitude");
        });
        home.findViewById(R.id.home_hotel).performClick();
        Intent hotel = next(home);
        assertEquals(FoodHotelShopActivity.class.getName(), hotel.getComponent().getClassName());
        assertEquals("hotel", hotel.getStringExtra("type"));
        // A missing extra would read as the default 0 and fail; the tolerance is 0.001.
        assertEquals(39.9042, hotel.getDoubleExtra("latitude", 0), 0.001);
        assertEquals("pic_1.png", hotel.getStringExtra("img"));

        home.findViewById(R.id.home_tourtime).performClick();
        assertEquals(TourTimeActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.home_top_feedback).performClick();
        assertEquals(MessageManageActivity.class.getName(), next(home).getComponent().getClassName());
        assertEquals(SearchCityActivity.class.getName(), tapSearch(home).getComponent().getClassName());
        home.findViewById(R.id.home_top_left_contain).performClick();
        // Choosing a city is started for a result with request code 0. The same start is also
        // recorded as a plain started activity, which next() reads.
        assertEquals(0, shadowOf(home).getNextStartedActivityForResult().requestCode);
        assertEquals(SelectCityActivity.class.getName(), next(home).getComponent().getClassName());

        AdapterView<?> recommend = home.findViewById(R.id.home_recomment_list);
        // A null view and id 0 are passed; only position 0 picks the area.
        recommend.performItemClick(null, 0, 0);
        Intent area = next(home);
        assertEquals(ScenicDetailActivity.class.getName(), area.getComponent().getClassName());
        assertEquals(1L, area.getLongExtra("areaId", 0));

        View photo = ((ViewGroup) home.findViewById(R.id.home_tourtime_module)).getChildAt(0);
        photo.findViewById(R.id.tourtime_item_img).performClick();
        Intent detail = next(home);
        assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("other", detail.getStringExtra("type"));
        photo.findViewById(R.id.tourtime_item_headimg).performClick();
        // The author's head image opens that user's page. 2 is the user id the server gives the
        // photo's author.
        assertEquals(2L, next(home).getLongExtra("userId", 0));
    }

    @Test
    public void theSearchScreensChoiceOpensItsCityAreaOrResults() {
        HomeActivity home = open();
        // A scenic area name opens that area's detail directly.
        searchFor(home, "故宫博物院");
        Intent area = next(home);
        assertEquals(ScenicDetailActivity.class.getName(), area.getComponent().getClassName());
        assertEquals("故宫博物院", area.getStringExtra("areaName"));
        searchFor(home, "杭州");
        // A city name instead switches home's city, which reloads and shows the new name in the
        // top bar.
        AppServer.await(() -> "杭州".equals(text(home, R.id.home_top_left_tv)));

        Intent request = tapSearch(home);
        // RESULT_SEARCH_CITY with a spot extra opens SearchResultActivity with that spot as
        // "result".
        shadowOf(home).receiveResult(request, Constants.RESULT_SEARCH_CITY, new Intent().putExtra("spot", "西湖"));
        Intent results = next(home);
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("西湖", results.getStringExtra("result"));
    }

    private static Intent tapSearch(HomeActivity home) {
        View search = home.findViewById(R.id.top_search_et);
        long now = SystemClock.uptimeMillis();
        // The search box is driven by a DOWN and UP touch pair at (10, 10) rather than
        // performClick. It then starts its screen for a result, whose intent is returned.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    /** Opens the search screen from the search box, taps the hot search of that name, hands back its result. */
    private static void searchFor(HomeActivity home, String name) {
        Intent request = tapSearch(home);
        SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class, request).setup().get();
        ViewGroup hot = search.findViewById(R.id.searchcity_hot);
        // Hot searches arrive from the server, so the loop waits until at least one is shown.
        AppServer.await(() -> hot.getChildCount() > 0);
        for (int i = 0; i < hot.getChildCount(); i++) {
            // Every child whose text equals the name is clicked. If none matches, the search
            // screen sets no result of its own.
            if (name.equals(((TextView) hot.getChildAt(i)).getText().toString())) {
                hot.getChildAt(i).performClick();
            }
        }
        // Robolectric does not route results between activities, so the search screen's result
        // code and data are delivered to home by hand, with the original request.
        shadowOf(home).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void withoutNetworkItOffersARetryThatReloads() {
        // Stopping the server before the activity is built makes every load fail.
        server.server().stop();
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        final HomeActivity home = controller.get();
        AppServer.await(() -> home.findViewById(R.id.home_nonet).getVisibility() == View.VISIBLE);
        assertFalse(home.findViewById(R.id.home_hot).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.tv_refresh).performClick();
        // The retry hides the no-network view at once. It shows again when the reload also fails,
        // because the server is still down.
        assertEquals(View.GONE, home.findViewById(R.id.home_nonet).getVisibility());
        AppServer.await(() -> home.findViewById(R.id.home_nonet).getVisibility() == View.VISIBLE);
        assertTrue(home.findViewById(R.id.home_travels).getVisibility() != View.VISIBLE);
    }
}
