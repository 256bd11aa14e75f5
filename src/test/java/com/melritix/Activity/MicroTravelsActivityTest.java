/*
 * Drives MicroTravelsActivity through its module list, the album picker, the upload served by the
 * AppServer rule, the preview web page and the published travels list. start() builds the activity
 * with the extras the add button supplies. module() waits for and returns the first module's row.
 * text() types into that row and fires the box's focus-lost listener so the activity takes the
 * text. Storage is set up again before every test, and two tests stop the server part way to reach
 * the failure toasts.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melritix.R;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.activity.Accounts;
import com.melritix.entity.TravelModelListInfo;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;
import com.melritix.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing a travel note, as the travels list's add button opens it for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MicroTravelsActivityTest {

    /**
     * Stopping this rule's server in a test makes the activity's later requests fail.
     */
    @Rule
    public AppServer server = new AppServer();

    @Before
    public void storage() {
        // Clearing the static directory field and then calling checkOrReset makes the helper start
        // over for this test instead of keeping what an earlier test left there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DirectoryUtil.directory = null;
        DirectoryUtil.getInstance(RuntimeEnvironment.getApplication()).checkOrReset();
    }

    @Test
    public void writesANoteWithAlbumPicturesUploadsPublishesAndListsIt() throws Exception {
        // Only this test logs in and fills the user and area preferences; the other tests skip
        // this.
        Accounts.login();
        PrefsUtil.putString("id", "1");
        PrefsUtil.putString("jqid", "10001"); // 在景区里写的：PrimaryActivity 记下的景区
        ActivityController<MicroTravelsActivity> c = start();
        MicroTravelsActivity a = c.get();
        text(a, "太和殿前的广场很大");
        // 第一个模块的加号格 → 从相册选择 → 相册里选两张 → 回到这里
        ((GridView) module(a).findViewById(R.id.microtravel_item_mygridview)).getAdapter().getView(0, null, null)
                .findViewById(R.id.microtravel_iv_pic).performClick();
        // The picture cell's click leaves a popup menu, and the latest popup the shadow
        // application saw is that menu.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // The picker is started from the captured intent and given the paths of two PNG files
        // written by picture().
        AlbumActivity picker = AlbumActivityTest.open(album, picture("a.png"), picture("b.png"));
        AlbumActivityTest.tap(picker, 0);
        AlbumActivityTest.tap(picker, 1);
        picker.findViewById(R.id.album_ok).performClick();
        // The grid is read only after this pause and resume, the way the activity comes back from
        // the picker.
        c.pause().resume();
        GridView grid = (GridView) module(a).findViewById(R.id.microtravel_item_mygridview);
        // Two picked pictures leave the grid reporting three cells.
        assertEquals(3, grid.getAdapter().getCount());
        Screens.save(a, "microtravels-compose");

        // tv_clear is the upload action here. The preview is awaited because it is started only
        // after the server answers.
        a.findViewById(R.id.tv_clear).performClick();
        AppServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent preview = shadowOf(a).getNextStartedActivity();
        // The preview carries the type, the new note's id and the page url. The page must hold the
        // typed text and both uploaded file names, which end in "_a.png" and "_b.png".
        assertEquals("addTravel", preview.getStringExtra("type"));
        String id = preview.getStringExtra("id");
        String page = WebActivityTest.get(preview.getStringExtra("urlvalue"));
        assertTrue(page.contains("太和殿前的广场很大") && page.contains("_a.png") && page.contains("_b.png"));

        ActivityController<WebActivity> w = Robolectric.buildActivity(WebActivity.class, preview).setup();
        w.get().findViewById(R.id.home_right_text).performClick();
        // The right header text publishes. The toast is awaited because it appears only once the
        // request is answered.
        AppServer.await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // The web activity is taken through pause, stop and destroy before its next started
        // activity, the travels list, is read.
        w.pause().stop().destroy();
        Intent travels = shadowOf(w.get()).getNextStartedActivity();
        assertEquals("travels", travels.getStringExtra("type"));
        StrategyActivity list = Robolectric.buildActivity(StrategyActivity.class, travels).setup().get();
        // The wait lasts until the list has three rows, and row 1 must carry the preview's id,
        // which shows that the new note is listed.
        AppServer.await(() -> StrategyActivityTest.list(list).getAdapter().getCount() == 3);
        assertEquals(id, StrategyActivityTest.row(list, 1).getId());
        Screens.save(list, "microtravels-published");
    }

    @Test
    public void keepsTheDraftAcrossARestart() {
        ActivityController<MicroTravelsActivity> c = start();
        text(c.get(), "先写一半");
        // Destroying this activity and building a fresh one shows that the typed draft is kept
        // outside the instance.
        c.pause().stop().destroy();
        MicroTravelsActivity again = start().get();
        assertEquals("先写一半", ((EditText) module(again).findViewById(R.id.microtravel_item_content)).getText().toString());
    }

    @Test
    public void refusesAnEmptyModuleAndShowsAFailedUpload() {
        MicroTravelsActivity a = start().get();
        ListView list = (ListView) a.findViewById(R.id.microtravels_listview);
        // Position 2 holds the add button. Adding while the first module is still empty is refused
        // with a toast.
        list.getAdapter().getView(2, null, list).findViewById(R.id.microtravel_item_add).performClick();
        assertEquals("模块内容不能为空！", ShadowToast.getTextOfLatestToast());
        text(a, "有字了");
        // With the server stopped, the upload must fail and show the network failure toast.
        server.server().stop();
        a.findViewById(R.id.tv_clear).performClick();
        AppServer.await(() -> "网络请求失败···".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void keepsTextStillBeingTypedWhenItsRowIsReused() {
        MicroTravelsActivity a = start().get();
        ListView list = (ListView) a.findViewById(R.id.microtravels_listview);
        text(a, "第一段");
        android.view.View row = module(a);
        // Adds a second module while the first one's text is still in its row.
        list.getAdapter().getView(2, null, list).findViewById(R.id.microtravel_item_add).performClick();
        // 接着在第一个模块里写，焦点还没离开，这一行就被滚动复用给第二个模块
        ((EditText) row.findViewById(R.id.microtravel_item_content)).setText("第一段，还没写完");
        // Passing the old row as convertView rebinds it to position 2 with no focus change. The
        // text set just before must still reach the item at position 1.
        list.getAdapter().getView(2, row, list);
        assertEquals("第一段，还没写完", ((TravelModelListInfo) list.getItemAtPosition(1)).getText());
    }

    private static ActivityController<MicroTravelsActivity> start() {
        // These extras are what the activity reads when it is opened from the travels list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MicroTravelsActivity.class);
        intent.putExtra("titleName", "微游记");
        intent.putExtra("jqid", "10001");
        intent.putExtra("phone", "13800000001");
        intent.putExtra("cityName", "北京市");
        return Robolectric.buildActivity(MicroTravelsActivity.class, intent).setup();
    }

    /** the first module's row */
    private static android.view.View module(MicroTravelsActivity a) {
        ListView list = (ListView) a.findViewById(R.id.microtravels_listview);
        // Child 1 exists only once the list has laid out its rows, so this waits for that first.
        AppServer.await(() -> list.getChildCount() > 1);
        return list.getChildAt(1);
    }

    /** types into the first module and leaves the box, as the user does */
    private static void text(MicroTravelsActivity a, String s) {
        EditText e = (EditText) module(a).findViewById(R.id.microtravel_item_content);
        e.setText(s);
        // setText alone changes no focus, so the focus-lost listener is called by hand to make the
        // activity take the text.
        e.getOnFocusChangeListener().onFocusChange(e, false);
    }

    private static String picture(String name) throws Exception {
        // Each picture is a 40 by 30 PNG of one solid colour in the app's files folder, and its
        // path is what the picker is given.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff6699cc);
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f.getPath();
    }
}
