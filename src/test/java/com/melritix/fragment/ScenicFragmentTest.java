/*
 * Opens HomeActivity through an ActivityController, switches to the scenic tab, and drives
 * ScenicFragment's list, search, city picker and no-network view against AppServer. open() looks
 * the tab up by its fragment tag once the main looper has run the click, and the tests then read
 * the tab's fields directly. names() flattens the current list into one comma-joined string for
 * each comparison. The controller is destroyed after every test, so each test must call open()
 * first.
 */
package com.melritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.melritix.R;
import com.melritix.activity.HomeActivity;
import com.melritix.activity.ScenicDetailActivity;
import com.melritix.activity.SelectCityActivity;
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

/** The scenic-area tab, as HomeActivity hosts it (tab 1, the city's id and name). */
@RunWith(RobolectricTestRunner.class)
public class ScenicFragmentTest {

    @Rule
    public AppServer server = new AppServer();

    /**
     * Set by open() and destroyed in close(); every test calls open() so that close() has a
     * controller to destroy.
     */
    private ActivityController<HomeActivity> controller;
    private ScenicFragment tab;

    private HomeActivity open() {
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.bottom_scenic).performClick();
        // Idling runs whatever the tab click queued on the main looper before the fragment is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        tab = (ScenicFragment) home.getSupportFragmentManager().findFragmentByTag("scenic");
        return home;
    }

    @After
    public void close() {
        controller.destroy();
    }

    private String names() {
        StringBuilder b = new StringBuilder();
        for (ScenicSpot spot : tab.scenicList) {
            // The separator is added only after the first name, so two spots give "故宫博物院,颐和园" and
            // an empty list gives "".
            b.append(b.length() == 0 ? "" : ",").append(spot.getSname());
        }
        return b.toString();
    }

    @Test
    public void listsTheCityAreasAndOpensOne() {
        final HomeActivity home = open();
        // The first load is for the city HomeActivity opens with, which returns two areas.
        AppServer.await(() -> tab.scenicList.size() == 2);
        assertEquals("故宫博物院,颐和园", names());
        ListView list = tab.scenicListView.getRefreshableView();
        // Positions in performItemClick count header views, so the header count plus 1 picks the
        // second row, 颐和园.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ScenicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getLongExtra("areaId", 0));
        assertEquals("颐和园", detail.getStringExtra("areaName"));

        tab.getView().findViewById(R.id.home_top_left_contain).performClick();
        // The city picker is started for a result, and receiveResult hands it back as if city 179
        // had been chosen.
        Intent select = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SelectCityActivity.class.getName(), select.getComponent().getClassName());
        shadowOf(home).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra("cityId", 179L).putExtra("cityName", "杭州"));
        // Waiting for the exact new names also proves that no entry from the old city stayed in
        // the list.
        AppServer.await(() -> "西湖,灵隐寺".equals(names()));
    }

    @Test
    public void searchesByKeywordAndClearingTheSearchBringsTheListBack() {
        final HomeActivity home = open();
        AppServer.await(() -> tab.scenicList.size() == 2);
        EditText search = tab.searchEditText;
        search.setText("皇家园林");
        // Calling onEditorAction with IME_ACTION_SEARCH fires the field's editor-action handling,
        // as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppServer.await(() -> "颐和园".equals(names()));
        // While a search is active, the cancel button is visible.
        assertEquals(View.VISIBLE, tab.cancelButton.getVisibility());

        search.setText("长城");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no match is shown by the no-result view becoming visible.
        AppServer.await(() -> tab.noResultView.getVisibility() == View.VISIBLE);

        tab.cancelButton.performClick();
        // No wait is needed here: the full city list is back as soon as the click returns, and the
        // no-result view is hidden.
        assertEquals("故宫博物院,颐和园", names());
        assertEquals(View.GONE, tab.noResultView.getVisibility());
    }

    @Test
    public void pickingAnotherCityAfterASearchListsTheNewCityAndEmptiesTheSearch() {
        final HomeActivity home = open();
        AppServer.await(() -> tab.scenicList.size() == 2);
        tab.searchEditText.setText("皇家园林");
        tab.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppServer.await(() -> "颐和园".equals(names()));

        tab.getView().findViewById(R.id.home_top_left_contain).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("cityId", 179L).putExtra("cityName", "杭州"));
        AppServer.await(() -> !tab.scenicList.isEmpty());
        assertEquals("西湖,灵隐寺", names());
        // Changing city clears the search text as well as replacing the results.
        assertEquals("", tab.searchEditText.getText().toString());
    }

    @Test
    public void withoutNetworkItOffersARetry() {
        final HomeActivity home = open();
        AppServer.await(() -> tab.scenicList.size() == 2);
        // With the server stopped, the next request fails, and the tab reports it through
        // noNetView.
        server.server().stop();
        tab.getView().findViewById(R.id.home_top_left_contain).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("cityId", 179L).putExtra("cityName", "杭州"));
        AppServer.await(() -> tab.noNetView.getVisibility() == View.VISIBLE);
        tab.noNetView.findViewById(R.id.tv_refresh).performClick();
        // Tapping refresh hides the view at once and retries; the server is still down, so the
        // retry fails and the view comes back.
        assertEquals(View.GONE, tab.noNetView.getVisibility());
        AppServer.await(() -> tab.noNetView.getVisibility() == View.VISIBLE);
    }
}
