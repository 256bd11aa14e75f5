/*
 * Opens PersonalPhoto the way RegisterActivity does, with a new account's data and either a type
 * or a clazz_name extra. The first test picks an avatar through a simulated gallery result and
 * awaits the upload. It then edits the nickname by running InvitationCodeActivity from the exact
 * intent the page started and feeding that result back. Completing saves the profile on the server
 * and in preferences and the database, then opens home. The second test checks the skip route back
 * to the caller and that an account with a rejected token is refused and stays on the page.
 */
package com.melritix.activity;

import static com.melritix.activity.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.bean.UserAccount;
import com.melritix.entity.User;
import com.melritix.testing.AppServer;
import com.melritix.util.Constants;
import com.melritix.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The step after registering, as RegisterActivity opens it with the new account. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPhotoTest {

    /**
     * The server stores the uploaded avatar and the profile changes that the assertions later read
     * back.
     */
    @Rule
    public AppServer server = new AppServer();

    @Test
    public void setsAvatarAndNicknameThenOpensTheMineTab() throws Exception {
        // The returned account JSON holds the name, token and userId used below.
        JSONObject account = Accounts.login();
        // Removing the token lets the test see that completing stores the account's token itself.
        PrefsUtil.remove("token");
        PersonalPhoto a = start(account, "setting", null);
        assertEquals(account.getString("name"), text(a, R.id.personal_photo_nickname));

        // 头像：从相册选一张图，上传
        a.findViewById(R.id.personal_photo_avatar).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // The upload is asynchronous, and waiting for its toast makes sure the avatar name is
        // saved before completing.
        AppServer.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // 昵称：在编辑页修改后带回
        a.findViewById(R.id.personal_photo_nickname).performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        // The editor is built from the very request intent, so it opens in nickname mode with the
        // current name prefilled.
        InvitationCodeActivity edit = Robolectric.buildActivity(InvitationCodeActivity.class, request).setup().get();
        EditText field = edit.findViewById(R.id.setPassword_editInvitationCode);
        assertEquals(account.getString("name"), field.getText().toString());
        field.setText("山间行客");
        edit.findViewById(R.id.home_top_right_tv).performClick();
        // Handing the editor's result code and intent back to the page stands in for the system
        // returning the result.
        shadowOf(a).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("山间行客", text(a, R.id.personal_photo_nickname));

        // Completing sends the name and avatar with the account's token, then stores both locally
        // and opens home, passing type on.
        a.findViewById(R.id.personal_photo_complete).performClick();
        AppServer.await(a::isFinishing);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals("com.melritix.activity.HomeActivity", home.getComponent().getClassName());
        assertEquals("setting", home.getStringExtra("type"));
        assertEquals(account.getString("token"), PrefsUtil.getString("token", ""));
        assertEquals("山间行客", PrefsUtil.getString("userName", ""));
        // The profile is read back from the server by userId to confirm that both the name and the
        // uploaded avatar were saved there.
        JSONObject stored = Accounts.api("getHisUser", "userId", account.getString("userId")).getJSONObject("data");
        assertEquals("山间行客", stored.getString("name"));
        assertEquals(PrefsUtil.getString("headPicUrl", ""), stored.getString("avatar"));
        // Uploaded avatar names start with avatar_, and the same name is kept in headPicUrl.
        assertTrue(stored.getString("avatar").startsWith("avatar_"));
        User user = DbHelper.getCurrentUser(Accounts.PHONE);
        assertEquals("山间行客", user.getNickName());
        // The database row stores the server userId as ailvid.
        assertEquals(account.getString("userId"), user.getAilvid());
    }

    @Test
    public void skipsToTheCallerAndRefusesAnExpiredAccount() throws Exception {
        JSONObject account = Accounts.login();
        // With no type, start sets clazz_name instead, and skipping returns to that activity.
        PersonalPhoto a = start(account, null, "com.melritix.activity.MessageManageActivity");
        // The top-right title text is the skip button here. It goes back with CLEAR_TOP and still
        // saves the current name.
        a.findViewById(R.id.home_top_right_tv).performClick();
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals("com.melritix.activity.MessageManageActivity", back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(account.getString("name"), PrefsUtil.getString("userName", ""));

        // With a token the server rejects, completing shows the expired-login toast and the page
        // stays open.
        account.put("token", "expired");
        PersonalPhoto stale = start(account, "setting", null);
        stale.findViewById(R.id.personal_photo_complete).performClick();
        AppServer.await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());
    }

    /** Opened as RegisterActivity opens it: login extras, the new account, the invitation code. */
    private static PersonalPhoto start(JSONObject account, String type, String clazzName) {
        // Exactly one of type and clazz_name is put, matching the two ways callers continue after
        // this page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalPhoto.class);
        if (type != null) {
            intent.putExtra("type", type);
        } else {
            intent.putExtra("clazz_name", clazzName);
        }
        // The account JSON is converted to UserAccount, the type carried under
        // EXTRA_TRANS_ACCOUNT.
        intent.putExtra(Constants.EXTRA_TRANS_ACCOUNT, JSON.toJavaObject(account, UserAccount.class));
        // The invitationCode extra is present but null, as for a registration made without a code.
        intent.putExtra("invitationCode", (String) null);
        return Robolectric.buildActivity(PersonalPhoto.class, intent).setup().get();
    }

    /**
     * Writes a 40 by 40 bitmap filled with one colour to a temporary PNG file, giving the picker
     * result a real image file to point at.
     */
    private static File picture() throws Exception {
        File file = File.createTempFile("album", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2fb4f0);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
