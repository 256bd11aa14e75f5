/*
 * Tests the first-launch guide. Opening it reports a launch to the AppServer rule, and its
 * three-page pager shows a skip button until the last page, where an enter button takes the place
 * of skip and the page dots. Both buttons open LoginActivity with the guide flag, finish the guide
 * and set the isFristStep preference. The test clears that preference before opening a second
 * guide, so the skip path is checked from the same starting state.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide, as SplashActivity opens it on the first launch. */
@RunWith(RobolectricTestRunner.class)
public class GuidePageActivityTest {

    @Rule
    public AppServer server = new AppServer();

    private static GuidePageActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuidePageActivity.class);
        return Robolectric.buildActivity(GuidePageActivity.class, intent).setup().get();
    }

    @Test
    public void reportsTheLaunch() {
        open();
        // The report arrives in the background, so the test waits until the server has counted
        // exactly one launch.
        AppServer.await(() -> server.server().store().reports("launch") == 1);
    }

    @Test
    public void theLastPageOffersEnterAndSkipOrEnterOpenLoginOnceForAll() {
        GuidePageActivity guide = open();
        ViewPager pager = guide.findViewById(R.id.guidepage_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_skip).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.guide_enter).getVisibility());

        // Index 2 is the last of three pages; idling lets the page-change callback update the
        // buttons.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_enter).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.guide_skip).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.guide_point).getVisibility());

        guide.findViewById(R.id.guide_enter).performClick();
        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("guide", false));
        assertTrue(guide.isFinishing());
        assertTrue(PrefsUtil.getBoolean("isFristStep", false));

        // Clearing the flag makes the second guide start like a first launch, so the skip button
        // must set it again.
        PrefsUtil.putBoolean("isFristStep", false);
        GuidePageActivity again = open();
        again.findViewById(R.id.guide_skip).performClick();
        assertTrue(shadowOf(again).getNextStartedActivity().getBooleanExtra("guide", false));
        assertTrue(PrefsUtil.getBoolean("isFristStep", false));
    }
}
