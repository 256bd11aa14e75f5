/*
 * Exercises the password reset screen, opened with a phone and type "setting". A test requests a
 * code, reads it from the server store, fills the code and a new password, and taps next. Success
 * stores the encoded new password and starts LoginActivity with the same phone and type. Also
 * checked: refusals for an unregistered phone, empty or wrong codes, a short password, and a
 * stopped server.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.util.CryptoUtil;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The password reset, as RegisterActivity's existing-user dialog opens it (phone, type=setting). */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordActivityTest {

    private static final String PHONE = "13912345678";

    @Rule
    public AppServer server = new AppServer();

    private static RetrievePasswordActivity open(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetrievePasswordActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("type", "setting");
        return Robolectric.buildActivity(RetrievePasswordActivity.class, intent).setup().get();
    }

    /**
     * Idles a second before each click, the same way the registration tests do, so no click falls
     * inside the screen's tap filter.
     */
    private static void tap(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }

    private static void fill(Activity a, String code, String password) {
        ((EditText) a.findViewById(R.id.password_editCode)).setText(code);
        Accounts.typeKeys((EditText) a.findViewById(R.id.password_editPassWord), password);
    }

    @Test
    public void resetsThePasswordWithTheSmsCodeAndReturnsToLogin() throws Exception {
        Accounts.registered(server, PHONE, "abc123");
        RetrievePasswordActivity retrieve = open(PHONE);
        assertEquals(PHONE, ((EditText) retrieve.findViewById(R.id.password_editPhone)).getText().toString());
        tap(retrieve, R.id.password_getCode_frameLayout);
        AppServer.await(() -> server.server().store().smsCode(PHONE) != null);
        fill(retrieve, server.server().store().smsCode(PHONE), "jrxyz789");
        tap(retrieve, R.id.password_next);
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the polling condition also keeps it in
        // the array for the checks below.
        AppServer.await(() -> (started[0] = shadowOf(retrieve).getNextStartedActivity()) != null);

        assertEquals(CryptoUtil.encoder("jrxyz789"), server.server().store().userByPhone(PHONE).get("password"));
        Intent login = started[0];
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(PHONE, login.getStringExtra("phone"));
        assertEquals("setting", login.getStringExtra("type"));
    }

    @Test
    public void refusesUnknownPhonesBadInputWrongCodesAndNoNetwork() throws Exception {
        RetrievePasswordActivity unknown = open("13900000000");
        tap(unknown, R.id.password_getCode_frameLayout);
        // "13900000000" has no account, so the server refuses to send a code.
        AppServer.await(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));

        Accounts.registered(server, PHONE, "abc123");
        RetrievePasswordActivity retrieve = open(PHONE);
        tap(retrieve, R.id.password_getCode_frameLayout);
        AppServer.await(() -> server.server().store().smsCode(PHONE) != null);
        String code = server.server().store().smsCode(PHONE);
        fill(retrieve, "", "jrxyz789");
        tap(retrieve, R.id.password_next);
        assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
        // An empty code is refused first, then "xyz78" as the password, both without a server
        // call.
        fill(retrieve, code, "xyz78");
        tap(retrieve, R.id.password_next);
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast());
        // Adds one modulo a million and zero-pads to six digits, giving a code that never matches
        // the one sent; for example "999999" becomes "000000".
        fill(retrieve, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000), "jrxyz789");
        tap(retrieve, R.id.password_next);
        AppServer.await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

        server.server().stop();
        fill(retrieve, code, "jrxyz789");
        tap(retrieve, R.id.password_next);
        AppServer.await(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, valid input only produces the network toast, and no login
        // screen is started.
        assertNull(shadowOf(retrieve).getNextStartedActivity());
    }
}
