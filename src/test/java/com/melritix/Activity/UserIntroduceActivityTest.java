/*
 * Exercises the intro page, where a user who has just logged in picks an avatar, nickname and sex
 * before the profile is completed. Each test gets mounted storage, a fresh directory singleton and
 * a cleared DbHelper instance, then starts the page with a User carrying a real login token and
 * the "nickName" extra. Camera, album and crop results are fed back by hand through receiveResult.
 * Results are checked on three sides: the server's stored user, the local user table, and what the
 * page shows, with screenshots saved through Screens.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.activity.Accounts;
import com.melritix.entity.User;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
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

/** The older intro page (avatar, nickname, sex), started by its intent with the stored user and a nickname. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserIntroduceActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Before
    public void freshDevice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DirectoryUtil.directory = null;
        DirectoryUtil.getInstance(RuntimeEnvironment.getApplication()).checkOrReset();
        // The DbHelper singleton is cleared by reflection so that each test opens the database of
        // its own application, with no user left over from an earlier test.
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void choosesSexAndNickname() throws Exception {
        UserIntroduceActivity a = start(user(login()));
        assertEquals("山水行者", ((EditText) a.findViewById(R.id.mine_default_nickname)).getText().toString());
        // Man starts selected because no sex has been set yet, and one click moves the selected
        // icon to woman.
        assertEquals(R.drawable.mid_btn_elect_click_man, icon(a, R.id.elect_click_man));
        a.findViewById(R.id.elect_click_woman).performClick();
        assertEquals(R.drawable.mid_btn_elect_normal, icon(a, R.id.elect_click_man));
        assertEquals(R.drawable.mid_btn_elect_click, icon(a, R.id.elect_click_woman));
        // The current avatar is fetched from the user's image URL in the background, so the test
        // waits until a bitmap is shown before saving the screenshot.
        AppServer.await(() -> ((ImageView) a.findViewById(R.id.introduce_uploading_portrait)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);
        Screens.save(a, "introduce-01-sex-and-nickname");
    }

    @Test
    public void uploadsAnAvatarFromCameraOrAlbumAfterTheCrop() throws Exception {
        UserIntroduceActivity a = start(user(login()));
        // 拍照：相机把照片写进给它的文件，没有返回数据，接着打开裁剪
        a.findViewById(R.id.introduce_uploading_portrait).performClick();
        popupClick(R.id.information_take_photo);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera result comes back with null data because the photo is already in the output
        // file, and it leads straight to a crop request.
        assertEquals("com.android.camera.action.CROP", shadowOf(a).getNextStartedActivity().getAction());

        // 相册：选一张图，裁剪后上传
        a.findViewById(R.id.introduce_uploading_portrait).performClick();
        popupClick(R.id.information_pick_photo);
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        writePicture(picked);
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        ImageView portrait = a.findViewById(R.id.introduce_uploading_portrait);
        AppServer.await(() -> portrait.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // The drawable from the first avatar load is kept so the wait below can tell when the
        // cropped upload has replaced it.
        Object before = portrait.getDrawable();
        Bitmap cropped = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        // A solid colour makes the new avatar easy to tell apart in the screenshot.
        cropped.eraseColor(0xffe8a040);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The test waits for both the toast and the new drawable, because the upload result and
        // the image change may arrive in either order.
        AppServer.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()) && portrait.getDrawable() != before);

        String imgUrl = DbHelper.findAllUser().get(0).getImgUrl();
        // After the upload the local user row holds the file URL on the image host, and that URL
        // must really serve the image.
        assertTrue(imgUrl, imgUrl.matches("http://files.sdk.example/avatar_\\d+\\.jpg"));
        assertTrue(get(imgUrl).length > 0);
        Screens.save(a, "introduce-02-avatar-uploaded");
    }

    @Test
    public void completesTheProfileOnTheServerAndTheDevice() throws Exception {
        UserIntroduceActivity a = start(user(login()));
        ((EditText) a.findViewById(R.id.mine_default_nickname)).setText("行者无疆");
        a.findViewById(R.id.elect_click_woman).performClick();
        a.findViewById(R.id.mine_introduce_complete).performClick();
        AppServer.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(a.isFinishing());
        Map<String, Object> stored = server.server().store().userByPhone("13800000001");
        assertEquals("行者无疆", stored.get("name"));
        // The server's record is read as a map, where the number comes back as a Long, so the
        // expected value is 2L rather than 2.
        assertEquals(2L, stored.get("gender"));
        List<User> users = DbHelper.findAllUser();
        assertEquals(1, users.size());
        assertEquals("行者无疆", users.get(0).getNickName());
        // On the device, woman is stored as "0", while the server keeps 2.
        assertEquals("0", users.get(0).getSex());
    }

    @Test
    public void skipSavesTheUser() throws Exception {
        UserIntroduceActivity a = start(user(login()));
        // Skipping finishes the page and still stores the user locally with the nickname it came
        // with.
        a.findViewById(R.id.iv_skip).performClick();
        assertTrue(a.isFinishing());
        assertEquals("山水行者", DbHelper.findAllUser().get(0).getNickName());
    }

    @Test
    public void anEmptyNicknameKeepsTheOldOneAndRefusedOrFailedSavesSayWhy() throws Exception {
        String token = login();
        UserIntroduceActivity a = start(user(token));
        ((EditText) a.findViewById(R.id.mine_default_nickname)).setText("");
        a.findViewById(R.id.mine_introduce_complete).performClick();
        // An empty nickname still saves, but both the server and the device keep the old name.
        AppServer.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("山水行者", server.server().store().userByPhone("13800000001").get("name"));
        assertEquals("山水行者", DbHelper.findAllUser().get(0).getNickName());

        UserIntroduceActivity stale = start(user("expired"));
        stale.findViewById(R.id.mine_introduce_complete).performClick();
        AppServer.await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // With a token the server does not accept, the re-login toast appears and the page stays
        // open.
        assertFalse(stale.isFinishing());

        server.server().stop();
        UserIntroduceActivity offline = start(user(token));
        offline.findViewById(R.id.mine_introduce_complete).performClick();
        AppServer.await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // uploadHeadpic is called directly with a file that does not exist, because the camera
        // flow can't reach the upload while the server is down.
        offline.uploadHeadpic(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg"));
        AppServer.await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(offline.isFinishing());
    }

    // ---- helpers ----

    private static UserIntroduceActivity start(User user) {
        // The nickname is also passed in its own extra, and that extra is what fills the nickname
        // field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserIntroduceActivity.class)
                .putExtra("user", user).putExtra("nickName", user.getNickName());
        return Robolectric.buildActivity(UserIntroduceActivity.class, intent).setup().get();
    }

    /** The seed user as the app stores it after logging in. */
    private static User user(String token) throws Exception {
        User user = new User();
        // Only id, phone and token are set by reflection, and all three are String fields.
        for (String[] f : new String[][] { { "id", "1" }, { "phone", "13800000001" }, { "token", token } }) {
            Field field = User.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(user, f[1]);
        }
        user.setNickName("山水行者");
        user.setImgUrl("http://files.sdk.example/pic_1.png");
        return user;
    }

    private static int icon(Activity a, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the selected
        // state can be compared by resource id.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void popupClick(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    private static void writePicture(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Logs the seed user in (the seed keeps the password as the app sends it); returns the token. */
    private static String login() throws IOException {
        return Accounts.login().getString("token");
    }

    private static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
