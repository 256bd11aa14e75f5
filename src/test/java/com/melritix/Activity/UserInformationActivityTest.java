/*
 * Exercises the own-profile screen, which is opened with a User extra carrying a token from a real
 * login against the AppServer backend. The tests cover showing the fields, editing through the
 * nickname, region, date, sex and photo sub-screens and popups, and saving. Sub-screens are driven
 * by hand: the intent the screen started is taken from its shadow, the target activity is built
 * from that intent, and its result code and intent are fed back with receiveResult. A save is
 * checked both on the server, through getHisUser, and in the local DbHelper user table.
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
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.activity.Accounts;
import com.melritix.entity.User;
import com.melritix.testing.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The own-profile screen of the older generation, as MineFragment opens it with the stored user. */
@RunWith(RobolectricTestRunner.class)
public class UserInformationActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Before
    public void storage() throws Exception {
        // 存储卡已挂载，旧版的目录（temp 等）在应用启动时建好；目录工具是单例，
        // 记着第一个测试的应用目录，所以每个测试从当前的应用目录重新开始
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing the singleton's static field makes getInstance build a new instance for this
        // test's application instead of reusing the directory kept from an earlier test.
        DirectoryUtil.directory = null;
        DirectoryUtil.getInstance(RuntimeEnvironment.getApplication()).checkOrReset();
    }

    @Test
    public void showsTheProfile() throws Exception {
        // A token only comes from a real login, so each test logs in before it builds the user.
        UserInformationActivity a = start(user(login()));
        assertEquals("个人信息", text(a, R.id.tv_titletext));
        assertEquals("100001", text(a, R.id.information_ailvid));
        assertEquals("山水行者", text(a, R.id.information_nickName));
        assertEquals("1990-5-1", text(a, R.id.information_birthday));
        assertEquals("男", text(a, R.id.information_sex));
        assertEquals("北京市 东城区", text(a, R.id.information_area));
        assertEquals("爱走路", text(a, R.id.information_signature));
    }

    @Test
    public void editsNicknameAndSignature() throws Exception {
        UserInformationActivity a = start(user(login()));
        a.findViewById(R.id.mine_information_nickname).performClick();
        // The screen starts the editor for a result, so the shadow returns that intent rather than
        // a running activity.
        Intent request = shadowOf(a).getNextStartedActivity();
        UpdateNicknameActivity edit = Robolectric.buildActivity(UpdateNicknameActivity.class, request).setup().get();
        assertEquals("修改昵称", text(edit, R.id.tv_titletext));
        EditText field = edit.findViewById(R.id.mine_set_nickname);
        assertEquals("山水行者", field.getText().toString());
        field.setText("行者无疆");
        edit.findViewById(R.id.iv_add).performClick();
        assertTrue(edit.isFinishing());
        // The editor's result travels back to the profile screen only through this call, and
        // without it the nickname label would stay unchanged.
        shadowOf(a).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("行者无疆", text(a, R.id.information_nickName));

        a.findViewById(R.id.mine_personalized_signature).performClick();
        request = shadowOf(a).getNextStartedActivity();
        edit = Robolectric.buildActivity(UpdateNicknameActivity.class, request).setup().get();
        assertEquals("个性签名", text(edit, R.id.tv_titletext));
        // The same editor activity also serves the signature, chosen by the request intent, and in
        // that mode it hides the nickname field.
        assertEquals(View.GONE, edit.findViewById(R.id.mine_set_nickname).getVisibility());
        field = edit.findViewById(R.id.mine_set_signature);
        assertEquals("爱走路", field.getText().toString());
        field.setText("走遍山水");
        edit.findViewById(R.id.iv_add).performClick();
        shadowOf(a).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("走遍山水", text(a, R.id.information_signature));
    }

    @Test
    public void picksTheRegion() throws Exception {
        UserInformationActivity a = start(user(login()));
        a.findViewById(R.id.relativeLayout_area).performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectAreaActivity.class.getName(), request.getComponent().getClassName());
        SelectAreaActivity select = Robolectric.buildActivity(SelectAreaActivity.class, request).setup().get();
        Spinner province = select.findViewById(R.id.spinner1);
        Spinner city = select.findViewById(R.id.spinner2);
        Spinner district = select.findViewById(R.id.spinner3);
        // Picking a province loads its cities asynchronously, so the test waits for the expected
        // city before it chooses a district.
        province.setSelection(4);
        AppServer.await(() -> "杭州市".equals(city.getSelectedItem()));
        district.setSelection(2);
        select.findViewById(R.id.iv_add).performClick();
        assertTrue(select.isFinishing());
        shadowOf(a).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("浙江省 杭州市 西湖区", text(a, R.id.information_area));
    }

    @Test
    public void picksBirthdayInThePastAndSex() throws Exception {
        UserInformationActivity a = start(user(login()));
        a.findViewById(R.id.relativeLayout_birthday).performClick();
        View popup = latestPopup().getContentView();
        DatePicker picker = popup.findViewById(R.id.timerdp1);
        Calendar now = Calendar.getInstance();
        // A date one year ahead must be refused with a toast, and the shown birthday must stay as
        // it was.
        picker.updateDate(now.get(Calendar.YEAR) + 1, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        popup.findViewById(R.id.birthday_confirm).performClick();
        assertEquals("您选择的日期大于等于当前日期,请重新选择!", ShadowToast.getTextOfLatestToast());
        assertEquals("1990-5-1", text(a, R.id.information_birthday));
        // DatePicker months start at zero, so month 2 here is shown as 3, giving "2000-3-5".
        picker.updateDate(2000, 2, 5);
        popup.findViewById(R.id.birthday_confirm).performClick();
        assertEquals("2000-3-5", text(a, R.id.information_birthday));

        a.findViewById(R.id.relativeLayout_sex).performClick();
        PopupWindow sex = latestPopup();
        sex.getContentView().findViewById(R.id.information_sex_women).performClick();
        // Choosing a sex both sets the label and closes the popup.
        assertFalse(sex.isShowing());
        assertEquals("女", text(a, R.id.information_sex));
    }

    @Test
    public void changesTheAvatarWithCameraOrAlbumAndSavesIt() throws Exception {
        UserInformationActivity a = start(user(login()));
        // 拍照：相机把照片写进给它的文件，没有返回数据，接着打开裁剪
        a.findViewById(R.id.information_uploadPhoto).performClick();
        latestPopup().getContentView().findViewById(R.id.information_take_photo).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names its output file in EXTRA_OUTPUT, so a real PNG is written there,
        // as a camera app would do.
        writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result comes back with null data because the photo is already in the file, and the
        // screen moves straight on to cropping.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(a).getNextStartedActivity().getAction());

        // 相册：选一张图，裁剪后上传
        a.findViewById(R.id.information_uploadPhoto).performClick();
        latestPopup().getContentView().findViewById(R.id.information_pick_photo).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        writePicture(picked);
        // The album result carries the picked picture as a file Uri in its data.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
        AppServer.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // Only this save sends the uploaded file name with the profile, so the server's avatar
        // field is checked afterwards.
        a.findViewById(R.id.iv_add).performClick();
        AppServer.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = hisUser(1).getString("avatar");
        // The file name is passed as the assertion message, so a failure shows the name the server
        // stored.
        assertTrue(avatar, avatar.matches("avatar_\\d+\\.jpg"));
        // The server's image host must really serve the uploaded bytes.
        assertTrue(get("http://img.example/" + avatar).length > 0);
    }

    @Test
    public void savesTheProfileToTheServerAndTheDatabase() throws Exception {
        UserInformationActivity a = start(user(login()));
        a.findViewById(R.id.relativeLayout_sex).performClick();
        latestPopup().getContentView().findViewById(R.id.information_sex_women).performClick();
        a.findViewById(R.id.iv_add).performClick();
        AppServer.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save also closes the screen.
        assertTrue(a.isFinishing());
        JSONObject stored = hisUser(1);
        assertEquals("山水行者", stored.getString("name"));
        // The server stores sex as a number, and choosing women saves 2, while the local table
        // keeps the label "女".
        assertEquals(2, stored.getIntValue("gender"));
        List<User> users = DbHelper.findAllUser();
        // A single row shows that saving replaces the stored user and does not add a second one.
        assertEquals(1, users.size());
        assertEquals("女", users.get(0).getSex());
        assertEquals("北京市 东城区", users.get(0).getArea());
        assertEquals("爱走路", users.get(0).getSign());
    }

    @Test
    public void refusedSavesShowWhy() throws Exception {
        String token = login();
        UserInformationActivity a = start(user(token));
        ((TextView) a.findViewById(R.id.information_nickName)).setText("");
        a.findViewById(R.id.iv_add).performClick();
        AppServer.await(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        // A token the server does not accept leads to the re-login toast.
        UserInformationActivity stale = start(user("expired"));
        stale.findViewById(R.id.iv_add).performClick();
        AppServer.await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped the request fails outright, and the screen shows the generic
        // failure toast and stays open.
        server.server().stop();
        UserInformationActivity offline = start(user(token));
        offline.findViewById(R.id.iv_add).performClick();
        AppServer.await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(offline.isFinishing());
    }

    // ---- helpers ----

    private static UserInformationActivity start(User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInformationActivity.class);
        // The screen reads the whole User from the "user" extra, as it does when opened from the
        // profile tab.
        intent.putExtra("user", user);
        return Robolectric.buildActivity(UserInformationActivity.class, intent).setup().get();
    }

    /** The stored user of the older generation, as it was saved after logging in. */
    private static User user(String token) throws Exception {
        // id, phone, token and ailvid are set through reflection because the tests do not call
        // setters for them.
        User user = new User();
        set(user, "id", "1");
        set(user, "phone", "13800000001");
        set(user, "token", token);
        set(user, "ailvid", "100001");
        user.setNickName("山水行者");
        user.setBirthday("1990-5-1");
        // Sex "1" is shown as "男" on this screen.
        user.setSex("1");
        user.setArea("北京市 东城区");
        user.setSign("爱走路");
        return user;
    }

    /**
     * Looks the field up on the object's own class only, so it fails for fields declared in a
     * superclass.
     */
    private static void set(Object o, String field, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void writePicture(File file) throws IOException {
        // A small 40×40 bitmap saved as PNG is enough for the screen to decode the image as a
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Logs user 1 in with the seed data's password; returns the token. */
    private static String login() throws IOException {
        return Accounts.login().getString("token");
    }

    private static JSONObject hisUser(long id) throws IOException {
        // Reads the user's record straight from the server API, bypassing the app, and returns its
        // "data" object.
        return Accounts.api("getHisUser", "userId", String.valueOf(id)).getJSONObject("data");
    }

    private static byte[] get(String url) throws IOException {
        // Reads the whole body into memory, and a failed request throws an IOException.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
