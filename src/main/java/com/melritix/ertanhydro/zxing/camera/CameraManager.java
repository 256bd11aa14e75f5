/*
 * openDriver has to run first: it opens the camera, binds the surface, records the screen and
 * preview sizes and clears the cached rects. startPreview then lets requestPreviewFrame hand one
 * frame per call to a Handler. The framing rect is computed lazily from the screen size and mapped
 * into preview pixels for buildLuminanceSource. Most methods are synchronized, since the main
 * thread and the decode thread both call in.
 */
package com.melritix.ertanhydro.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机：打开、预览、取一帧预览画面，以及取景框在屏幕上和预览画面中的位置
 */
public final class CameraManager {

	/** 取景框边长占屏幕短边的比例 */
	private static final float FRAME_RATIO = 5f / 8f;

	private final Context context;
	private Camera camera;
	/** 屏幕大小 */
	private Point screenResolution;
	/** 预览画面大小 */
	private Point cameraResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean previewing;

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * 打开相机，预览画到 holder 上，预览大小取最接近屏幕的一个
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open returns null when the device has no back-facing camera, hence the check
			// below.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("没有可用的相机");
			}
		}
		camera.setPreviewDisplay(holder);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = findPreviewSize(parameters);
		if (size != null) {
			parameters.setPreviewSize(size.width, size.height);
			camera.setParameters(parameters);
		}
		// The size is read back from the camera rather than taken from the request, so
		// cameraResolution matches the delivered frames even when no supported size was found.
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		cameraResolution = new Point(previewSize.width, previewSize.height);
		// Cleared because the cached rects depend on the sizes just recorded.
		framingRect = null;
		framingRectInPreview = null;
	}

	private Camera.Size findPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null) {
			return null;
		}
		// 预览画面是横的，和屏幕的长边、短边对应着比
		int longSide = Math.max(screenResolution.x, screenResolution.y);
		int shortSide = Math.min(screenResolution.x, screenResolution.y);
		Camera.Size best = null;
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			// The score is the summed pixel gap on both sides; on a 1080x1920 screen, 1920x1080
			// scores 0 and 1280x720 scores 640+360=1000.
			int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
			if (diff < bestDiff) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot request, so a frame asked for earlier is dropped.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览画面：数据、宽、高以 message（obj、arg1、arg2）交给 handler
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			final Point resolution = cameraResolution;
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					// One-shot: each call yields at most one frame, so the caller must ask again
					// after every decode attempt.
					handler.obtainMessage(message, resolution.x, resolution.y, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 取景框在屏幕上的位置：居中的正方形
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			if (screenResolution == null) {
				return null;
			}
			// On a 1080x1920 screen: side = 1080*5/8 = 675, left = 202, top = 622, giving
			// Rect(202, 622, 877, 1297).
			int side = (int) (Math.min(screenResolution.x, screenResolution.y) * FRAME_RATIO);
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * 取景框在预览画面中的位置（按屏幕和预览画面的大小换算）
	 */
	public synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null || cameraResolution == null) {
				return null;
			}
			Rect rect = new Rect(frame);
			// Multiplies before dividing to limit integer truncation; with a 1920x1080 preview on
			// a 1080x1920 screen, left 202 becomes 202*1920/1080 = 359.
			rect.left = rect.left * cameraResolution.x / screenResolution.x;
			rect.right = rect.right * cameraResolution.x / screenResolution.x;
			rect.top = rect.top * cameraResolution.y / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.y / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/**
	 * 预览画面中取景框里的部分，交给 zxing 解码
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return null;
		}
		// The source covers only the framed region of the full frame; the final false means no
		// horizontal mirroring.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}
}
