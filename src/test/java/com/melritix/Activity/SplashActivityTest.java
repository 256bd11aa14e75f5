/*
 * Launches SplashActivity the way the launcher does and checks its two start-up paths against the
 * AppServer rule. A first launch resets the stored position and city, starts the AMapLocation
 * service and opens GuidePageActivity. A later launch, with isFristStep true, caches the city's
 * articles in a temp json.txt file and opens HomeActivity, even after the server is stopped. It
 * also names the default city in its request.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.activity.GuidePageActivity;
import com.melritix.activity.HomeActivity;
import com.melritix.service.AMapLocation;
import com.melritix.testing.AppServer;
import com.melritix.util.PrefsUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launch screen, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public AppServer server = new AppServer();

    /** A device with its storage card in; each test has its own app folder. */
    @Before
    public void storage() {
        // Marks the card as mounted so the splash has the app folder where the later-launch test
        // reads its json.txt cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // DirectoryUtil.directory is a static field, so it outlives a single test; it is cleared
        // here before each launch.
        DirectoryUtil.directory = null;
    }

    private static SplashActivity launch() {
        // setup() takes the activity through create, start and resume, so work started in those
        // callbacks has begun when this returns.
        return Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void firstLaunchResetsThePositionStartsLocationAndOpensTheGuide() {
        // Stale values are stored first, so the asserts below prove that the first launch
        // overwrites them rather than only filling empty keys.
        PrefsUtil.putString("gpsLatitude", "39.9");
        PrefsUtil.putString("city", "杭州");
        SplashActivity splash = launch();

        assertEquals("0", PrefsUtil.getString("gpsLatitude", null));
        assertEquals("0", PrefsUtil.getString("gpsLongitude", null));
        assertEquals("北京市", PrefsUtil.getString("city", null));
        assertEquals(AMapLocation.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        assertEquals(GuidePageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchCachesTheCityArticlesThenOpensHomeAndWithoutNetworkStillGetsThere() throws Exception {
        // With isFristStep true the launch takes the later path. The article fetch is
        // asynchronous, so the test waits for the splash to finish before checking where it went.
        PrefsUtil.putBoolean("isFristStep", true);
        final SplashActivity splash = launch();
        AppServer.await(splash::isFinishing);

        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        File cache = new File(DirectoryUtil.getInstance(splash).getDirTemp("json.txt"));
        // The cache holds the whole reply: msg.articleList is an array of groups, each with a name
        // and a list of articles, in the server's order.
        JSONArray groups = JSON.parseObject(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("msg").getJSONArray("articleList");
        assertEquals("攻略", groups.getJSONObject(0).getString("name"));
        assertEquals("颐和园半日精华", groups.getJSONObject(0).getJSONArray("list").getJSONObject(0).getString("title"));
        assertEquals("游记", groups.getJSONObject(1).getString("name"));

        // Stopping the server makes the second launch's fetch fail. The test waits for the failure
        // toast, then for the splash to finish, and still expects HomeActivity.
        server.server().stop();
        final SplashActivity offline = launch();
        AppServer.await(() -> "数据获取失败，请检查网络连接···".equals(ShadowToast.getTextOfLatestToast()));
        AppServer.await(offline::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchAsksForTheDefaultCityByItsWholeName() {
        PrefsUtil.putBoolean("isFristStep", true);
        // The route handler adds entries on the server's side while the test thread reads the
        // list, hence a copy-on-write list.
        final List<String> asked = new CopyOnWriteArrayList<String>();
        server.server().route("tourguide.example/v3/", req -> {
            asked.add(req.get("cityName"));
            // A 404 with an empty body still lets the splash finish, which the await below relies
            // on.
            req.send(404, "text/plain", new byte[0]);
        });
        final SplashActivity splash = launch();
        AppServer.await(splash::isFinishing);

        // Exactly one request was made, naming the city as 北京.
        assertEquals(List.of("北京"), asked);
    }
}
