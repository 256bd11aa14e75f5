/*
 * Tests the home shell, which hosts tab fragments tagged home, scenic, map and mine under a bottom
 * bar. open builds and resumes the activity with an optional type extra and keeps its controller
 * so that close can destroy it. tab idles the main looper before looking up a fragment, and city
 * reads the top-left city name from whichever of the three city tabs is shown. The tests cover tab
 * switching, the setting type, startup work, city events over EventBus, the login check on the
 * camera button, the double back press that exits, and push messages shown as a window.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.activity.event.ChangeCityEvent;
import com.melritix.activity.event.CurrentPositionEvent;
import com.melritix.service.LocationService;
import com.melritix.service.PlayMusicService;
import com.melritix.testing.AppServer;
import com.melritix.util.DeskManager;
import com.melritix.util.PrefsUtil;

import com.sdk.api.client.core.bean.message.PushMessage;

import de.greenrobot.event.EventBus;

import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The home shell, as LoginActivity ("browse without login") and SplashActivity open it. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public AppServer server = new AppServer();

    /**
     * Set by open and destroyed by close after each test, so no activity is left running into the
     * next one.
     */
    private ActivityController<HomeActivity> controller;

    private HomeActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // A null type adds no extra at all, not a null one, as the launchers that pass nothing do.
        if (type != null) {
            intent.putExtra("type", type);
        }
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return controller.get();
    }

    @After
    public void close() {
        controller.destroy();
    }

    private static Fragment tab(HomeActivity home, String tag) {
        // Fragment transactions are committed asynchronously, so idling first lets a pending show
        // or hide take effect.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String city(HomeActivity home) {
        Fragment visible = null;
        // The mine tab has no city label, so only the three city tabs are searched for the one not
        // hidden.
        for (String tag : new String[] { "home", "scenic", "map" }) {
            Fragment f = tab(home, tag);
            if (f != null && !f.isHidden()) {
                visible = f;
            }
        }
        return ((TextView) visible.getView().findViewById(R.id.home_top_left_tv)).getText().toString();
    }

    @Test
    public void tabsSwitchKeepingTheirStateAndTheSettingTypeOpensMine() {
        HomeActivity home = open(null);
        assertFalse(tab(home, "home").isHidden());
        home.findViewById(R.id.bottom_scenic).performClick();
        assertTrue(tab(home, "home").isHidden());
        assertFalse(tab(home, "scenic").isHidden());
        home.findViewById(R.id.bottom_map).performClick();
        assertFalse(tab(home, "map").isHidden());
        home.findViewById(R.id.bottom_mine).performClick();
        assertFalse(tab(home, "mine").isHidden());
        home.findViewById(R.id.bottom_home).performClick();
        assertFalse(tab(home, "home").isHidden());
        assertTrue(tab(home, "mine").isHidden());

        // newIntent delivers the setting type to the running instance, which must switch to mine
        // without being recreated.
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("type", "setting"));
        assertFalse(tab(home, "mine").isHidden());
        // open replaces controller, so the first instance is destroyed here; close only destroys
        // the second.
        controller.destroy();

        HomeActivity fromLogin = open("setting");
        assertFalse(tab(fromLogin, "mine").isHidden());
        // Started with setting, the home tab is never added, so the lookup returns null.
        assertEquals(null, tab(fromLogin, "home"));
    }

    @Test
    public void startsTheLocationServiceAndChecksTheVersionOnFirstFocus() {
        HomeActivity home = open(null);
        // setup alone starts LocationService; the version check waits for the first window focus,
        // which the test triggers by hand.
        assertEquals(LocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        home.onWindowFocusChanged(true);
        // The server's version reply is saved to preferences asynchronously, so the test waits for
        // the code before checking the name and the popup.
        AppServer.await(() -> "2".equals(PrefsUtil.getString("versioncode", "")));
        assertEquals("1.1", PrefsUtil.getString("versionname", ""));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void aPickedOrLocatedCityReachesTheVisibleTab() {
        HomeActivity home = open(null);
        assertEquals("北京", city(home));
        // The event carries city id and name, then area id and name; the city shows on the home
        // tab and area id 3 is kept on the activity.
        EventBus.getDefault().post(new CurrentPositionEvent(179L, "杭州", 3L, "西湖"));
        assertEquals("杭州", city(home));
        assertEquals(3L, home.areaId.longValue());

        home.findViewById(R.id.bottom_scenic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The city change now reaches the scenic tab, which is the one visible.
        EventBus.getDefault().post(new ChangeCityEvent(233L, "西安"));
        assertEquals("西安", city(home));

        tab(home, "scenic").getView().findViewById(R.id.home_top_left_contain).performClick();
        Intent picked = new Intent().putExtra("cityId", 131L).putExtra("cityName", "北京");
        // The next intent started for a result is the city picker the tap opened; it answers with
        // cityId and cityName extras.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertEquals("北京", city(home));
        // 手动选过城市之后，定位到的城市不再覆盖它
        EventBus.getDefault().post(new CurrentPositionEvent(179L, "杭州", null, null));
        assertEquals("北京", city(home));
    }

    @Test
    public void theCameraButtonNeedsALogin() {
        HomeActivity home = open(null);
        home.findViewById(R.id.bottom_camera_iv).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login page is told through clazz_name which class sent it.
        assertEquals(HomeActivity.class.getName(), login.getStringExtra("clazz_name"));

        // A saved token counts as logged in; pausing and resuming lets the activity see it before
        // the next tap.
        PrefsUtil.putString("token", "some-token");
        controller.pause().resume();
        home.findViewById(R.id.bottom_camera_iv).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinASecondExits() throws Exception {
        HomeActivity home = open(null);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first press only shows the toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // 1.3 seconds puts the second press outside the one-second window, so it counts as a new
        // first press and the app stays open.
        Thread.sleep(1300);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());

        // This third press comes right after the second, inside the window, so the activity
        // finishes.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        Intent stop = null;
        // Drains every started service and keeps the last one aimed at PlayMusicService, which
        // exiting must send the stop action.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (PlayMusicService.class.getName().equals(started.getComponent().getClassName())) {
                stop = started;
            }
        }
        assertEquals("stop", stop.getStringExtra("action"));
    }

    @Test
    public void aPushedMessageShowsInTheMessageWindowOnHomeButNotOnLogin() {
        HomeActivity home = open(null);
        PushMessage message = new PushMessage();
        message.setContent("今日预约已满，请改日参观。");
        // The message is expected to appear as a TextView window added to the home activity's
        // window manager.
        DeskManager.getInstance(home).showPushMessage(Collections.singletonList(message));
        TextView window = messageWindow(home);
        assertEquals("今日预约已满，请改日参观。", window.getText().toString());
        // Tapping the window removes it.
        window.performClick();
        assertEquals(null, messageWindow(home));

        DeskManager.getInstance(home).showPushMessage(Collections.singletonList(message));
        // Pausing the home activity removes the window again, and a LoginActivity never gets one.
        controller.pause();
        assertEquals(null, messageWindow(home));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(home, LoginActivity.class)).setup().get();
        DeskManager.getInstance(login).showPushMessage(Collections.singletonList(message));
        assertEquals(null, messageWindow(login));
    }

    /**
     * Returns the first TextView among the views added directly to the activity's window manager,
     * that is the message window, or null when none is shown.
     */
    private static TextView messageWindow(Activity activity) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof TextView) {
                return (TextView) view;
            }
        }
        return null;
    }
}
