/*
 * Shrinks a picture file so its longest side is at most 1280 pixels and writes it as JPEG into the
 * directory for pictures waiting to be zipped for upload. It first reads only the image bounds,
 * then decodes at a power-of-two sample size, then scales exactly if the result is still too
 * large.
 */
package com.melritix.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片（单例）
 */
public class BitmapCompressUtils {

	/**
	 * 压缩后图片的最长边（像素）
	 */
	private static final int MAX_SIDE = 1280;

	private static BitmapCompressUtils instance;

	private BitmapCompressUtils() {
	}

	public static synchronized BitmapCompressUtils getInstance() {
		if (instance == null) {
			instance = new BitmapCompressUtils();
		}
		return instance;
	}

	/**
	 * 把srcPath的图片缩小到最长边不超过MAX_SIDE，按quality存成JPEG，
	 * 存到待打包上传的图片目录（DirectoryUtil.getPicZipDir()）下，文件名为destName
	 *
	 * @return 压缩后的文件；图片无法读取时为null
	 * @throws FileNotFoundException 目标文件无法创建
	 */
	public File compressImage(Context context, String srcPath, String destName, int quality)
			throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		// A file the decoder cannot read leaves outWidth and outHeight non-positive, so null is
		// returned before any pixel data is loaded.
		int longSide = Math.max(options.outWidth, options.outHeight);
		if (longSide <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles the sample size while halving again would stay at or above MAX_SIDE. Example: a
		// 4000-pixel side gives 2 (2000), then stops because 4000/4 = 1000 is below 1280.
		while (longSide / (sampleSize * 2) >= MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Finishes the scaling exactly. Continuing the example, a 2000x1500 decode gives scale
		// 0.64 and becomes 1280x960.
		if (side > MAX_SIDE) {
			float scale = MAX_SIDE * 1.0f / side;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			// The full-size decode is freed as soon as the scaled copy exists, so both are not
			// held in memory while the file is written.
			bitmap.recycle();
			bitmap = scaled;
		}
		File dest = new File(DirectoryUtil.getInstance(context).getPicZipDir(), destName);
		FileOutputStream out = new FileOutputStream(dest);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Recycling and closing happen in finally, so memory and the file handle are released
			// even if flushing fails. An existing file with destName is overwritten.
			bitmap.recycle();
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return dest;
	}
}
