/*
 * Tests the feedback form against the local AppServer rule. A filled form is sent, and the page
 * finishes with a thanks toast. An empty form is refused, and when the server is stopped a
 * network-error toast appears while the page stays open. Accounts.login runs before the activity
 * starts because the form is opened for a logged-in user.
 */
package com.melritix.activity;

import static com.melritix.activity.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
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

/** The feedback form, as MineFragment opens it for a logged-in user (no extras). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void sendsFeedback() throws Exception {
        Accounts.login();
        FeedbackActivity a = start();
        assertEquals("意见反馈", text(a, R.id.home_top_title));
        ((EditText) a.findViewById(R.id.feedback_content)).setText("地图上的厕所位置/标注 不太准");
        ((EditText) a.findViewById(R.id.feedback_email)).setText("me@mail.example");
        a.findViewById(R.id.home_top_right_tv).performClick();
        // Sending does not finish the page within the click, so the test waits with
        // AppServer.await until it has finished.
        AppServer.await(a::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesEmptyFeedbackAndShowsNoNetwork() throws Exception {
        Accounts.login();
        FeedbackActivity a = start();
        a.findViewById(R.id.home_top_right_tv).performClick();
        // The empty check shows its toast within the click itself, with no waiting, before any
        // request.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // With the server stopped, the next send, now with real content, has to take the failure
        // path.
        server.server().stop();
        ((EditText) a.findViewById(R.id.feedback_content)).setText("很好用");
        a.findViewById(R.id.home_top_right_tv).performClick();
        AppServer.await(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    private static FeedbackActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }
}
