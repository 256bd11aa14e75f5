/*
 * Builds HomeActivity, switches to the mine tab, and checks the logged-out and logged-in views,
 * the pages each entry opens, and how trips reload on resume. freshDatabase() clears the DbHelper
 * singleton before every test, so each test starts with a new helper. Accounts, backed by
 * AppServer, creates and logs in the user. mineTab() stores the controller that close() destroys,
 * so every test must go through it.
 */
package com.melritix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melritix.Activity.SettingActivity;
import com.melritix.Activity.UserInformationActivity;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.activity.Accounts;
import com.melritix.activity.AllGoByRoadActivity;
import com.melritix.activity.FeedbackActivity;
import com.melritix.activity.HomeActivity;
import com.melritix.activity.LoginActivity;
import com.melritix.activity.MessageManageActivity;
import com.melritix.activity.RegisterActivity;
import com.melritix.entity.User;
import com.melritix.testing.AppServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The mine tab, as HomeActivity hosts it (tab 3; with type=setting after a login from it). */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * The expected nickname 游客5678 is made from this number's last four digits.
     */
    private static final String PHONE = "13912345678";

    @Rule
    public AppServer server = new AppServer();

    private ActivityController<HomeActivity> controller;

    @Before
    public void freshDatabase() throws Exception {
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls the static instance through reflection, so the next DbHelper use makes a new one.
        instance.set(null, null);
    }

    @After
    public void close() {
        controller.destroy();
    }

    private HomeActivity mineTab(Intent intent) {
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.bottom_mine).performClick();
        // Idles the main looper so the tab switch from the bottom bar is applied before views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Intent next(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void loggedOutItOffersLoginAndRegister() {
        HomeActivity home = mineTab(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.mine_noLogin_showView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.mine_login_showView).getVisibility());
        home.findViewById(R.id.mine_login).performClick();
        Intent login = next(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // From this tab, login opens with type "setting" and register with type "mineRegister".
        assertEquals("setting", login.getStringExtra("type"));
        home.findViewById(R.id.mine_register).performClick();
        Intent register = next(home);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("mineRegister", register.getStringExtra("type"));
        home.findViewById(R.id.mine_top_feedback).performClick();
        // Logged out, feedback leads to LoginActivity, while settings open either way.
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.mine_top_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void loggingInFromItShowsTheProfileAndItsPagesOpen() throws Exception {
        // The account must exist on the server before the login screen submits it.
        Accounts.registered(server, PHONE, "abc123");
        final HomeActivity home = mineTab(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.mine_login).performClick();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(home)).setup().get();
        ((EditText) login.findViewById(R.id.login_editPhone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_editPassword)).setText("abc123");
        login.findViewById(R.id.login).performClick();
        // Login finishes itself once the server accepts it. By then the mine tab has already
        // switched to the logged-in view.
        AppServer.await(login::isFinishing);
        assertEquals(View.VISIBLE, home.findViewById(R.id.mine_login_showView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.mine_noLogin_showView).getVisibility());

        // Login then starts home again. Delivering that intent through pause, newIntent and resume
        // is followed by the user's nickname appearing, which the wait below checks.
        controller.pause().newIntent(shadowOf(login).getNextStartedActivity()).resume();
        AppServer.await(() -> "游客5678".equals(((TextView) home.findViewById(R.id.mine_userName)).getText().toString()));

        home.findViewById(R.id.mine_head_portrait).performClick();
        Intent profile = next(home);
        assertEquals(UserInformationActivity.class.getName(), profile.getComponent().getClassName());
        // The profile page receives the whole User as a serializable extra.
        User user = (User) profile.getSerializableExtra("user");
        assertEquals(PHONE, user.getPhone());
        assertEquals("游客5678", user.getNickName());
        home.findViewById(R.id.mine_top_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.mine_top_message).performClick();
        assertEquals(MessageManageActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.mine_roadTaken_more).performClick();
        Intent more = next(home);
        assertEquals(AllGoByRoadActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("mine", more.getStringExtra("type"));
    }

    @Test
    public void resumingListsTheTripsOnce() throws Exception {
        String token = Accounts.login().getString("token");
        // The trip count comes straight from the API, so the list is compared with whatever the
        // server holds.
        int trips = Accounts.api("queryMyTimeTravel", "token", token).getJSONArray("data").size();
        HomeActivity home = mineTab(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        PullToRefreshListView pull = home.findViewById(R.id.mine_pullListView);
        ListView list = pull.getRefreshableView();
        // The wait needs both the row count and DISABLED pull-up together.
        AppServer.await(() -> rows(list) == trips && pull.getMode() == Mode.DISABLED);

        // leaving and coming back reloads the first page; pull-up is turned off again once it has arrived
        controller.pause().resume();
        // Resuming restarts at the first page, so pull-up is on again at once. Once the page
        // arrives it is disabled, and the count matches the first load rather than doubling.
        assertEquals(Mode.PULL_UP_TO_REFRESH, pull.getMode());
        AppServer.await(() -> pull.getMode() == Mode.DISABLED);
        assertEquals(trips, rows(list));
    }

    private static int rows(ListView list) {
        // Counts data rows only, leaving out header and footer views.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
