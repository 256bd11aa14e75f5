/*
 * Checks external storage, creates directories, and turns a file or content Uri into a file path,
 * querying the media store's DATA column for content Uris.
 */
package com.melritix.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 文件和存储卡工具
 */
public class FileHelper {

	private Context context;

	public FileHelper(Context context) {
		this.context = context;
	}

	/**
	 * 存储卡是否可用
	 */
	public boolean hasSD() {
		// Only MEDIA_MOUNTED counts; read-only or removed storage reports false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 创建目录（连同不存在的上级目录）
	 */
	public File createSDDirectory(String dirName) {
		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 把相册或拍照返回的Uri转换成文件路径：file://直接取路径，
	 * content://从媒体库查询文件路径；都取不到时为null
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme is treated as a bare file path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String[] projection = { MediaStore.Images.Media.DATA };
			// Asks only for the DATA column. A null cursor, an empty result or a missing column
			// all lead to null.
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (index >= 0) {
							return cursor.getString(index);
						}
					}
				} finally {
					// In finally, so the cursor is closed even when a path is returned from inside
					// the try.
					cursor.close();
				}
			}
		}
		return null;
	}
}
