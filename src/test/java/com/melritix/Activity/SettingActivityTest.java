/*
 * Checks the settings page: the version row, cache clearing, and the two logout choices. Each case
 * is driven by preference values or files prepared before open builds the activity. The @Before
 * step clears DbHelper's static instance field, so every test gets a newly built helper rather
 * than one left from an earlier test. toastText handles both toast kinds: it reads the R.id.text
 * view of a custom toast layout and falls back to plain text when the toast has no view.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.activity.LoginActivity;
import com.melritix.application.MyApplication;
import com.melritix.testing.AppServer;
import com.melritix.util.PrefsUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings page, as MineFragment opens it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Before
    public void freshDatabase() throws Exception {
        // The static field is reached by reflection and set with a null receiver. The next
        // DbHelper call then builds a new instance instead of reusing the previous one.
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
    }

    private static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        // A toast with a custom view keeps its message in that view's R.id.text. Otherwise the
        // shadow's recorded text is returned.
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void theVersionRowUpdatesOnlyWhenANewerVersionWasFoundAndAboutOpens() {
        SettingActivity setting = open();
        assertEquals("设置", ((TextView) setting.findViewById(R.id.tv_titletext)).getText().toString());
        // With no stored versioncode, the new-version marker is hidden and tapping the row only
        // shows the already-latest toast.
        assertEquals(View.GONE, setting.findViewById(R.id.mine_set_findNewVersion).getVisibility());
        setting.findViewById(R.id.mine_set_updateversion).performClick();
        assertEquals("已是最新版本", toastText());
        setting.findViewById(R.id.mine_set_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // Storing versioncode "2" before a second open shows the marker. The same row then opens
        // UpdateVersionActivity instead of showing a toast.
        PrefsUtil.putString("versioncode", "2");
        SettingActivity newer = open();
        assertEquals(View.VISIBLE, newer.findViewById(R.id.mine_set_findNewVersion).getVisibility());
        newer.findViewById(R.id.mine_set_updateversion).performClick();
        assertEquals(UpdateVersionActivity.class.getName(), shadowOf(newer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearingTheCacheDeletesFilesButKeepsTheDatabase() throws Exception {
        File temp = new File(MyApplication.AppPath, "temp");
        temp.mkdirs();
        // 1536 bytes is 1.5 KB, which is the amount the first clear must report in its toast.
        Files.write(new File(temp, "json.txt").toPath(), new byte[1536]);
        // A file under the database folder must survive the clear, while the temp file must not.
        File db = new File(MyApplication.AppPath, "database/keep.db");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), new byte[10]);

        SettingActivity setting = open();
        setting.findViewById(R.id.mine_set_clearcache).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要清除缓存吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clear result reaches the UI through the main looper, so the looper is idled before
        // the toast and the files are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("共清除缓存1.5kb", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(temp, "json.txt").exists());
        assertTrue(db.exists());

        // A second clear finds nothing left under temp and reports that there is no cache to
        // clear.
        setting.findViewById(R.id.mine_set_clearcache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有需要清除的缓存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutIsOfferedOnlyWhenLoggedInAndEitherSwitchesAccountOrLogsOut() {
        // Without a token the exit row is hidden.
        assertEquals(View.GONE, open().findViewById(R.id.mine_set_exit).getVisibility());

        // A stored token and phone make the page treat the user as logged in.
        PrefsUtil.putString("token", "some-token");
        PrefsUtil.putString("phone", "13912345678");
        SettingActivity setting = open();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.mine_set_exit).getVisibility());
        setting.findViewById(R.id.mine_set_exit).performClick();
        // The logout option opens LoginActivity and finishes the page but keeps the token, so it
        // works as an account switch rather than a sign-out.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertEquals("some-token", PrefsUtil.getString("token", ""));

        SettingActivity again = open();
        again.findViewById(R.id.mine_set_exit).performClick();
        // The exit option resets token to empty, phone to "0" and id to "default", then finishes
        // the page.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exit).performClick();
        assertEquals("", PrefsUtil.getString("token", ""));
        assertEquals("0", PrefsUtil.getString("phone", ""));
        assertEquals("default", PrefsUtil.getString("id", ""));
        assertTrue(again.isFinishing());
    }
}
