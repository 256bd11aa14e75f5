/*
 * Exercises the version settings screen against the backend that the AppServer rule runs. A first
 * activity instance starts the same network version check the home screen runs, and that check
 * writes the reported version name and code into PrefsUtil preferences. A second instance then
 * shows the stored version and offers the update in a popup. The two instances must run in this
 * order, because the second screen only shows what the first check saved.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.Utils.UpdateUtil;
import com.melritix.testing.AppServer;
import com.melritix.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The version page of the settings, after the update check that the home screen runs at start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void checksShowsTheNewVersionAndOffersTheUpdate() {
        // 首页启动时的版本检查：服务器按本机版本号（1）回答更新的版本
        UpdateVersionActivity first = start();
        UpdateUtil.getInstance(first).getNetVersionCode(first.findViewById(R.id.updateVersion_LinearLayout));
        // The check answers asynchronously, so the test polls until the version name reaches
        // preferences instead of asserting at once.
        AppServer.await(() -> "1.1".equals(PrefsUtil.getString("versionname", "")));
        assertEquals("2", PrefsUtil.getString("versioncode", ""));
        // The popup from the check is dismissed before the second screen starts, so none of its
        // popups stays showing.
        UpdateUtil.getInstance(first).dismissPopub();

        UpdateVersionActivity a = start();
        assertEquals("更新版本", text(a.findViewById(R.id.tv_titletext)));
        assertEquals("1.1", text(a.findViewById(R.id.mine_set_versionLogo)));
        a.findViewById(R.id.mine_set_updateVersion).performClick();
        // The application shadow reports the most recently shown popup, which here is the one this
        // click opened.
        View popup = latestPopup().getContentView();
        assertEquals("发现新版本：1.1", text(popup.findViewById(R.id.find_new_version)));
        assertEquals("1、新增时光游记\n2、修改密码更方便\n3、修复已知问题\n", text(popup.findViewById(R.id.update_content)));
        // 立即更新：下载安装包（服务器上没有签名相同的安装包，下载失败）
        popup.findViewById(R.id.update_yes).performClick();
        // The download cannot succeed, so the test only waits for the failure toast.
        AppServer.await(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * setup() runs create, start and resume, so each new instance reads preferences as they stand
     * at that moment.
     */
    private static UpdateVersionActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateVersionActivity.class);
        return Robolectric.buildActivity(UpdateVersionActivity.class, intent).setup().get();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
