/*
 * Exercises the registration screen, opened with a phone extra. Tests request an SMS code and read
 * it back from the server's store, fill code and password, then tap register. Success starts
 * PersonalPhoto with a new-user account and finishes the screen. Also checked: the privacy page,
 * an invitation code returned from its own screen, the existing-user dialog leading to the
 * password reset, and local, server and network refusals. Every click goes through tap, so
 * consecutive clicks are never swallowed by the screen's tap filter.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.bean.UserAccount;
import com.melritix.testing.AppServer;
import com.melritix.util.Constants;
import com.melritix.util.CryptoUtil;

import java.time.Duration;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration, as LoginActivity opens it with the typed phone. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Used both as the intent extra and as the key for looking up codes and users in the server
     * store.
     */
    private static final String PHONE = "13912345678";

    @Rule
    public AppServer server = new AppServer();

    private static RegisterActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        intent.putExtra("phone", PHONE);
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /** A tap a moment after the last one (the screen ignores a second tap within half a second). */
    private static void tap(Activity a, int id) {
        // Advancing a full second clears the half-second window and also runs any main-looper work
        // that became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }

    private static void fill(Activity a, String code, String password) {
        ((EditText) a.findViewById(R.id.register_editCode)).setText(code);
        Accounts.typeKeys((EditText) a.findViewById(R.id.register_editPassword), password);
    }

    /** The code the server sent to the phone, read where the phone would get it. */
    private String smsCode(RegisterActivity a) {
        tap(a, R.id.getCode_frameLayout);
        // The code request is asynchronous, so this polls until the store holds a code for PHONE.
        AppServer.await(() -> server.server().store().smsCode(PHONE) != null);
        return server.server().store().smsCode(PHONE);
    }

    @Test
    public void registersANewUserWithTheSmsCodeAndGoesOnToThePhoto() {
        RegisterActivity register = open();
        assertEquals("注册", ((TextView) register.findViewById(R.id.home_top_title)).getText().toString());
        fill(register, smsCode(register), "frozen12");
        tap(register, R.id.register);
        AppServer.await(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));

        Intent photo = shadowOf(register).getNextStartedActivity();
        assertEquals(PersonalPhoto.class.getName(), photo.getComponent().getClassName());
        UserAccount account = (UserAccount) photo.getSerializableExtra(Constants.EXTRA_TRANS_ACCOUNT);
        assertTrue(account.isNewUser());
        assertEquals(PHONE, account.getPhone());
        assertTrue(register.isFinishing());
        Map<String, Object> stored = server.server().store().userByPhone(PHONE);
        // The server keeps CryptoUtil.encoder of the password rather than the text typed, and the
        // SMS code is gone once it has been used.
        assertEquals(CryptoUtil.encoder("frozen12"), stored.get("password"));
        assertNull(server.server().store().smsCode(PHONE));
    }

    @Test
    public void thePrivacyPageAndTheInvitationCodeThatGoesWithTheRegistration() {
        RegisterActivity register = open();
        tap(register, R.id.register_privacy_policy);
        Intent privacy = shadowOf(register).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy link starts WebViewActivity with type "privacyPolicy" and the title "隐私条款".
        assertEquals("privacyPolicy", privacy.getStringExtra("type"));
        assertEquals("隐私条款", privacy.getStringExtra("title"));

        tap(register, R.id.register_invitation_code);
        Intent invitation = shadowOf(register).getNextStartedActivity();
        assertEquals(InvitationCodeActivity.class.getName(), invitation.getComponent().getClassName());
        assertEquals("invitationCode", invitation.getStringExtra("type"));
        // Returning RESULT_OK with "8888" is what the invitation screen would do; the code then
        // goes out with the registration and is stored on the new user.
        shadowOf(register).receiveResult(invitation, Activity.RESULT_OK, new Intent().putExtra("invitationCode", "8888"));
        fill(register, smsCode(register), "frozen12");
        tap(register, R.id.register);
        AppServer.await(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("8888", server.server().store().userByPhone(PHONE).get("invitationCode"));
    }

    @Test
    public void anExistingUserIsOfferedThePasswordReset() throws Exception {
        // The phone already has an account with "abc123". Registering again with "xyz789" opens
        // the old-user dialog, its right button opens the reset screen with the phone, and the
        // stored password stays unchanged.
        Accounts.registered(server, PHONE, "abc123");
        RegisterActivity register = open();
        fill(register, smsCode(register), "xyz789");
        tap(register, R.id.register);
        AppServer.await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("哇,原来是老用户!", ((TextView) dialog.findViewById(R.id.util_dialog_title)).getText().toString());
        dialog.findViewById(R.id.util_dialog_right).performClick();
        Intent retrieve = shadowOf(register).getNextStartedActivity();
        assertEquals(RetrievePasswordActivity.class.getName(), retrieve.getComponent().getClassName());
        assertEquals(PHONE, retrieve.getStringExtra("phone"));
        assertEquals(CryptoUtil.encoder("abc123"), server.server().store().userByPhone(PHONE).get("password"));
    }

    @Test
    public void refusesBadInputWrongCodesBadInvitationsAndNoNetwork() {
        RegisterActivity register = open();
        ((EditText) register.findViewById(R.id.register_editPhone)).setText("1391234");
        tap(register, R.id.getCode_frameLayout);
        // "1391234" is too short, so both the code button and register refuse locally; the toast
        // is asserted without waiting for any server reply.
        assertEquals("手机号码格式输入有误", ShadowToast.getTextOfLatestToast());
        tap(register, R.id.register);
        assertEquals("手机号码格式输入有误", ShadowToast.getTextOfLatestToast());

        ((EditText) register.findViewById(R.id.register_editPhone)).setText(PHONE);
        String code = smsCode(register);
        fill(register, "12a456", "abc123");
        tap(register, R.id.register);
        // A code containing a letter, and then "abc" as a password, are each refused before any
        // request is sent.
        assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
        fill(register, code, "abc");
        tap(register, R.id.register);
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast());
        // Adding one modulo a million and zero-padding to six digits always yields a different
        // six-digit code; for example "999999" becomes "000000". The server rejects it.
        fill(register, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000), "abc123");
        tap(register, R.id.register);
        AppServer.await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

        tap(register, R.id.register_invitation_code);
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("invitationCode", "0000"));
        fill(register, code, "abc123");
        tap(register, R.id.register);
        // "0000" is sent as the invitation code with otherwise valid input, and the server refuses
        // it.
        AppServer.await(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));

        server.server().stop();
        tap(register, R.id.getCode_frameLayout);
        AppServer.await(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // After every refusal and the network failure, no user was ever created for PHONE.
        assertNull(server.server().store().userByPhone(PHONE));
    }
}
