/*
 * Tests SearchMyLocation, opened with no extras at a position stored through PrefsUtil before each
 * test. The expandable list has a header row, then groups of places: nearby places on first use,
 * and recently used places once one has been chosen. Typed words fill a separate tip list.
 * Choosing any entry ends the page with RESULT_RETURN_LOCATION and the place name plus coordinates
 * as string extras. The header's "no location" entry ends it with RESULT_DISMISS_LOCATION.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Tip;
import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.util.Constants;
import com.melritix.util.PrefsUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "Where am I", as ReleaseTimeTour opens it (for result 0) at the stored position. */
@RunWith(RobolectricTestRunner.class)
public class SearchMyLocationTest {

    @Rule
    public AppServer server = new AppServer();

    /** The position the location service stored: at the Palace Museum. */
    @Before
    public void position() {
        // Latitude and longitude are stored as strings, and the returned extras come back as the
        // same strings.
        PrefsUtil.putString("latitude", "39.9163");
        PrefsUtil.putString("longitude", "116.3972");
    }

    private static Activity open() {
        return Robolectric.buildActivity(SearchMyLocation.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchMyLocation.class)).setup().get();
    }

    @Test
    public void nearbyPlaceIsChosenAndKeptAsRecent() {
        Activity search = open();
        ExpandableListView list = (ExpandableListView) search.findViewById(R.id.search_mylocation_expandablelistView);
        ExpandableListAdapter places = list.getExpandableListAdapter();
        // The nearby places come back asynchronously, so the test waits for the single group to
        // appear.
        AppServer.await(() -> places.getGroupCount() == 1);
        assertEquals("附近地点", places.getGroup(0));
        PoiItem first = (PoiItem) places.getChild(0, 0);
        assertEquals("故宫博物院", first.getTitle());           // nearest first

        // Flat list positions: 0 is the header, 1 the group and 2 its first child, so position 2
        // picks the first nearby place.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));   // header, group, first place
        assertTrue(search.isFinishing());
        assertEquals(Constants.RESULT_RETURN_LOCATION, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("故宫博物院", result.getStringExtra(Constants.RESULT));
        assertEquals("39.9163", result.getStringExtra(Constants.RESULT_INTENT_LATITUDE));
        assertEquals("116.3972", result.getStringExtra(Constants.RESULT_INTENT_LONGITUDE));

        // A fresh page now shows the recently used group first, holding the place chosen above, so
        // the choice was stored between pages.
        ExpandableListAdapter again = ((ExpandableListView) open()
                .findViewById(R.id.search_mylocation_expandablelistView)).getExpandableListAdapter();
        assertEquals("最近使用", again.getGroup(0));
        assertEquals("故宫博物院", ((PoiItem) again.getChild(0, 0)).getTitle());
    }

    @Test
    public void typedWordsGiveTipsAndNoLocationCanBeChosen() {
        Activity search = open();
        ((EditText) search.findViewById(R.id.search_mylocation_et)).setText("太和");
        ListView tips = (ListView) search.findViewById(R.id.search_mylocation_listView);
        AppServer.await(() -> tips.getAdapter().getCount() > 0);
        assertEquals("太和殿", ((Tip) tips.getAdapter().getItem(0)).getName());
        tips.performItemClick(null, 0, 0);
        assertEquals(Constants.RESULT_RETURN_LOCATION, shadowOf(search).getResultCode());
        assertEquals("太和殿", shadowOf(search).getResultIntent().getStringExtra(Constants.RESULT));

        Activity other = open();
        ExpandableListView list = (ExpandableListView) other.findViewById(R.id.search_mylocation_expandablelistView);
        // Idling lets the list lay out its rows, so child 0, the header holding
        // mylocation_child_tv, exists before it is read and tapped.
        shadowOf(Looper.getMainLooper()).idle();
        TextView header = (TextView) list.getChildAt(0).findViewById(R.id.mylocation_child_tv);
        assertEquals("不显示定位", header.getText().toString());
        header.performClick();
        assertEquals(Constants.RESULT_DISMISS_LOCATION, shadowOf(other).getResultCode());
    }
}
