/*
 * Exercises the HomeFragment_Adapterc list adapter inside a plain activity's ListView, with one
 * group of strategy articles. GPS coordinates and a city are set in preferences first, and the
 * adapter uses them to load the welcome row for the area, which arrives asynchronously. The test
 * then checks that the welcome entry opens the guide for a scenic spot and that an article row
 * opens the web page screen.
 */
package com.melritix.Adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melritix.Activity.PrimaryActivity;
import com.melritix.Activity.WebActivity;
import com.melritix.R;
import com.melritix.entity.HomeList;
import com.melritix.entity.ScenicSpotsInfo;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;
import com.melritix.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The older home's list adapter, which nothing uses, in a list of a bare activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFragment_AdaptercTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void welcomesInAnAreaAndOpensArticles() throws Exception {
        // These coordinates and city must be in preferences before the adapter is created, because
        // the welcome row looks up the area from them.
        PrefsUtil.putString("gpsLatitude", "39.9999");
        PrefsUtil.putString("gpsLongitude", "116.2755");
        PrefsUtil.putString("city", "北京市");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ScenicSpotsInfo info = new ScenicSpotsInfo();
        info.setSize("big");
        info.setTltle("故宫怎么逛不累");
        info.setCity("北京");
        info.setEssence("精");
        info.setUrlvalue("http://guide.example/ailv3/public/webview/html/article.html?articleId=302");
        HomeList group = new HomeList();
        group.setName("热门攻略");
        group.setType("travelStrategy");
        group.setList(Collections.singletonList(info));
        List<HomeList> groups = new ArrayList<HomeList>();
        groups.add(group);
        ListView list = new ListView(a);
        // false is passed as the adapter's third argument, as it stands in the constructor.
        list.setAdapter(new HomeFragment_Adapterc(a, groups, false));
        a.setContentView(list);
        // The welcome row appears only after the area lookup returns, so the test waits for its
        // enter button.
        AppServer.await(() -> a.findViewById(R.id.home_welcome_enter) != null);
        Screens.save(a, "home-adapter");
        a.findViewById(R.id.home_welcome_enter).performClick();
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(PrimaryActivity.class.getName(), guide.getComponent().getClassName());
        // The guide opens for the scenic spot id that the server matched to these coordinates.
        assertEquals("10002", guide.getStringExtra("jqid"));

        // Row 0 is the welcome row, so the article group starts at child 1.
        View row = list.getChildAt(1);
        ((View) row.findViewById(R.id.home_imagecontent).getParent().getParent()).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // An article from this group opens the web page with the "精彩攻略" page type and the
        // article's own URL.
        assertEquals("精彩攻略", web.getStringExtra("webtype"));
        assertEquals(info.getUrlvalue(), web.getStringExtra("urlvalue"));
    }
}
