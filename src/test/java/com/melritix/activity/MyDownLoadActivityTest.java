/*
 * Seeds two download records through DownloadDao, plus files on disk for package 2, before each
 * test, then opens MyDownLoadActivity. The list is read through the inner ListView of the
 * pull-to-refresh view, so every position is shifted by its header count. The first test opens an
 * area map from a row. The second goes through selection mode and the delete confirmation dialog.
 * After each click, click idles the main looper so dialogs and list refreshes have run before the
 * assertions.
 */
package com.melritix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.model.MyDownload;
import com.melritix.util.DownloadDao;
import com.melritix.util.StorageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My downloads, as AreaMapActivity opens it once an area's audio package is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class MyDownLoadActivityTest {

    /**
     * The started activity, kept for finding views and the intents it starts.
     */
    private Activity page;
    /**
     * The refreshable ListView inside the pull-to-refresh wrapper, which carries the header row.
     */
    private ListView list;
    /**
     * The folder of package 2, which a deletion must remove.
     */
    private File packageDir;

    /** Two packages, as AreaMapActivity stores them after a download (the newer one first). */
    @Before
    public void twoDownloads() throws Exception {
        // Package 2 gets a real folder with a tone file, and a copy of the file sits in the shared
        // mp3 resource folder, so both removals can be seen. Package 1 has no files.
        packageDir = new File(StorageUtil.getDirDownload(), "package_2");
        packageDir.mkdirs();
        new File(StorageUtil.getDirResource(), "mp3").mkdirs();
        // Three bytes are enough, because the tests only check whether the files exist.
        for (File f : new File[] { new File(packageDir, "tone_2.wav"), new File(StorageUtil.getDirResource(), "mp3/tone_2.wav") }) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[] { 1, 2, 3 });
            }
        }
        // The last constructor arguments differ, 1000 here and 2000 below, and the record saved
        // second is listed first.
        DownloadDao.saveMyDownload(new MyDownload("1", "故宫博物院", 20000, StorageUtil.getDirDownload() + "package_1/", 1000));
        DownloadDao.saveMyDownload(new MyDownload("2", "颐和园", 12000, packageDir.getPath(), 2000));
        page = Robolectric.buildActivity(MyDownLoadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyDownLoadActivity.class)).setup().get();
        // The pull-to-refresh wrapper adds a header, so later positions and counts are corrected
        // by getHeaderViewsCount.
        list = ((PullToRefreshListView) page.findViewById(R.id.myDownLoad_listview)).getRefreshableView();
    }

    /** Row i of the downloads as the list draws it (after the pull header). */
    private View row(int i) {
        // The adapter builds a new view on every call instead of returning the one on screen, so
        // the text reflects the current data.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private int rows() {
        // The header is subtracted, so the result counts only downloads.
        return list.getCount() - list.getHeaderViewsCount();
    }

    private void click(View view) {
        view.performClick();
        // Work posted to the main thread, such as showing the dialog or refreshing the list, runs
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String name(int i) {
        return ((TextView) row(i).findViewById(R.id.download_item_name)).getText().toString();
    }

    @Test
    public void listsTheDownloadsAndOpensOnesGuideMap() {
        assertEquals(2, rows());
        assertEquals("颐和园", name(0));
        assertEquals("故宫博物院", name(1));

        // Clicking the first data row, just after the header, opens AreaMapActivity. The record id
        // "2" arrives as the long extra 2 together with the area name.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(AreaMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(2L, map.getLongExtra("areaID", 0));
        assertEquals("颐和园", map.getStringExtra("areaName"));
    }

    @Test
    public void deletesASelectedDownloadAfterConfirming() {
        // The feedback button in the title bar switches the page into selection mode and shows the
        // select panel.
        click(page.findViewById(R.id.home_top_feedback));
        assertEquals(View.VISIBLE, page.findViewById(R.id.myDownLoad_select_panel).getVisibility());

        // Delete with nothing checked only shows a toast.
        click(page.findViewById(R.id.myDownLoad_multiDelete));
        assertEquals("请选择删除的景区", ShadowToast.getTextOfLatestToast());

        // Checking row 0 selects the package 2 record.
        click(row(0).findViewById(R.id.download_item_check));
        click(page.findViewById(R.id.myDownLoad_multiDelete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除所选项?", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // Confirming removes the package 2 record, its folder and its mp3 copy, and leaves the
        // package 1 record in place.
        click(dialog.findViewById(R.id.dialog_confrim));

        assertNull(DownloadDao.queryMyDownload("2"));
        assertNotNull(DownloadDao.queryMyDownload("1"));
        assertFalse(packageDir.exists());
        assertFalse(new File(StorageUtil.getDirResource(), "mp3/tone_2.wav").exists());
        assertEquals(1, rows());
        assertEquals("故宫博物院", name(0));
    }
}
