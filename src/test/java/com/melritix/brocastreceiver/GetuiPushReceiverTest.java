/*
 * Drives the push receiver with the same broadcasts the push service sends, through the real
 * application context, with AppServer answering its requests. The first test reports a client id
 * and then delivers a message, so the login and a foreground activity must exist before either
 * broadcast. The second sends a payload with no id and expects no notification. Progress is seen
 * only through log lines under the tag TAG, which logged() searches.
 */
package com.melritix.brocastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melritix.activity.Accounts;
import com.melritix.activity.MineIndentActivity;
import com.melritix.testing.AppServer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Getui's broadcasts, as its push service sends them to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class GetuiPushReceiverTest {

    /**
     * Both tests send this action; the receiver tells the kinds of message apart by the integer
     * extra "action".
     */
    private static final String ACTION = "com.igexin.sdk.action.PUSH";

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void reportsTheClientIdThenShowsAndAcknowledgesAPushedMessage() throws Exception {
        Accounts.login();
        // The message is also expected to appear over this activity; the last assertion looks for
        // its text among the views added to this activity's window.
        MineIndentActivity top = Robolectric.buildActivity(MineIndentActivity.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ACTION).putExtra("action", 10002).putExtra("clientid", "cid-1"));
        AppServer.await(() -> logged("上报clientId成功"));

        // The title is written as JSON escapes, so the payload is plain ASCII bytes and the
        // receiver must decode it. The id 701 is the notification id looked up below.
        byte[] payload = "{\"id\":\"701\",\"title\":\"\\u6d4b\\u8bd5\"}".getBytes(StandardCharsets.US_ASCII);
        app.sendBroadcast(new Intent(ACTION).putExtra("action", 10001).putExtra("taskid", "t1")
                .putExtra("messageid", "m1").putExtra("payload", payload));
        AppServer.await(() -> logged("推送消息回执成功"));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(701);
        assertEquals("测试", shadowOf(n).getContentText());
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(top.getWindowManager())).getViews();
        assertTrue(shown.stream().anyMatch(v -> v instanceof TextView && "测试".equals(((TextView) v).getText().toString())));
    }

    @Test
    public void aPayloadWithoutANumericIdIsDroppedQuietly() {
        Context app = RuntimeEnvironment.getApplication();
        byte[] payload = "{\"title\":\"\\u6d4b\\u8bd5\"}".getBytes(StandardCharsets.US_ASCII);
        app.sendBroadcast(new Intent(ACTION).putExtra("action", 10001).putExtra("taskid", "t2")
                .putExtra("messageid", "m2").putExtra("payload", payload));
        // No log line is awaited here, so the main looper is drained to deliver the broadcast
        // before asserting that nothing was posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    private static boolean logged(String message) {
        // Only exact messages under the tag TAG count; any other tag is ignored.
        return ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> message.equals(l.msg));
    }
}
