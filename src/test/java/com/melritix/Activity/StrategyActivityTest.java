/*
 * Opens the article list screen in the three modes chosen by the type extra: travels, strategy and
 * information. It checks their rows, paging, opening an article, and the login rule on the
 * add-note button. start builds the intent every mode receives. list unwraps the pull-to-refresh
 * widget to its inner ListView. row reads adapter items at the screen's own positions, so position
 * 1 is the first article after the header. Every load is asynchronous and is awaited through
 * AppServer.await.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melritix.R;
import com.melritix.activity.Accounts;
import com.melritix.activity.LoginActivity;
import com.melritix.entity.STIListInfo;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older article lists, as the area toolbar (travels) and the old home tab (strategy, information) open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrategyActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void readsTheThreeListsAndPagesOn() throws Exception {
        StrategyActivity travels = start("travels", "10001");
        // The adapter returned by the ListView includes the header, so this count and the row
        // positions count the header too.
        AppServer.await(() -> list(travels).getAdapter().getCount() == 2);
        assertEquals("微游记", ((TextView) travels.findViewById(R.id.tv_titletext)).getText().toString());
        assertEquals("雪后的紫禁城", row(travels, 1).getTitle());
        // Only travels shows the add button; the strategy mode hides it.
        assertEquals(View.VISIBLE, travels.findViewById(R.id.iv_add).getVisibility());
        Screens.save(travels, "strategy-travels");

        StrategyActivity strategy = start("strategy", null);
        AppServer.await(() -> list(strategy).getAdapter().getCount() == 4);
        assertEquals("颐和园半日精华", row(strategy, 1).getTitle());
        assertEquals(View.GONE, strategy.findViewById(R.id.iv_add).getVisibility());
        StrategyActivity information = start("information", null);
        AppServer.await(() -> list(information).getAdapter().getCount() == 3);
        assertEquals("故宫暑期延长开放时间", row(information, 1).getTitle());
        Screens.save(information, "strategy-information");

        // Calls the activity's pull-up listener directly to ask for the next page. The server has
        // no more data, so a toast appears and the count stays at 3.
        information.onPullUpToRefresh((PullToRefreshListView) information.findViewById(R.id.lvjing_strategy_listview));
        AppServer.await(() -> "没有更多的数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list(information).getAdapter().getCount());
    }

    @Test
    public void opensAnArticle() {
        StrategyActivity a = start("strategy", null);
        AppServer.await(() -> list(a).getAdapter().getCount() == 4);
        // Position 1 is the first article after the header. Its id ends up in the web page URL,
        // alongside the type and title extras.
        list(a).performItemClick(null, 1, 0);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://guide.example/ailv3/public/webview/html/article.html?articleId=303", web.getStringExtra("urlvalue"));
        assertEquals("strategy", web.getStringExtra("type"));
        assertEquals("颐和园半日精华", web.getStringExtra("usertitle"));
    }

    @Test
    public void writingANoteNeedsALogin() throws Exception {
        StrategyActivity a = start("travels", "10001");
        a.findViewById(R.id.iv_add).performClick();
        // Without a login, the add button shows a dialog whose yes button sends the user to
        // LoginActivity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.download_dialog_yes).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // After Accounts.login, the same button opens the note editor directly and passes on the
        // jqid and cityName that start put on the intent.
        Accounts.login();
        a.findViewById(R.id.iv_add).performClick();
        Intent write = shadowOf(a).getNextStartedActivity();
        assertEquals(MicroTravelsActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("10001", write.getStringExtra("jqid"));
        assertEquals("北京市", write.getStringExtra("cityName"));
    }

    @Test
    public void showsTheFailureWithoutNetwork() {
        // The server is stopped before start, so the first load fails with the load-failed toast.
        server.server().stop();
        start("information", null);
        AppServer.await(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    static StrategyActivity start(String type, String jqid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrategyActivity.class);
        // Only travels gets a title, which is what the title bar is checked against. The other
        // modes receive an empty string.
        intent.putExtra("titlename", "travels".equals(type) ? "微游记" : "");
        intent.putExtra("type", type);
        // jqid is null in the strategy and information modes.
        intent.putExtra("jqid", jqid);
        intent.putExtra("cityName", "北京市");
        return Robolectric.buildActivity(StrategyActivity.class, intent).setup().get();
    }

    static ListView list(StrategyActivity a) {
        // The refreshable view is the plain ListView inside the widget, and its adapter includes
        // the header.
        return ((PullToRefreshListView) a.findViewById(R.id.lvjing_strategy_listview)).getRefreshableView();
    }

    /** a row of the list, counting the header row as the screen does */
    static STIListInfo row(StrategyActivity a, int position) {
        return (STIListInfo) list(a).getAdapter().getItem(position);
    }
}
