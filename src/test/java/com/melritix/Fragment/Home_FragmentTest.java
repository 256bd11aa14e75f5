/*
 * Tests Home_Fragment shown alone in FragmentHost against AppServer: the article lists it builds,
 * where tapping entries leads, the in-area welcome entry, and its fall-back to a cached json.txt
 * copy. Every test starts with mounted external storage, a reset DirectoryUtil and no cached copy,
 * so whether the cache is used depends only on the test's own steps. The lists fill in
 * asynchronously, so each check first polls with AppServer.await.
 */
package com.melritix.Fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.Activity.PrimaryActivity;
import com.melritix.Activity.StrategyActivity;
import com.melritix.Activity.WebActivity;
import com.melritix.R;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.testing.AppServer;
import com.melritix.testing.FragmentHost;
import com.melritix.testing.Screens;
import com.melritix.util.PrefsUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older home tab, which no screen of the app holds, in a bare host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Home_FragmentTest {

    @Rule
    public AppServer server = new AppServer();

    @Before
    public void freshDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The static field is cleared before getInstance, so no value left by an earlier test in
        // the same JVM carries over.
        DirectoryUtil.directory = null;
        DirectoryUtil.getInstance(RuntimeEnvironment.getApplication()).checkOrReset();
        noCachedCopy();
    }

    /**
     * Deletes the temp-directory json.txt, which the third test shows the fragment falls back to
     * without a network; the result of delete is ignored, so a missing file is fine.
     */
    private static void noCachedCopy() {
        new File(DirectoryUtil.getInstance(RuntimeEnvironment.getApplication()).getDirTemp("json.txt")).delete();
    }

    @Test
    public void showsTheArticlesAndOpensThem() throws Exception {
        FragmentHost host = FragmentHost.show(new Home_Fragment());
        LinearLayout strategy = host.findViewById(R.id.home_articleList_travelStrategy);
        // Three children are awaited: child 0 is the section title and the children after it are
        // article rows.
        AppServer.await(() -> strategy.getChildCount() == 3);
        assertEquals("热门攻略", text(strategy.getChildAt(0), R.id.home_title_text));
        assertEquals("颐和园半日精华", text(strategy.getChildAt(1), R.id.home_imagecontent));
        assertEquals(3, ((LinearLayout) host.findViewById(R.id.home_articleList_travelInfo)).getChildCount());
        View banner = ((LinearLayout) host.findViewById(R.id.home_articleList_scenicslider)).getChildAt(0);
        // The banner's height is 180dp in pixels, rounded; at density 1.0 that is 180 px, and at
        // 2.0 it is 360 px.
        assertEquals(Math.round(180 * host.getResources().getDisplayMetrics().density), banner.getHeight());
        Screens.save(host, "old-home");

        // Tapping the title row opens the full strategy list; tapping an article row below opens
        // that article in WebActivity with its title.
        strategy.getChildAt(0).performClick();
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(StrategyActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("strategy", list.getStringExtra("type"));
        assertEquals("*", list.getStringExtra("cityName"));
        strategy.getChildAt(1).performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://guide.example/ailv3/public/webview/html/article.html?articleId=303", web.getStringExtra("urlvalue"));
        assertEquals("颐和园半日精华", web.getStringExtra("usertitle"));
    }

    @Test
    public void welcomesInAnAreaAndEntersIt() throws Exception {
        // The position is stored as strings, the way the fragment reads it; with it the fragment
        // adds home_welcome_enter, and the test polls for that view to appear.
        PrefsUtil.putString("gpsLatitude", "39.9163");
        PrefsUtil.putString("gpsLongitude", "116.3972");
        FragmentHost host = FragmentHost.show(new Home_Fragment());
        AppServer.await(() -> host.findViewById(R.id.home_welcome_enter) != null);
        Screens.save(host, "old-home-in-area");
        host.findViewById(R.id.home_welcome_enter).performClick();
        Intent guide = shadowOf(host).getNextStartedActivity();
        assertEquals(PrimaryActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("10001", guide.getStringExtra("jqid"));
        assertEquals("spotenter", guide.getStringExtra("flag"));
    }

    @Test
    public void usesTheCachedCopyWithoutNetwork() throws Exception {
        FragmentHost first = FragmentHost.show(new Home_Fragment());
        AppServer.await(() -> ((LinearLayout) first.findViewById(R.id.home_articleList_travelNote)).getChildCount() > 0);
        // Stopping the server after the first load leaves json.txt as the only source, so the
        // second host must show the three strategy rows at once, without awaiting.
        server.server().stop();
        FragmentHost host = FragmentHost.show(new Home_Fragment());
        assertEquals(3, ((LinearLayout) host.findViewById(R.id.home_articleList_travelStrategy)).getChildCount());

        // With both the cache and the server gone, the fragment can only report failure, which it
        // does by toast.
        noCachedCopy();
        FragmentHost.show(new Home_Fragment());
        AppServer.await(() -> "数据获取失败，请检查网络连接···".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
