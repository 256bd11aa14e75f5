/*
 * Tests WebViewActivity, which turns the type, title and id extras into a page URL, loads it in
 * webView, and sets the top bar for that type. Text pages get a white bar with share hidden, and
 * area pages get a transparent bar. The page helper fetches the loaded URL over HTTP to check what
 * the web view would show, and the page's stub.setInfo bridge sets shareTitle. Share either opens
 * a popup or, when the travel belongs to the stored user, shows the edit toast. Without a network,
 * or on a load error, empty_view replaces the web view.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.testing.AppServer;
import com.melritix.util.PrefsUtil;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The H5 page of each type, as the register screen, the area page and the photo feed open it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Rule
    public AppServer server = new AppServer();

    /**
     * An id of 0 leaves the extra out, as callers that pass no id do.
     */
    private static WebViewActivity open(String type, String title, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        if (id != 0) {
            intent.putExtra("id", id);
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The page the web view was given, as the stand-in server serves it. */
    private static String page(WebViewActivity a) throws Exception {
        // Robolectric's web view renders nothing, so the URL it was given is fetched directly and
        // must answer 200.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(a.webView).getLastLoadedUrl()).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The body is read as UTF-8 so the Chinese text in the assertions compares correctly.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void showsThePrivacyPolicyTheAreaOverviewAndTheAreaGuides() throws Exception {
        WebViewActivity policy = open("privacyPolicy", "隐私条款", 0);
        assertEquals("隐私条款", ((TextView) policy.findViewById(R.id.top_white_title)).getText().toString());
        // The text pages use the white top bar, with share hidden.
        assertEquals(View.GONE, policy.findViewById(R.id.top_white_share).getVisibility());
        // No id was given, so the URL has no query.
        assertEquals("http://tour.example:8081/api-tourist/privacy_policy", shadowOf(policy.webView).getLastLoadedUrl());
        assertTrue(page(policy).contains("您发布的时光游记可设为私密"));

        WebViewActivity overview = open("areaOverview", "故宫博物院", 1);
        // The id becomes the areaId query parameter.
        assertEquals("http://tour.example:8081/api-tourist/area_overview?areaId=1", shadowOf(overview.webView).getLastLoadedUrl());
        String html = page(overview);
        assertTrue(html.contains("明清两代的皇家宫殿"));
        assertTrue(html.contains("午门") && html.contains("function playMusic()"));
        // The page calls stub.setInfo with the area name, which is how share info reaches the
        // activity.
        assertTrue(html.contains("stub.setInfo(\"故宫博物院\""));

        WebViewActivity guides = open("areaStrategy", "故宫博物院", 1);
        // Area guides use the transparent top bar.
        assertEquals(View.VISIBLE, guides.findViewById(R.id.top_transparency_relativeLayout).getVisibility());
        assertTrue(page(guides).contains("故宫怎么逛不累"));

        // 页面里的 stub.setInfo 交来分享信息
        Object bridge = shadowOf(guides.webView).getJavascriptInterface("stub");
        // The bridge method is looked up by name and takes three strings; setAccessible lets the
        // reflective call work even if the bridge's class is not public.
        Method setInfo = bridge.getClass().getMethod("setInfo", String.class, String.class, String.class);
        setInfo.setAccessible(true);
        setInfo.invoke(bridge, "故宫攻略", "http://files.sdk.example/pic_2.png", "从午门进");
        // The first argument becomes shareTitle.
        assertEquals("故宫攻略", guides.shareTitle);
    }

    @Test
    public void sharesThePageOrOffersEditingForOnesOwnTravel() {
        WebViewActivity story = open("correlationStory", "太和殿屋脊上的十只小兽", 201);
        story.findViewById(R.id.top_transparency_share).performClick();
        // Share on a story opens a popup, found as the application's latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());

        // The stored user id equals the travel's userId, so the travel is treated as the user's
        // own.
        PrefsUtil.putLong("userId", 1L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("type", "tourTime");
        intent.putExtra("id", 501L);
        intent.putExtra("userId", 1L);
        WebViewActivity own = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // tourTime maps the id to the travelId query.
        assertEquals("http://tour.example:8081/api-tourist/time_travel?travelId=501", shadowOf(own.webView).getLastLoadedUrl());
        own.findViewById(R.id.top_transparency_share).performClick();
        // On the user's own travel, share shows the edit toast instead of the popup.
        assertEquals("弹出编辑面板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkOrWhenThePageFailsShowsTheRetryView() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be put back before the retry.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity a = open("disclaimer", "免责声明", 0);
        // When offline at setup, the empty view shows and the web view is hidden, with no load.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, a.webView.getVisibility());
        a.findViewById(R.id.top_white_share).performClick();
        // Share while offline only shows a toast.
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(connected);
        a.findViewById(R.id.tv_refresh).performClick();
        // The retry loads the page once a network is back.
        assertEquals(View.VISIBLE, a.webView.getVisibility());
        assertEquals("http://tour.example:8081/api-tourist/disclaimer", shadowOf(a.webView).getLastLoadedUrl());

        // A load error reported through the web view client hides the web view and shows the empty
        // view again.
        shadowOf(a.webView).getWebViewClient().onReceivedError(a.webView, -2, "net::ERR_NAME_NOT_RESOLVED", a.url);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, a.webView.getVisibility());
    }
}
