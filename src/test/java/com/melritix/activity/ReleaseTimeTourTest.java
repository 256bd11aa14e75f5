/*
 * Publishes a photo through ReleaseTimeTour as a logged-in user, then reads the server's public
 * feed through AreaApi to see what arrived. Each test opens the screen with a generated picture
 * passed as picUri and filePath, marked 3:4. The flows run through SearchMyLocation for the place,
 * BeautifyPhotosActivity for a replacement picture and TimeTravelStandard after success. The other
 * tests cover the error dialogs for an empty title, a refused token and a missing file, and
 * leaving the screen while a publish is still pending.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melritix.R;
import com.melritix.constant.ScreenConfig;
import com.melritix.testing.AppServer;
import com.melritix.util.PrefsUtil;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing a photo, as BeautifyPhotosActivity opens it after saving; the user (13800000001, 20
 * riches) is logged in and stands at the Palace Museum.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReleaseTimeTourTest {

    @Rule
    public AppServer server = new AppServer();
    private File picture;

    @Before
    public void logInWithAPicture() throws Exception {
        // Logs in with the server's account and hands the token to AreaApi, so that publishing and
        // the feed query run as that user.
        String token = Accounts.login().getString("token");
        AreaApi.setToken(token);                    // as LoginActivity does
        // The stored position is what the feed's areaName check below relies on.
        PrefsUtil.putString("latitude", "39.9163");
        PrefsUtil.putString("longitude", "116.3972");
        picture = picture(Color.GREEN, "saved.jpg");
    }

    private static File picture(int color, String name) throws Exception {
        // 90 by 120 is 3:4, the shape that opened() claims with isFour2Three.
        Bitmap bitmap = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are PNG whatever extension the name carries.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Activity open(File file) {
        return opened(file).get();
    }

    /** the screen as a controller (to leave it) */
    private ActivityController<ReleaseTimeTour> opened(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseTimeTour.class);
        intent.putExtra("picUri", Uri.fromFile(file).toString());
        // The screen gets the same picture both as a URI string and as a file path.
        intent.putExtra("filePath", file.getPath());
        intent.putExtra("isFour2Three", true);
        // Returning the controller lets a test drive the screen's lifecycle, as
        // leavingWhileItPublishesDropsTheReply does.
        return Robolectric.buildActivity(ReleaseTimeTour.class, intent).setup();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The server's public feed, as TourTimeActivity asks for it. */
    private static JSONObject feed() {
        // A one-element array lets the anonymous listener hand its reply back. The test waits
        // until it is set, and onError leaves it null.
        String[] reply = new String[1];
        AreaApi.queryTimeTravelSummary(null, null, null, null, null, true, null, null, 0L, 10L,
                new RequestListener<String>() {
                    public void onSuccess(String data) {
                        reply[0] = data;
                    }

                    public void onError(String msg) {
                    }
                });
        AppServer.await(() -> reply[0] != null);
        return JSON.parseObject(reply[0]);
    }

    @Test
    public void publishesWithThePlaceChosenAndTheFeedListsIt() {
        Activity release = open(picture);
        // The character counter starts at 0 out of 150.
        assertEquals("0/150", ((TextView) release.findViewById(R.id.release_maxEms)).getText().toString());

        release.findViewById(R.id.release_location_contain).performClick();
        ShadowActivity.IntentForResult where = shadowOf(release).getNextStartedActivityForResult();
        // Request code 0 is the place picker's.
        assertEquals(0, where.requestCode);
        Activity search = Robolectric.buildActivity(SearchMyLocation.class, where.intent).setup().get();
        ExpandableListView places = (ExpandableListView) search.findViewById(R.id.search_mylocation_expandablelistView);
        // Places arrive asynchronously; the list is ready once its single group is present.
        AppServer.await(() -> places.getExpandableListAdapter().getGroupCount() == 1);
        places.performItemClick(null, 3, places.getItemIdAtPosition(3));          // the second place near by
        // The picker's own result code and intent are fed back, as the system would deliver them
        // on return.
        shadowOf(release).receiveResult(where.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        String place = ((TextView) release.findViewById(R.id.release_location)).getText().toString();
        assertEquals(shadowOf(search).getResultIntent().getStringExtra("result"), place);
        // Cleared so that the wait after publishing sees only the activity that publishing starts.
        shadowOf(release).clearNextStartedActivities();

        type(release, R.id.release_et, "故宫初雪");
        type(release, R.id.release_content, "红墙白雪，时光静好。");
        // The counter follows the content field. 红墙白雪，时光静好。 is 10 characters (4, a comma, 4, a
        // full stop), and the 4-character title adds nothing.
        assertEquals("10/150", ((TextView) release.findViewById(R.id.release_maxEms)).getText().toString());
        release.findViewById(R.id.release_button).performClick();

        // Publishing finishes asynchronously; the next started activity marks its end.
        AppServer.await(() -> shadowOf(release).peekNextStartedActivity() != null);
        Intent next = shadowOf(release).getNextStartedActivity();
        assertEquals(TimeTravelStandard.class.getName(), next.getComponent().getClassName());
        assertEquals(30, next.getIntExtra("richsWithGift", 0));          // 20 + 10 for this photo
        assertEquals("文章发表成功", ShadowToast.getTextOfLatestToast());
        assertTrue(release.isFinishing());
        Activity standard = Robolectric.buildActivity(TimeTravelStandard.class, next).setup().get();
        assertEquals("当前财富值：30",
                ((TextView) standard.findViewById(R.id.photo_standard_gift)).getText().toString());

        // The feed lists the newest item first, so item 0 is the one just published.
        JSONObject newest = feed().getJSONArray("data").getJSONObject(0);
        assertEquals("故宫初雪", newest.getString("title"));
        assertEquals(place, newest.getString("address"));
        assertEquals("故宫博物院", newest.getString("areaName"));
        // dimension is 2 for this 3:4 picture; the square picture in the next test gives 1.
        assertEquals(2, newest.getIntValue("dimension"));
    }

    @Test
    public void anotherPictureIsEditedAndPublished() throws Exception {
        // This test also runs the editor, which needs the mounted card and the screen width, as in
        // BeautifyPhotosActivityTest.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ScreenConfig.screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        Activity release = open(picture);
        release.findViewById(R.id.release_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(release).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File other = picture(Color.YELLOW, "other.png");
        // The picker answers with a yellow file, which the screen then hands to the editor.
        shadowOf(release).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));

        ShadowActivity.IntentForResult edit = shadowOf(release).getNextStartedActivityForResult();
        assertEquals(BeautifyPhotosActivity.class.getName(), edit.intent.getComponent().getClassName());
        // isRelease true makes the editor return a result instead of opening ReleaseTimeTour.
        assertTrue(edit.intent.getBooleanExtra("isRelease", false));
        Activity editor = Robolectric.buildActivity(BeautifyPhotosActivity.class, edit.intent).setup().get();
        editor.findViewById(R.id.beautifyphotos_scale1).performClick();
        editor.findViewById(R.id.beautifyphotos_takepic).performClick();
        assertTrue(editor.isFinishing());
        // The editor finishes with result code 1 and the edited square file's path under filePath.
        assertEquals(1, shadowOf(editor).getResultCode());
        Intent edited = shadowOf(editor).getResultIntent();
        shadowOf(release).receiveResult(edit.intent, shadowOf(editor).getResultCode(), edited);

        shadowOf(release).clearNextStartedActivities();
        type(release, R.id.release_et, "黄色的一天");
        release.findViewById(R.id.release_button).performClick();
        AppServer.await(() -> shadowOf(release).peekNextStartedActivity() != null);

        JSONObject newest = feed().getJSONArray("data").getJSONObject(0);
        assertEquals("黄色的一天", newest.getString("title"));
        assertEquals(1, newest.getIntValue("dimension"));                   // square
        byte[] uploaded;
        // The feed's image field is a key on the file host; fetching it shows what was uploaded.
        try (InputStream in = new URL("http://files.sdk.example/" + newest.getString("image")).openStream()) {
            uploaded = in.readAllBytes();
        }
        // Equal sizes show that the edited square file was uploaded, not the yellow original.
        assertEquals(Files.size(new File(edited.getStringExtra("filePath")).toPath()), uploaded.length);
    }

    @Test
    public void emptyTitleExpiredLoginAndRefusedPicture() {
        Activity release = open(picture);
        type(release, R.id.release_content, "只有内容");
        release.findViewById(R.id.release_button).performClick();
        // With content but an empty title, publishing stops at the take_name dialog.
        assertEquals(release.getString(R.string.take_name), latestDialogText());
        ShadowDialog.getLatestDialog().dismiss();

        type(release, R.id.release_et, "标题");
        // The server refuses an unknown token, and the screen answers with a re-login dialog.
        AreaApi.setToken("expired");
        release.findViewById(R.id.release_button).performClick();
        // The loading dialog reads as "", so this wait ends only once the confirm dialog replaces
        // it.
        AppServer.await(() -> "登录已过期，请重新登录".equals(latestDialogText()));
        assertEquals("重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim)).getText().toString());

        // Puts back the token kept under "token" in prefs for the last case.
        AreaApi.setToken(PrefsUtil.getString("token", ""));
        // deleted.jpg is never written, so the picture to upload is missing and publishing ends in
        // the failure dialog.
        Activity noPicture = open(new File(picture.getParentFile(), "deleted.jpg"));
        type(noPicture, R.id.release_et, "标题");
        noPicture.findViewById(R.id.release_button).performClick();
        AppServer.await(() -> "发布失败".equals(latestDialogText()));
    }

    @Test
    public void leavingWhileItPublishesDropsTheReply() throws Exception {
        final CountDownLatch left = new CountDownLatch(1);
        // The publish reply is held until the screen is destroyed, then answered as a success with
        // data "30".
        server.server().route("api.sdk.example/publishTimeTravel", req -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                // Rethrown as IOException, the checked exception the route handler may throw.
                throw new IOException(e);
            }
            req.json(Map.of("code", 200, "data", "30"));
        });
        ActivityController<ReleaseTimeTour> screen = opened(picture);
        type(screen.get(), R.id.release_et, "故宫初雪");
        screen.get().findViewById(R.id.release_button).performClick();
        // pause, stop and destroy run while the request is still held on the server.
        screen.pause().stop().destroy();
        left.countDown();
        // Waiting on the clock gives the released reply 1.5 s to arrive and be handled; no
        // activity may start from it.
        final long until = System.currentTimeMillis() + 1500;
        AppServer.await(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(screen.get()).peekNextStartedActivity());
    }

    /** The words of the confirm dialog shown last ("" while the loading dialog is the last one). */
    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, or a dialog without dialog_content, yields "".
        TextView content = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_content);
        return content == null ? "" : content.getText().toString();
    }
}
