/*
 * Drives ModifyPswdActivity for a user logged in through Accounts.login, filling the old, new and
 * repeated password fields with type and pressing submit. Local rules are checked during the click
 * in a fixed order, and each produces its own toast. Server answers are awaited, and after each
 * outcome Accounts.logsInWith confirms on the server which password is valid. A successful change
 * clears the stored token and opens LoginActivity with the phone.
 */
package com.melritix.activity;

import static com.melritix.activity.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Changing the password with the old one, for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPswdActivityTest {

    /**
     * The server holds the account whose password is changed and answers every change request.
     */
    @Rule
    public AppServer server = new AppServer();

    @Test
    public void changesThePasswordThenOpensLogin() throws Exception {
        // The login leaves a token in preferences, and the change request uses it.
        Accounts.login();
        ModifyPswdActivity a = start();
        assertEquals("修改密码", text(a, R.id.home_top_title));
        // The old password, the new one and its repetition, which must match.
        type(a, Accounts.PASSWORD, "newpass1", "newpass1");
        a.findViewById(R.id.modifyPswd_submit).performClick();
        AppServer.await(a::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(a).getNextStartedActivity();
        // The class is compared by name string, which gives the same check as the class reference.
        assertEquals("com.melritix.activity.LoginActivity", login.getComponent().getClassName());
        assertEquals(Accounts.PHONE, login.getStringExtra("phone"));
        // Success clears the stored token and passes the phone to LoginActivity to prefill.
        assertEquals("", PrefsUtil.getString("token", ""));
        // This checks on the server that only the new password works now.
        assertTrue(Accounts.logsInWith("newpass1"));
        assertFalse(Accounts.logsInWith(Accounts.PASSWORD));
    }

    @Test
    public void refusesBadInputAWrongOldPasswordAndAnExpiredLogin() throws Exception {
        Accounts.login();
        ModifyPswdActivity a = start();
        // Each submit stops at the first rule that fails, in this order: old password empty, old
        // password too short, new password empty, new password too short, mismatch.
        a.findViewById(R.id.modifyPswd_submit).performClick();
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type(a, "12345", "", "");
        a.findViewById(R.id.modifyPswd_submit).performClick();
        assertEquals("请输入6-18位原密码", ShadowToast.getTextOfLatestToast());
        type(a, "654321", "", "");
        a.findViewById(R.id.modifyPswd_submit).performClick();
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        // abc12 has five characters, below the six-character minimum for the new password.
        type(a, "654321", "abc12", "abc12");
        a.findViewById(R.id.modifyPswd_submit).performClick();
        assertEquals("请输入6-18位新密码", ShadowToast.getTextOfLatestToast());
        type(a, "654321", "newpass1", "newpass2");
        a.findViewById(R.id.modifyPswd_submit).performClick();
        assertEquals("新密码不一致", ShadowToast.getTextOfLatestToast());
        type(a, "654321", "newpass1", "newpass1");
        a.findViewById(R.id.modifyPswd_submit).performClick();
        // Every local rule passes, so the wrong old password is reported by the server and the
        // page stays open.
        AppServer.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        // With a token the server does not accept, the activity shows a dialog instead of a toast,
        // and the password stays unchanged.
        PrefsUtil.putString("token", "expired");
        a.findViewById(R.id.modifyPswd_submit).performClick();
        AppServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Accounts.logsInWith(Accounts.PASSWORD));
    }

    private static ModifyPswdActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPswdActivity.class);
        return Robolectric.buildActivity(ModifyPswdActivity.class, intent).setup().get();
    }

    /**
     * All three fields are set every time, so text left from an earlier step never reaches the
     * next check.
     */
    private static void type(ModifyPswdActivity a, String old, String password, String again) {
        ((EditText) a.findViewById(R.id.edit_oldPassword)).setText(old);
        ((EditText) a.findViewById(R.id.edit_newPassword)).setText(password);
        ((EditText) a.findViewById(R.id.edit_newPasswordTwo)).setText(again);
    }
}
