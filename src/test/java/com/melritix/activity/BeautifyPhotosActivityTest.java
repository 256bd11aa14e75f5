/*
 * Drives the photo editor with a generated picture and checks what it produces. It covers the
 * aspect buttons, the tool strips for filters, frames and text frames, and the saved album file
 * with the intent that opens ReleaseTimeTour. It also covers the text-frame round trip through
 * LableEditActivity and the confirm dialog on leaving. Native graphics mode gives the bitmaps real
 * pixels, which the pixel checks on the saved file need. Most taps go through click, which idles
 * the main looper so posted work is done before anything is asserted.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.constant.ScreenConfig;
import com.melritix.view.VerticalTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The photo editor, as CameraActivity opens it with a picture (not in release mode). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautifyPhotosActivityTest {

    /**
     * Built and set up afresh in openPicture before each test.
     */
    private Activity editor;

    /**
     * A 3:4 picture, left half red, right half blue; the screen width as HomeActivity stores it; a
     * mounted storage card (the photo album).
     */
    @Before
    public void openPicture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ScreenConfig.screenWidth is a static the editor reads; here it is taken from the
        // Robolectric display.
        ScreenConfig.screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The rectangle from 0 to 150 across and 0 to 400 down covers the left half of the 300 by
        // 400 picture, so a pixel a quarter across is red before editing.
        new Canvas(picture).drawRect(0, 0, 150, 400, red);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so both halves keep their exact colours; the quality argument has
            // no effect on PNG.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautifyPhotosActivity.class);
        intent.putExtra("imgUri", Uri.fromFile(file).toString());
        intent.putExtra("bound", 0);
        intent.putExtra("pictxt", 0);
        intent.putExtra("carryString", "");
        // With isRelease false, saving opens ReleaseTimeTour itself, as the first test checks.
        // ReleaseTimeTourTest passes true and gets a result back instead.
        intent.putExtra("isRelease", false);
        editor = Robolectric.buildActivity(BeautifyPhotosActivity.class, intent).setup().get();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so the next lookup sees the
        // updated views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the strip of the current tool and taps its item at position. */
    private RecyclerView chooseInStrip(int position) {
        click(R.id.beautifyphotos_magic);
        // The strip is the first child of the filter container; the items it lists depend on the
        // tab chosen before.
        RecyclerView strip = (RecyclerView) ((ViewGroup) editor.findViewById(R.id.beautifyphotos_filter_listView)).getChildAt(0);
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so the
        // strip is scrolled and the looper idled before it is asked.
        strip.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return strip;
    }

    @Test
    public void filterFrameAndSquareAreSavedAndReleaseOpens() throws Exception {
        click(R.id.beautifyphotos_scale1);                      // 1:1
        RecyclerView strip = chooseInStrip(12);                 // 时光机: black and white
        // The filter strip's adapter holds 19 items.
        assertEquals(19, strip.getAdapter().getItemCount());
        click(R.id.beautifyphotos_magic_tv2);                   // 边框
        assertEquals("边框", ((TextView) editor.findViewById(R.id.tv_camera_title)).getText().toString());
        chooseInStrip(3);                                       // frame3, a red border
        // Saving writes the album file and opens ReleaseTimeTour. isFour2Three comes out false
        // because 1:1 was chosen, while ReleaseTimeTourTest's 3:4 picture passes true.
        click(R.id.beautifyphotos_takepic);

        assertEquals("照片已保存至本地相册", ShadowToast.getTextOfLatestToast());
        Intent release = shadowOf(editor).getNextStartedActivity();
        assertEquals(ReleaseTimeTour.class.getName(), release.getComponent().getClassName());
        assertFalse(release.getBooleanExtra("isFour2Three", true));
        File saved = new File(release.getStringExtra("filePath"));
        assertEquals(Uri.fromFile(saved).toString(), release.getStringExtra("picUri"));
        byte[] png = Files.readAllBytes(saved.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(picture.getWidth(), picture.getHeight());   // square
        // After the square crop, a point a quarter across still lies in the red half. The
        // black-and-white filter must leave its three channels within 2 of each other.
        int left = picture.getPixel(picture.getWidth() / 4, picture.getHeight() / 2);
        assertEquals(Color.red(left), Color.green(left), 2);     // the red half turned grey
        assertEquals(Color.red(left), Color.blue(left), 2);
        // Pixel (1,1) lies under the frame3 border, so its red must exceed its green by more than
        // 60.
        int corner = picture.getPixel(1, 1);                     // the frame
        assertTrue(Color.red(corner) > Color.green(corner) + 60);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aSquareFrameMatchesItsListItem() {
        click(R.id.beautifyphotos_scale1);                      // 1:1
        click(R.id.beautifyphotos_magic_tv2);                   // 边框
        chooseInStrip(7);
        ImageView overlay = (ImageView) editor.findViewById(R.id.beautifyphotos_bound1);
        // In 1:1 mode the overlay is drawn from frame7_square; the drawable's shadow records the
        // resource it was created from.
        assertEquals(R.drawable.frame7_square, shadowOf(overlay.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wordsOfATextFrameAreEdited() {
        click(R.id.beautifyphotos_magic_tv3);                   // 图文
        chooseInStrip(2);
        VerticalTextView words = (VerticalTextView) editor.findViewById(R.id.frame2_tv);
        assertEquals("看远处的风景", words.getArg());

        editor.findViewById(R.id.rl_text2).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult edit =
                shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(LableEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(2, edit.requestCode);
        // LableEditActivity is built from the intent the editor started, so it opens with the
        // current words, as the next assert shows.
        Activity page = Robolectric.buildActivity(LableEditActivity.class, edit.intent).setup().get();
        EditText input = (EditText) page.findViewById(R.id.photo_lable_input);
        assertEquals("看远处的风景", input.getText().toString());
        input.setText("山高水长");
        page.findViewById(R.id.photo_lable_done).performClick();
        assertTrue(page.isFinishing());
        // The result comes back with no data intent, so the new words cannot reach the editor
        // through result extras.
        shadowOf(editor).receiveResult(edit.intent, Activity.RESULT_OK, null);

        assertEquals("山高水长", words.getArg());
    }

    @Test
    public void leavingAsksToConfirm() {
        // Back press does not finish the editor at once; it first shows the confirm dialog.
        editor.onBackPressed();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否放弃当前编辑的照片?",
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(editor.isFinishing());

        // The cancel button asks the same question, and confirming it finishes the editor.
        click(R.id.beautifyphotos_cancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim).performClick();
        assertTrue(editor.isFinishing());
    }
}
