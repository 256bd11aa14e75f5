/*
 * Drives the first launch end to end under Robolectric. The device's GPS position is set, the
 * package's launch intent is started, and each following screen is found by reading the intent the
 * previous activity started and starting it with next. The main looper is idled after every start
 * and page change, so posted work has run before a screen is saved or checked. save numbers each
 * screenshot through the shared shot counter, so the files keep the order the screens were shown
 * in. The test ends by checking the city label, two first-run flags and the stored version code.
 */
package com.melritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melritix.activity.GuidePageActivity;
import com.melritix.activity.HomeActivity;
import com.melritix.activity.LoginActivity;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;
import com.melritix.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Starting the app"): the stand-in server in-process, the manifest's
 * launcher activity started as a tap on its icon starts it, and the first run followed as a new
 * user goes: the guide's three pages, "enter", the login screen, "browse without login", the home
 * screen. Each screen shown is written to target/screens/start-NN-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStartTest {

    @Rule
    public AppServer server = new AppServer();

    /**
     * Counter of saved screens for this test; it is incremented before each save, so the first
     * file is numbered 01.
     */
    private int shot;

    @Test
    public void firstRunFromTheLauncherToTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the launch intent runs, so the position is already there when the screens ask
        // for it; the home screen is expected to label this point 北京.
        deviceAt(app, 39.9163, 116.3972);

        // 点桌面图标：系统按清单里的启动页发出的 Intent
        Intent tap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(tap);
        save(splash, "splash");

        GuidePageActivity guide = (GuidePageActivity) next(splash);
        ViewPager pages = guide.findViewById(R.id.guidepage_viewPager);
        // Pages 0 to 2 are selected without animation (false), and each is followed by an idle so
        // the page is laid out before its shot; the shots are named guide-1 to guide-3.
        for (int page = 0; page < 3; page++) {
            pages.setCurrentItem(page, false);
            idle();
            save(guide, "guide-" + (page + 1));
        }
        guide.findViewById(R.id.guide_enter).performClick();

        LoginActivity login = (LoginActivity) next(guide);
        save(login, "login");
        login.findViewById(R.id.login_casual_stroll).performClick();

        final HomeActivity home = (HomeActivity) next(login);
        // The hot section becomes visible only after the home data arrives, so the test polls for
        // it instead of asserting at once.
        AppServer.await(() -> home.findViewById(R.id.home_hot).getVisibility() == View.VISIBLE);
        save(home, "home");

        assertEquals("北京", ((TextView) home.findViewById(R.id.home_top_left_tv)).getText().toString());
        // Both flags are read with a default of false, so they pass only if the run stored true;
        // the key spelling isFristStep must match what the app writes.
        assertTrue(PrefsUtil.getBoolean("isFristStep", false));
        assertTrue(PrefsUtil.getBoolean("isTourist", false));
        // 首页第一次得到焦点时查了新版本
        AppServer.await(() -> "2".equals(PrefsUtil.getString("versioncode", "")));
    }

    /** The device's position, as its GPS would give it, with the location permission granted. */
    static void deviceAt(Application app, double latitude, double longitude) {
        // Both location permissions are granted before the fix is simulated, so a check for either
        // one succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled before the fix is simulated, so the fix is given for an
        // active provider.
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Resolves the activity class by name from the intent's component, so the intent must be
     * explicit; a null intent or component throws NullPointerException here.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // 窗口显示出来并得到焦点，和设备上一样
        Activity activity = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
        // Runs the work queued on the main looper during start-up, so the returned activity has
        // settled before it is checked.
        idle();
        return activity;
    }

    /** The screen the given one started, as the system would show it. */
    private static Activity next(Activity from) throws ClassNotFoundException {
        // Idles first, so an activity started from posted work is already recorded before the
        // started intent is read; if nothing was started, the intent is null and start throws.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(intent);
    }

    /**
     * Runs the work queued on the main looper; start, next and the guide-page loop all depend on
     * it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(Activity activity, String name) throws Exception {
        shot++;
        // %02d pads the counter to two digits: the third shot, after splash and guide-1, is saved
        // as start-03-guide-2.
        Screens.save(activity, String.format("start-%02d-%s", shot, name));
    }
}
