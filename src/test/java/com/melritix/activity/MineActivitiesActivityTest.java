/*
 * Checks that the static events page sets its title bar text and that its back button finishes the
 * activity.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melritix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The static "my events" page: title and back. */
@RunWith(RobolectricTestRunner.class)
public class MineActivitiesActivityTest {

    @Test
    public void showsTitleAndGoesBack() {
        // There is no intent, because the page reads no extras.
        MineActivitiesActivity a = Robolectric.buildActivity(MineActivitiesActivity.class).setup().get();
        assertEquals("我的活动", ((TextView) a.findViewById(R.id.home_top_title)).getText().toString());
        View back = a.findViewById(R.id.home_top_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        // The back view in the title bar finishes the activity directly.
        back.performClick();
        assertTrue(a.isFinishing());
    }
}
