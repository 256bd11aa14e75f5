/*
 * Starts the camera or the system picture picker, both with the same request code. For the camera,
 * it first creates an empty, time-named file in the user photo directory and records its Uri in
 * the static photoUri, which the result handler reads later.
 */
package com.melritix.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * 拍照和从相册选图
 * <p>
 * 拍照的照片存到用户照片目录，其Uri保存在photoUri，
 * 页面在onActivityResult（请求码REQUEST_CODE）里从photoUri取照片路径。
 */
public class CameraUtils {

	/**
	 * 拍照和相册选图共用的请求码
	 */
	public static final int REQUEST_CODE = 1011;

	/**
	 * 最近一次拍照的照片文件
	 */
	public static Uri photoUri;

	private Activity activity;

	public CameraUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 打开相机拍照
	 */
	public void go2TakePic() {
		try {
			// An IOException while creating the file is only logged, so the camera is not started
			// and photoUri keeps its earlier value.
			getTakePickIntent(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新建照片文件并打开相机，照片存到该文件
	 */
	public static void getTakePickIntent(Activity activity) throws IOException {
		// The file name comes from the current time in milliseconds, so each capture gets a fresh
		// file.
		String path = DirectoryUtil.getInstance(activity).getDirUserPhotoPath(
				String.valueOf(System.currentTimeMillis()));
		File file = new File(path);
		file.createNewFile();
		// Assigned before the camera starts, so the value is ready when onActivityResult arrives.
		// Each call overwrites it.
		photoUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * 打开系统相册选一张图片
	 */
	public static void usePhoneAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Uses the same REQUEST_CODE as the camera, so the request code alone does not tell which
		// of the two returned.
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
