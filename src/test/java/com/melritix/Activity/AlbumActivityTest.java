/*
 * Drives the picture picker on a media store provider defined here. open() builds a cursor of
 * image paths and folder names, then registers Device for the media store authority before the
 * activity starts. The test sets the static limit Bimp.max, taps grid cells, switches folder and
 * confirms. At the end it clears Bimp.tempSelectBitmap and restores the limit to 9, because these
 * statics outlive the activity.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.Utils.Bimp;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The picture picker, as the note editor opens it with Bimp.max set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest {

    @Test
    public void choosesUpToTheMaxFromAFolder() throws Exception {
        Bimp.max = 2;
        AlbumActivity a = open(new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class),
                "/sdcard/DCIM/Camera/1.jpg", "/sdcard/DCIM/Camera/2.jpg", "/sdcard/Pictures/Weixin/3.jpg");
        assertEquals("全部图片(3)", ((TextView) a.findViewById(R.id.album_folder)).getText().toString());
        tap(a, 0);
        tap(a, 1);
        // The third tap exceeds Bimp.max = 2, so the picker shows the limit toast and the counter
        // stays at 2/2.
        tap(a, 2);
        assertEquals("最多只能选2张", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", ((TextView) a.findViewById(R.id.album_ok)).getText().toString());
        AppServer.await(() -> true);
        Screens.save(a, "album-chosen");

        a.findViewById(R.id.album_folder).performClick();
        AlertDialog folders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third entry of the folder dialog; the label check below confirms it is the
        // last folder, which holds one picture.
        shadowOf(folders).clickOnItem(2);
        assertEquals("Weixin(1)", ((TextView) a.findViewById(R.id.album_folder)).getText().toString());
        a.findViewById(R.id.album_ok).performClick();
        assertTrue(a.isFinishing());
        // The selection survives the folder switch: index 1 of Bimp.tempSelectBitmap is still the
        // second picture chosen from the full list, 2.jpg.
        assertEquals("/sdcard/DCIM/Camera/2.jpg", Bimp.tempSelectBitmap.get(1).getImagePath());
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 9;
    }

    /** opens the picker on a device whose pictures are these paths (their folder is the parent's name) */
    static AlbumActivity open(Intent intent, String... paths) {
        MatrixCursor images = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
        for (String p : paths) {
            // Example: /sdcard/DCIM/Camera/1.jpg gives dir /sdcard/DCIM/Camera, so the row's
            // bucket name is Camera.
            String dir = p.substring(0, p.lastIndexOf('/'));
            images.addRow(new Object[] { p, dir.substring(dir.lastIndexOf('/') + 1) });
        }
        // The cursor is stored in a static field because Robolectric creates the provider
        // instance, not this method.
        Device.images = images;
        Robolectric.buildContentProvider(Device.class).create(MediaStore.AUTHORITY);
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
    }

    /** the device's media store: its pictures */
    public static class Device extends ContentProvider {
        static MatrixCursor images;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets this same cursor, whatever its URI, projection, selection or order,
            // so the picker sees all rows.
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Clicks a grid cell through performItemClick with no view and the position as its id, so the
     * picker's item listener runs as it would for a tap.
     */
    static void tap(AlbumActivity a, int position) {
        ((GridView) a.findViewById(R.id.album_gridview)).performItemClick(null, position, position);
    }
}
