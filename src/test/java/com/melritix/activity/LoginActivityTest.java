/*
 * Opens LoginActivity under Robolectric with the extras each caller uses, then fills the phone and
 * password fields and clicks login. Accounts seeds accounts on the AppServer rule. Successful
 * logins are asynchronous, so each one waits on isFinishing and then inspects the next started
 * intent, the preferences and the database row. freshDatabase must run before every test because
 * DbHelper and MyApplication.isPlayerActive are static and would otherwise carry state from one
 * test to the next. Local validation errors show their toast during the click, while server and
 * network errors are awaited.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.application.MyApplication;
import com.melritix.entity.User;
import com.melritix.testing.AppServer;
import com.melritix.util.PrefsUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screen, as the guide (guide=true), the mine tab (type=setting) and skipLogin (clazz_name) open it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The server takes logins for accounts registered on it, and a test stops it to simulate a
     * lost network.
     */
    @Rule
    public AppServer server = new AppServer();

    /** Each test has its own app folder, so the database is opened anew. */
    @Before
    public void freshDatabase() throws Exception {
        // DbHelper holds a static singleton, and nulling its private instance field forces the
        // next call to open the database in this test's app folder instead of reusing an earlier
        // one.
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // isPlayerActive is static, so it is reset here for the login test to check that it stays
        // false.
        MyApplication.isPlayerActive = false;
    }

    /**
     * setup runs create through resume, so the layout is inflated and the intent's extras have
     * been read.
     */
    private static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Booleans go through the boolean putExtra overload so the activity can read them as booleans.
     * Any other value is cast to String, and null adds no extra at all.
     */
    private static Intent from(String key, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value != null) {
            intent.putExtra(key, (String) value);
        }
        return intent;
    }

    private static void type(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_editPhone)).setText(phone);
        // The password goes in through Accounts.typeKeys rather than setText, while the phone
        // field is set directly.
        Accounts.typeKeys((EditText) login.findViewById(R.id.login_editPassword), password);
        // The click validates synchronously, and only valid input leads to a request.
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void logInStoresTheAccountAndOpensHome() throws Exception {
        Accounts.registered(server, "13912345678", "major12");
        // guide=true is the first-run route, and after login it opens HomeActivity without a type
        // extra.
        final LoginActivity login = open(from("guide", true));
        type(login, "13912345678", "major12");
        AppServer.await(login::isFinishing);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNull(home.getStringExtra("type"));
        // The saved token must be non-empty and equal to the token in the database row checked
        // below.
        String token = PrefsUtil.getString("token", "");
        assertFalse(token.isEmpty());
        assertEquals("13912345678", PrefsUtil.getString("phone", null));
        // With no nickname on the account, the name is a fixed prefix plus the phone's last four
        // digits, so 13912345678 gives 5678.
        assertEquals("游客5678", PrefsUtil.getUserName());
        assertFalse(MyApplication.isPlayerActive);
        User user = DbHelper.getCurrentUser("13912345678");
        assertEquals(token, user.getToken());
        assertEquals("游客5678", user.getNickName());
        // Both id fields of the stored user hold the same value, and it equals the userId long in
        // preferences written as text.
        assertEquals(user.getId(), user.getAilvid());
        assertEquals(String.valueOf(PrefsUtil.getLong("userId", -1)), user.getId());
    }

    @Test
    public void afterLoggingInItGoesOnAsTheExtrasSay() throws Exception {
        Accounts.registered(server, "13912345678", "abc123");
        // type=setting is handed on unchanged to the HomeActivity intent.
        final LoginActivity fromMine = open(from("type", "setting"));
        type(fromMine, "13912345678", "abc123");
        AppServer.await(fromMine::isFinishing);
        Intent home = shadowOf(fromMine).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("setting", home.getStringExtra("type"));

        // clazz_name names the activity to return to. It is started with FLAG_ACTIVITY_CLEAR_TOP,
        // so an existing instance comes to the front instead of a new one being stacked.
        final LoginActivity fromCamera = open(from("clazz_name", HomeActivity.class.getName()));
        type(fromCamera, "13912345678", "abc123");
        AppServer.await(fromCamera::isFinishing);
        Intent back = shadowOf(fromCamera).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void refusesBadInputWrongPasswordsUnknownUsersAndNoNetwork() throws Exception {
        Accounts.registered(server, "13912345678", "abc123");
        LoginActivity login = open(from("guide", true));
        type(login, "", "abc123");
        assertEquals("手机号码格式输入有误", ShadowToast.getTextOfLatestToast());
        // 12345 is too short to be a phone number and gets the same toast as an empty field.
        type(login, "12345", "abc123");
        assertEquals("手机号码格式输入有误", ShadowToast.getTextOfLatestToast());
        type(login, "13912345678", "");
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast());
        // abc12 has five characters, one below the six-character minimum.
        type(login, "13912345678", "abc12");
        assertEquals("请输入6-18位密码", ShadowToast.getTextOfLatestToast());

        // A wrong password for a known phone is refused by the server, and the login button must
        // be clickable again so the user can retry.
        type(login, "13912345678", "abc124");
        AppServer.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.login).isClickable());
        type(login, "13912340000", "abc123");
        AppServer.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped the request fails at the network level, which gives its own
        // toast. Nothing is stored and the screen stays open.
        server.server().stop();
        type(login, "13912345678", "abc123");
        AppServer.await(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", PrefsUtil.getString("token", ""));
    }

    @Test
    public void browsingWithoutLoginOpensHomeAsATouristOrReturnsToTheCaller() {
        LoginActivity login = open(from("guide", true));
        // Browsing without an account needs no server: it sets isTourist, opens home and finishes
        // during the click.
        login.findViewById(R.id.login_casual_stroll).performClick();
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(PrefsUtil.getBoolean("isTourist", false));
        assertTrue(login.isFinishing());

        // With clazz_name set, browsing goes back to the named activity with CLEAR_TOP instead of
        // opening a fresh home.
        LoginActivity fromCamera = open(from("clazz_name", HomeActivity.class.getName()));
        fromCamera.findViewById(R.id.login_casual_stroll).performClick();
        Intent back = shadowOf(fromCamera).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void registerAndForgotPasswordTakeTheTypedPhoneAlong() {
        // The phone extra prefills the phone field.
        LoginActivity login = open(from("phone", "13912345678"));
        assertEquals("13912345678", ((EditText) login.findViewById(R.id.login_editPhone)).getText().toString());

        login.findViewById(R.id.login_register).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13912345678", register.getStringExtra("phone"));

        ((EditText) login.findViewById(R.id.login_editPhone)).setText("1391234");
        // With a seven-digit number in the field, forgot-password opens without a phone extra,
        // while register received the full number.
        login.findViewById(R.id.login_forget_password).performClick();
        Intent retrieve = shadowOf(login).getNextStartedActivity();
        assertEquals(RetrievePasswordActivity.class.getName(), retrieve.getComponent().getClassName());
        assertNull(retrieve.getStringExtra("phone"));
    }
}
