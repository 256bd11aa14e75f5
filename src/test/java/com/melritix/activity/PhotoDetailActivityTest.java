/*
 * Exercises the photo pager in Robolectric against an in-process AppServer. Each test logs in,
 * fetches the account's photos from the server and launches PhotoDetailActivity through its static
 * starter. The launch intent is taken from the caller's shadow and used to build the activity.
 * Tests read pages from the activity's private pageViews list and open the overflow menu through
 * the top share button. They check paging, privacy toggling, deletion, saving, sharing, and how an
 * expired login or a dropped connection shows up. Every launch first writes the token the app
 * holds into PrefsUtil.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.melritix.R;
import com.melritix.dialog.ConfirmDialog;
import com.melritix.testing.AppServer;
import com.melritix.util.PrefsUtil;
import com.melritix.view.SharePopupWindow;
import com.sdk.api.client.core.bean.travel.photo.MyPhotoItem;
import com.sdk.api.client.core.bean.travel.photo.OtherPhotoItem;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo pager, as its own static start opens it with the photos a list had. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailActivityTest {

    /**
     * Backs every API call the activity makes; stopping it through server.server().stop() cuts the
     * connection for the offline case.
     */
    @Rule
    public AppServer server = new AppServer();
    /** the screen that opens the pager (a list of photos) */
    private Activity caller;

    @Before
    public void openCaller() {
        // Built fresh before each test so its queue of started intents holds only this test's
        // launches.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void swipesMyPhotos() throws Exception {
        PhotoDetailActivity a = startMine(login());
        ViewPager pager = a.findViewById(R.id.viewPager);
        // The server returns three photos for the logged-in user, in the order "只给自己看的御花园", "塔下",
        // "午门的早晨"; the first is private, so its marker is VISIBLE, and the second is public, so it
        // is GONE.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("只给自己看的御花园", pageText(a, 0, R.id.photoDetail_item_title));
        assertEquals("山水行者", pageText(a, 0, R.id.photoDetail_item_userName));
        assertEquals("私藏的角落。", pageText(a, 0, R.id.photoDetail_item_content));
        assertEquals(View.VISIBLE, page(a, 0).findViewById(R.id.photoDetail_item_isPrivate).getVisibility());
        pager.setCurrentItem(1);
        // Checked right after setCurrentItem with no waiting, so the page-change callback must
        // update currentPosition synchronously.
        assertEquals(1, a.currentPosition);
        assertEquals("塔下", pageText(a, 1, R.id.photoDetail_item_title));
        assertEquals(View.GONE, page(a, 1).findViewById(R.id.photoDetail_item_isPrivate).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)     // 存入图库时要真正解码图片
    public void sharesAndSavesToTheGallery() throws Exception {
        PhotoDetailActivity a = startMine(login());
        View menu = openMenu(a);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.more_private).getVisibility());
        menu.findViewById(R.id.more_share).performClick();
        // Share replaces the menu as the latest popup, which is why the menu is opened again
        // before saving.
        assertTrue(latestPopup() instanceof SharePopupWindow);

        // The photo's ImageView is found by the literal id 100; saving waits until the drawable is
        // a BitmapDrawable, meaning the image has loaded and there are pixels to write.
        ImageView photo = page(a, 0).findViewById(100);
        AppServer.await(() -> photo.getDrawable() instanceof BitmapDrawable);
        openMenu(a).findViewById(R.id.more_save).performClick();
        assertEquals("照片已保存至图库", ShadowToast.getTextOfLatestToast());
        // Exactly one file must land in the travelphotos folder under external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "travelphotos").listFiles();
        assertEquals(1, saved.length);
    }

    @Test
    public void limitsWhoSeesMyPhoto() throws Exception {
        PhotoDetailActivity a = startMine(login());
        openMenu(a).findViewById(R.id.more_private).performClick();
        // The first tap makes the private photo public, so its marker hides and user 1's public
        // list grows from two to three; the second tap makes it private again and the list drops
        // back to two.
        AppServer.await(() -> "已设为公开".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page(a, 0).findViewById(R.id.photoDetail_item_isPrivate).getVisibility());
        assertEquals(3, hisPhotos(1).size());

        openMenu(a).findViewById(R.id.more_private).performClick();
        AppServer.await(() -> "已设为私密".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, hisPhotos(1).size());
    }

    @Test
    public void deletesMyPhoto() throws Exception {
        String token = login();
        PhotoDetailActivity a = startMine(token);
        ViewPager pager = a.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        // Deletes page 1 ("塔下") of three. Afterwards the adapter holds two pages and the pager
        // stays at index 1, which now shows the former third photo; the server also lists two.
        openMenu(a).findViewById(R.id.more_delete).performClick();
        AppServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("午门的早晨", ((MyPhotoItem) a.dataList.get(a.currentPosition)).getTitle());
        assertEquals(2, myPhotos(token).size());
    }

    @Test
    public void deleteRemovesThePhotoItWasAskedForAfterASwipe() throws Exception {
        PhotoDetailActivity a = startMine(login());
        ViewPager pager = a.findViewById(R.id.viewPager);
        // 在第一页点删除，应答到来之前翻到最后一页
        openMenu(a).findViewById(R.id.more_delete).performClick();
        pager.setCurrentItem(2);
        AppServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, a.dataList.size());
        assertEquals("塔下", ((MyPhotoItem) a.dataList.get(0)).getTitle());
        assertEquals("午门的早晨", ((MyPhotoItem) a.dataList.get(a.currentPosition)).getTitle());
        assertEquals("午门的早晨", pageText(a, pager.getCurrentItem(), R.id.photoDetail_item_title));
    }

    @Test
    public void othersPhotosOfferNoPrivacyOrDeleteAndRefusalsShow() throws Exception {
        // User 2's public photos go in as TYPE_OTHER; for them the menu keeps share but hides
        // privacy and delete.
        List<OtherPhotoItem> others = hisPhotos(2).toJavaList(OtherPhotoItem.class);
        PhotoDetailActivity.skipToPhotoDetailActivity(caller, PhotoDetailActivity.TYPE_OTHER,
                (Serializable) new ArrayList<OtherPhotoItem>(others));
        PhotoDetailActivity other = start();
        View menu = openMenu(other);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.more_share).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.more_private).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.more_delete).getVisibility());

        // 登录已过期：弹出重新登录的对话框，本地凭证被清除
        String token = login();
        // Photos are fetched with a valid token while the app holds "expired". The server refuses
        // the delete, a ConfirmDialog appears, the stored token is cleared, and all three photos
        // remain.
        PhotoDetailActivity stale = startMine(token, "expired");
        openMenu(stale).findViewById(R.id.more_delete).performClick();
        AppServer.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals("", PrefsUtil.getString("token", ""));
        assertEquals(3, myPhotos(token).size());

        // Writes the valid token back, then stops the server before the tap, so the privacy
        // request can only fail with the network toast.
        PhotoDetailActivity offline = startMine(token, token);
        server.server().stop();
        openMenu(offline).findViewById(R.id.more_private).performClick();
        AppServer.await(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    /** Opens my photos as a list of them would: the logged-in user's photos from the server. */
    private PhotoDetailActivity startMine(String token) throws IOException {
        return startMine(token, token);
    }

    /** The photos got with one token; the app holds the other. */
    private PhotoDetailActivity startMine(String token, String storedToken) throws IOException {
        PrefsUtil.putString("token", storedToken);
        List<MyPhotoItem> mine = myPhotos(token).toJavaList(MyPhotoItem.class);
        PhotoDetailActivity.skipToPhotoDetailActivity(caller, PhotoDetailActivity.TYPE_MINE,
                (Serializable) new ArrayList<MyPhotoItem>(mine));
        return start();
    }

    private PhotoDetailActivity start() {
        // getNextStartedActivity removes the intent from the caller's queue, so each start()
        // consumes exactly one skipToPhotoDetailActivity launch.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
    }

    private static View openMenu(PhotoDetailActivity a) {
        // The menu is a PopupWindow; its content view holds the share, save, privacy and delete
        // items.
        a.findViewById(R.id.top_transparency_share).performClick();
        return latestPopup().getContentView();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @SuppressWarnings("unchecked")
    private static View page(PhotoDetailActivity a, int index) {
        try {
            // Reads the private list of page views in adapter order. Any reflective failure
            // becomes an AssertionError, so a renamed field fails the test instead of surfacing as
            // a checked exception.
            Field f = PhotoDetailActivity.class.getDeclaredField("pageViews");
            f.setAccessible(true);
            return ((List<View>) f.get(a)).get(index);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String pageText(PhotoDetailActivity a, int page, int id) {
        return ((TextView) page(a, page).findViewById(id)).getText().toString();
    }

    private static String login() throws IOException {
        return Accounts.login().getString("token");
    }

    private static JSONArray myPhotos(String token) throws IOException {
        // queryMyTimeTravel looks photos up by token and queryHisTimeTravel by user id sent as a
        // string; both helpers return the reply's data array.
        return Accounts.api("queryMyTimeTravel", "token", token).getJSONArray("data");
    }

    private static JSONArray hisPhotos(long userId) throws IOException {
        return Accounts.api("queryHisTimeTravel", "userId", String.valueOf(userId)).getJSONArray("data");
    }
}
