/*
 * Tests the push receiver end to end under Robolectric. The splash screen's startup binds push and
 * reports the device to AppServer, and broadcasts using the push service's own actions and extras
 * feed messages and bind results to the receiver. A message whose custom_content has key1 is saved
 * through DbHelper with key1 as its type. Type 1 also raises a toast, a local "pushmessage"
 * broadcast and a notification that opens PushMessageActivity. The push_bind preference tracks
 * bind success, and freshDevice resets the static state shared by the receiver and the database so
 * each test starts empty.
 */
package com.melritix.brocastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.alnemex.jarpkg.PhoneUniqueFlag;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melritix.Activity.PushMessageActivity;
import com.melritix.Activity.SplashActivity;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.entity.Message;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;
import com.melritix.util.PrefsUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Baidu push: the bind that SplashActivity's startWork leads to, and messages as the push service hands them over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaiduPushReceiverTest {

    /**
     * Each test gets its own server, which records push tokens and reports.
     */
    @Rule
    public AppServer server = new AppServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() throws Exception {
        // The directory and database code need mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing the cached directory makes DirectoryUtil work it out again for this test's
        // storage.
        DirectoryUtil.directory = null;
        // The DbHelper singleton is cleared through reflection so the next call builds a new
        // instance instead of keeping the one from an earlier test.
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void launchBindsPushAndReportsTheDevice() {
        // A main-launcher intent runs the splash screen's startup, and with it the bind.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        SharedPreferences push = app.getSharedPreferences("baidu_push_stand_in", Context.MODE_PRIVATE);
        // The user id the bind wrote to preferences is the key the server files the token under.
        String userId = push.getString("user_id", null);
        // The report reaches the server after the bind, so the test waits for it.
        AppServer.await(() -> server.server().store().pushToken(userId) != null);

        Map<String, Object> device = server.server().store().pushToken(userId);
        // The device report carries the PhoneUniqueFlag id as "mac" and the bind's channel id as
        // "channelid".
        assertEquals(PhoneUniqueFlag.getId(splash), device.get("mac"));
        assertEquals(push.getString("channel_id", null), device.get("channelid"));
        // A successful bind sets push_bind.
        assertTrue(PrefsUtil.getBoolean("push_bind", false));
    }

    @Test
    public void anUrgentMessageIsSavedAnnouncedAndItsNotificationOpensTheList() throws Exception {
        // key1 "1" makes the message type 1, which is announced.
        app.sendBroadcast(message("{\"key1\":\"1\",\"releasetime\":\"2024-07-01 08:00\"}"));
        // The toast shows the message's description.
        AppServer.await(() -> "因暴雨，颐和园今日闭园".equals(ShadowToast.getTextOfLatestToast()));

        List<Message> saved = DbHelper.findAllMessages();
        assertEquals(1, saved.size());
        assertEquals("景区临时关闭", saved.get(0).getTitle());
        // The "person" field is saved as the source.
        assertEquals("颐和园管理处", saved.get(0).getSource());
        assertEquals(1, saved.get(0).getType());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "pushmessage".equals(i.getAction())));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's PendingIntent is unwrapped to the intent it will start.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(PushMessageActivity.class.getName(), open.getComponent().getClassName());

        // Opening the list with that very intent checks that the notification lands on a working
        // screen.
        PushMessageActivity list = Robolectric.buildActivity(PushMessageActivity.class, open).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.mine_pullmessage_listview)).getRefreshableView();
        // Adapter position 1 is the first message, since position 0 belongs to the pull header.
        assertEquals("景区临时关闭", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.pushmessage_title)).getText().toString());
        // A screenshot of the list is saved under this name.
        Screens.save(list, "push-01-notified-message-list");
    }

    @Test
    public void failedBindsUnbindsAndMessagesOutsideTheFormLeaveNoTrace() {
        PrefsUtil.putBoolean("push_bind", true);
        // A bind with error code 1 fails and clears push_bind.
        app.sendBroadcast(result(PushMessageReceiver.METHOD_BIND, 1));
        AppServer.await(() -> !PrefsUtil.getBoolean("push_bind", true));
        // The flag is set again so the unbind can be seen to clear it too, even with error code 0.
        PrefsUtil.putBoolean("push_bind", true);
        app.sendBroadcast(result(PushMessageReceiver.METHOD_UNBIND, 0));
        AppServer.await(() -> !PrefsUtil.getBoolean("push_bind", true));

        // 没有 key1 的消息、不是 JSON 的消息都不保存；未知类型保存但不通知
        app.sendBroadcast(message("{\"releasetime\":\"2024-07-01 08:00\"}"));
        // The message extra here is plain text, not JSON.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, "不是JSON"));
        app.sendBroadcast(message("{\"key1\":\"9\",\"releasetime\":\"2024-07-01 08:00\"}"));
        // Only the third message is saved; waiting for exactly one shows the first two were
        // dropped.
        AppServer.await(() -> DbHelper.findAllMessages().size() == 1);
        // An unknown type such as 9 is kept as it came.
        assertEquals(9, DbHelper.findAllMessages().get(0).getType());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // A null toast means none was shown at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "pushmessage".equals(i.getAction())));
    }

    /** A message in the push service's form, with this custom_content. */
    private Intent message(String customContent) {
        // custom_content is put in as raw JSON, not as a quoted string, so the receiver reads it
        // as a nested object.
        String json = "{\"lvid\":\"101\",\"title\":\"景区临时关闭\",\"description\":\"因暴雨，颐和园今日闭园\","
                + "\"person\":\"颐和园管理处\",\"custom_content\":" + customContent + "}";
        return new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, json);
    }

    private Intent result(String method, int errorCode) {
        // A bind result carries the method, the error code and a request id.
        return new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, method)
                .putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, errorCode)
                .putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, "r1");
    }
}
