/*
 * Tests SlideShowView placed in a plain Activity at full width and 500 px high, fed by AppServer.
 * Each test resets external storage and DirectoryUtil and stores 北京市 as the city. The tests check
 * that two banners give two dots, that the first banner opens an area guide, and that the second
 * banner opens a web page after the pager has moved by itself. They also check that a second view
 * shows the banners from the cache once the server is stopped. The pager exists only after
 * loading, so the tests poll for its view id.
 */
package com.melritix.View;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.melritix.Activity.PrimaryActivity;
import com.melritix.Activity.WebActivity;
import com.melritix.R;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;
import com.melritix.util.PrefsUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The banner slider, which only the older home's layouts hold, in a bare activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideShowViewTest {

    @Rule
    public AppServer server = new AppServer();

    @Before
    public void freshDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DirectoryUtil.directory = null;
        DirectoryUtil.getInstance(RuntimeEnvironment.getApplication()).checkOrReset();
        // Stored before any view is built, so the first load already sees the city.
        PrefsUtil.putString("city", "北京市");
    }

    @Test
    public void showsAdvancesAndOpensTheBanners() throws Exception {
        Activity a = show();
        AppServer.await(() -> a.findViewById(R.id.viewPager) != null);
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertEquals(2, ((android.widget.LinearLayout) a.findViewById(R.id.dotLayout)).getChildCount());
        Screens.save(a, "slideshow");
        pager.getChildAt(0).performClick();
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(PrimaryActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("10001", guide.getStringExtra("jqid"));

        // No swipe is made: the test waits for the slider to move to the second page on its own.
        AppServer.await(() -> pager.getCurrentItem() == 1);
        pager.getChildAt(1).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("精彩广告", web.getStringExtra("webtype"));
        assertEquals("http://files.sdk.example/pic_5.png", web.getStringExtra("urlvalue"));
    }

    @Test
    public void showsTheCachedCopyWithoutNetwork() throws Exception {
        Activity first = show();
        AppServer.await(() -> first.findViewById(R.id.viewPager) != null);
        // The first view's load leaves a cached copy; with the server stopped, the second view can
        // fill its dots only from that copy.
        server.server().stop();
        Activity a = show();
        AppServer.await(() -> a.findViewById(R.id.dotLayout) != null);
        assertEquals(2, ((android.widget.LinearLayout) a.findViewById(R.id.dotLayout)).getChildCount());
    }

    private static Activity show() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        // -1 is MATCH_PARENT for the width; the height is a fixed 500 px.
        root.addView(new SlideShowView(a), new FrameLayout.LayoutParams(-1, 500));
        a.setContentView(root);
        return a;
    }
}
