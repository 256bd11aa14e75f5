/*
 * Exercises SetPasswordActivity, started with the extras type, phone and verifyCode. It checks the
 * two entered passwords locally (non-empty, 6 to 18 characters, equal), then sends them with the
 * code. It finishes with a toast on success and stays open when the code is rejected. The code
 * comes from Accounts.resetCode for Accounts.PHONE, and Accounts.logsInWith confirms the new
 * password took effect.
 */
package com.melritix.activity;

import static com.melritix.activity.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melritix.R;
import com.melritix.testing.AppServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Entering a new password twice; type "changePassword" resets it with the phone's SMS code. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void changesThePasswordWithTheSmsCode() throws Exception {
        // The change flow runs with a logged-in account; the set flow below starts without one.
        Accounts.login();
        SetPasswordActivity a = start(Accounts.resetCode(server, Accounts.PHONE));
        assertEquals("修改密码", text(a, R.id.home_top_title));
        assertEquals("新的密码", text(a, R.id.setPassword_text));
        type(a, "abc123", "abc123");
        // The equality mark updates as the text changes, with no click needed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.setPassword_oneTwo_isEqual).getVisibility());
        a.findViewById(R.id.setPassword_next).performClick();
        // The activity finishes only after the server accepts, so the check waits.
        AppServer.await(a::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Accounts.logsInWith("abc123"));
    }

    @Test
    public void setsThePasswordWithTheSmsCode() throws Exception {
        // Only the type extra differs from the change flow, and it changes the title shown.
        SetPasswordActivity a = start("setPassword", Accounts.resetCode(server, Accounts.PHONE));
        assertEquals("设置密码", text(a, R.id.home_top_title));
        type(a, "frozen12", "frozen12");
        a.findViewById(R.id.setPassword_next).performClick();
        AppServer.await(a::isFinishing);
        assertTrue(Accounts.logsInWith("frozen12"));
    }

    @Test
    public void refusesEmptyShortDifferentPasswordsAndAWrongCode() {
        // The server rejects this code, which the last step of the test relies on.
        SetPasswordActivity a = start("000000");
        // Both fields empty is the first check and gets its own toast.
        a.findViewById(R.id.setPassword_next).performClick();
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast());
        // Five characters is one below the minimum of six.
        type(a, "abc12", "abc12");
        a.findViewById(R.id.setPassword_next).performClick();
        assertEquals("请输入6-18位密码", ShadowToast.getTextOfLatestToast());
        type(a, "abc123", "abc124");
        // On a mismatch the mark is INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.setPassword_oneTwo_isEqual).getVisibility());
        a.findViewById(R.id.setPassword_next).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(a, "abc123", "abc123");
        a.findViewById(R.id.setPassword_next).performClick();
        // Valid passwords pass the local checks and reach the server, which refuses the code; the
        // page stays open.
        AppServer.await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    /**
     * changePassword is the default type, matching the first test.
     */
    private static SetPasswordActivity start(String verifyCode) {
        return start("changePassword", verifyCode);
    }

    private static SetPasswordActivity start(String type, String verifyCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("phone", Accounts.PHONE);
        intent.putExtra("verifyCode", verifyCode);
        return Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
    }

    private static void type(SetPasswordActivity a, String password, String again) {
        ((EditText) a.findViewById(R.id.setPassword_editPassword)).setText(password);
        ((EditText) a.findViewById(R.id.setPassword_editPasswordTwo)).setText(again);
    }
}
