/*
 * Exercises the web page screen in its two modes, chosen by the "type" extra: another user's
 * travel note and the user's own note. A loaded note is checked by fetching the URL the WebView
 * last loaded straight from the AppServer backend, because the WebView does not render pages here.
 * Deleting one's own note is checked by the note page then answering with something other than
 * 200. Load errors and page starts are driven by calling the WebView client's callbacks directly.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A travel note's page, as the travels list opens it, and one's own note, as the note list of "mine" opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void readsANoteSharesItAndOpensItsComments() throws Exception {
        // Type "travels" opens a note read from the list, with share and comment actions.
        WebActivity a = start("travels", "311", "http://notes-host.example/app/public/webview/html/travelNote.html?noteId=311");
        WebView web = (WebView) a.findViewById(R.id.webactivity_webview);
        // The WebView only records the URL, so the page text is checked by fetching that URL
        // separately.
        assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("红墙白雪，角楼倒影"));
        Screens.save(a, "web-travel-note");

        // The button with the home_camera id shares the note through a chooser.
        a.findViewById(R.id.home_camera).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The button with the home_scanning id opens the comments, and the note id is passed as
        // "jqid" with the item type "travelNote".
        a.findViewById(R.id.home_scanning).performClick();
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("311", comment.getStringExtra("jqid"));
        assertEquals("travelNote", comment.getStringExtra("itemType"));
    }

    @Test
    public void deletesOnesOwnNote() throws Exception {
        // A new note is first created on the server with a real login token, so the test can
        // delete a note that belongs to user 1; the server's "msg" field carries the new note's
        // id.
        String id = post("http://notes-host.example/app/index.php/app/HomeList/addUserJhyj",
                "userid=1&token=" + com.melritix.activity.Accounts.login().getString("token")
                        + "&jqid=10001&cityName=北京市&travelNote={\"title\":\"午门看日出\",\"modelList\":[{\"text\":\"很早\"}]}");
        WebActivity a = start("myTravel", id, "http://notes-host.example/app/public/webview/html/travelNote.html?noteId=" + id);
        // The delete button is only shown for type "myTravel".
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_delete).getVisibility());
        a.findViewById(R.id.home_delete).performClick();
        // Deletion runs in the background and finishes the screen, so the test waits for that
        // before it reads the toast.
        AppServer.await(a::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(get("http://notes-host.example/app/public/webview/html/travelNote.html?noteId=" + id).isEmpty());
    }

    @Test
    public void showsTheReloadLayerAndFailsToDeleteOffline() {
        WebActivity a = start("myTravel", "311", "http://notes-host.example/app/public/webview/html/travelNote.html?noteId=311");
        WebView web = (WebView) a.findViewById(R.id.webactivity_webview);
        // The WebView does not load anything here, so the error callback is called by hand, and it
        // brings up the reload layer.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "");
        assertEquals(View.VISIBLE, a.findViewById(R.id.urlfailed).getVisibility());
        a.findViewById(R.id.load_again).performClick();
        // Reload only asks the WebView to load again, so the test reports the page start itself,
        // which hides the layer.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertEquals(View.GONE, a.findViewById(R.id.urlfailed).getVisibility());

        // With the server stopped, the delete request fails and the screen shows its failure
        // toast.
        server.server().stop();
        a.findViewById(R.id.home_delete).performClick();
        AppServer.await(() -> "删除游记失败···".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static WebActivity start(String type, String id, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("urlvalue", url);
        // An empty "webtype" goes with these two modes.
        intent.putExtra("webtype", "");
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("userid", "1");
        intent.putExtra("usertitle", "游记");
        intent.putExtra("usercontent", "作者：山水行者");
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** a page as the stand-in server serves it; "" when it has none */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 gives "", which lets the deletion test check that the page is
        // gone.
        if (c.getResponseCode() != 200) {
            return "";
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            // Only the braces are percent-encoded, so the JSON survives form decoding, while the
            // other characters are sent as raw UTF-8.
            o.write(form.replace("{", "%7B").replace("}", "%7D").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The reply is parsed as JSON and only its "msg" field is returned.
            return com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("msg");
        }
    }
}
