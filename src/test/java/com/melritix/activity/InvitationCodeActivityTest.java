/*
 * Runs InvitationCodeActivity under Robolectric from intents built by start, which puts the
 * field's starting value under a key picked by the type extra. Each test types into the single
 * EditText and presses the top-right title button. In code mode the check goes to the AppServer
 * rule, so those steps wait with AppServer.await before asserting. The nickname mode finishes
 * straight after the click and is asserted without waiting. Results are read from the shadow
 * activity's result code and result intent, which are the extras the caller receives.
 */
package com.melritix.activity;

import static com.melritix.activity.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** The one-field editor, as RegisterActivity opens it for the invitation code (and for a nickname). */
@RunWith(RobolectricTestRunner.class)
public class InvitationCodeActivityTest {

    /**
     * A new AppServer per test answers the code check: it accepts 2468 and refuses 9999.
     */
    @Rule
    public AppServer server = new AppServer();

    @Test
    public void verifiesTheCodeAndReturnsItToRegister() {
        // No starting value is given, so start adds only the type extra.
        InvitationCodeActivity a = start("invitationCode", null);
        assertEquals("邀请码", text(a, R.id.home_top_title));
        ((EditText) a.findViewById(R.id.setPassword_editInvitationCode)).setText("2468");
        // The top-right text view in the title bar is the submit button in both modes.
        a.findViewById(R.id.home_top_right_tv).performClick();
        // Verification is asynchronous and the activity finishes only after the reply, so waiting
        // on isFinishing keeps the result checks after it.
        AppServer.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // RegisterActivity reads data.getExtras().getString("invitationCode")
        assertEquals("2468", shadowOf(a).getResultIntent().getExtras().getString("invitationCode"));
    }

    @Test
    public void editsANickname() {
        // In nickname mode the old value travels as oldNickname and appears prefilled in the same
        // field.
        InvitationCodeActivity a = start("nickname", "游客0001");
        assertEquals("修改昵称", text(a, R.id.home_top_title));
        EditText field = a.findViewById(R.id.setPassword_editInvitationCode);
        assertEquals("游客0001", field.getText().toString());
        // After the clear click the button is gone and the field is empty, as the error toast on
        // the next submit shows.
        a.findViewById(R.id.invitationCode_delect_invitationCode).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.invitationCode_delect_invitationCode).getVisibility());
        a.findViewById(R.id.home_top_right_tv).performClick();
        assertEquals("用户昵称输入有误", ShadowToast.getTextOfLatestToast());
        field.setText("山间行客");
        a.findViewById(R.id.home_top_right_tv).performClick();
        // There is no wait here because the nickname is checked locally and the activity finishes
        // during the click.
        assertTrue(a.isFinishing());
        assertEquals("山间行客", shadowOf(a).getResultIntent().getStringExtra("nickName"));
    }

    @Test
    public void refusesEmptyShortAndUnknownCodes() {
        // A starting value of 12 is shown, then fails the four-digit rule before any request is
        // made.
        InvitationCodeActivity a = start("invitationCode", "12");
        EditText field = a.findViewById(R.id.setPassword_editInvitationCode);
        assertEquals("12", field.getText().toString());
        a.findViewById(R.id.home_top_right_tv).performClick();
        assertEquals("请输入4位数邀请码", ShadowToast.getTextOfLatestToast());
        // An empty field gets its own toast, separate from the one for a short code.
        field.setText("");
        a.findViewById(R.id.home_top_right_tv).performClick();
        assertEquals("请输入邀请码!", ShadowToast.getTextOfLatestToast());
        field.setText("9999");
        a.findViewById(R.id.home_top_right_tv).performClick();
        // 9999 passes the local checks, so the refusal comes from the server and its toast appears
        // only after the reply.
        AppServer.await(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the editor open so the user can try again.
        assertFalse(a.isFinishing());
    }

    /**
     * The nickname type puts the value under oldNickname, and any other type puts a non-null value
     * under invitationCode. A null value adds no extra. setup drives the lifecycle through resume,
     * so the views exist when the tests use them.
     */
    private static InvitationCodeActivity start(String type, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationCodeActivity.class);
        intent.putExtra("type", type);
        if ("nickname".equals(type)) {
            intent.putExtra("oldNickname", value);
        } else if (value != null) {
            intent.putExtra("invitationCode", value);
        }
        return Robolectric.buildActivity(InvitationCodeActivity.class, intent).setup().get();
    }
}
