/*
 * Resolves the app's own storage root on every call, external files first and internal files as
 * fallback. The root can therefore move if storage availability changes between calls.
 * checkOrReset creates the resource and download subdirectories, while the path getters only build
 * path strings and create nothing. A separate getter returns the public DCIM/Camera directory.
 */
package com.melritix.util;

import android.os.Environment;

import com.melritix.application.MyApplication;

import java.io.File;

/**
 * 应用在存储卡上的目录
 * <p>
 * 根目录是应用的外部文件目录（存储卡不可用时为内部文件目录），
 * 下有resource/（景区数据、图片、音频）和download/（下载的压缩包）。
 * 返回的目录路径都以"/"结尾。
 */
public class StorageUtil {

    private static final String DIR_RESOURCE = "resource";
    private static final String DIR_DOWNLOAD = "download";

    private static File getRoot() {
        // Returns null when shared storage is unavailable, which triggers the internal fallback
        // below.
        File root = MyApplication.appContext.getExternalFilesDir(null);
        if (root == null) {
            root = MyApplication.appContext.getFilesDir();
        }
        return root;
    }

    /**
     * 新建（已删除时重建）各个目录，全部存在时返回true
     */
    public static boolean checkOrReset() {
        File resource = new File(getRoot(), DIR_RESOURCE);
        File download = new File(getRoot(), DIR_DOWNLOAD);
        // mkdirs returns false for a directory that already exists, so its result is ignored and
        // isDirectory decides success instead.
        resource.mkdirs();
        download.mkdirs();
        return resource.isDirectory() && download.isDirectory();
    }

    /**
     * 资源目录
     */
    public static String getDirResource() {
        // Does not create the directory; checkOrReset must have run for it to exist.
        return new File(getRoot(), DIR_RESOURCE).getAbsolutePath() + File.separator;
    }

    /**
     * 下载目录
     */
    public static String getDirDownload() {
        return new File(getRoot(), DIR_DOWNLOAD).getAbsolutePath() + File.separator;
    }

    /**
     * 系统相册目录（DCIM/Camera），存储卡不可用时为null
     */
    public static String getDirSysPhoto() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        // Unlike the two getters above, this returned path has no trailing separator.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Creates the directory only when it is missing. A failed creation gives null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
