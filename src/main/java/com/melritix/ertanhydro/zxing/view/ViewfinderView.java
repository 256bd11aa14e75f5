/*
 * Draws the scanning overlay over the camera preview. It dims everything outside the framing
 * rectangle from CameraManager and outlines that rectangle with a gray border and accent corners.
 * Inside it moves a scan-line image and shows a hint chosen by CaptureActivity.scanState, along
 * with dots for candidate result points. Nothing is drawn until setCameraManager supplies a
 * manager whose framing rectangles are non-null. While no result bitmap is set, each onDraw
 * advances the scan line and posts another redraw after ANIMATION_DELAY milliseconds, so the view
 * keeps animating itself. drawResultBitmap ends that loop by showing a still image, and
 * drawViewfinder recycles that image and restarts it. The point list is shared by
 * addPossibleResultPoint and onDraw, which both synchronize on the list object.
 */
package com.melritix.ertanhydro.zxing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.melritix.R;
import com.melritix.ertanhydro.zxing.CaptureActivity;
import com.melritix.ertanhydro.zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View {
	private CameraManager cameraManager;
	private Paint paint;
	/**
	 * When non-null, onDraw paints the mask in resultColor and shows this image in the frame
	 * instead of the animated overlay.
	 */
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int possibleResultColor;
	/**
	 * Points added since the last frame; onDraw swaps in a fresh list and moves this one to
	 * lastPossibleResultPoints, so each point is drawn large for one frame and faded for the next.
	 */
	private List<ResultPoint> possibleResultPoints;
	private List<ResultPoint> lastPossibleResultPoints;

	private static final int OPAQUE_ALPHA = 255;
	private static final int CORNER_THICKNESS = 6;// 角的宽度
	private static final long ANIMATION_DELAY = 10L;// 动画延迟
	private static final int BORDER_WIDTH = 1;
	private static final int SCAN_LINE_HEIGHT = 15;// 扫描线高度
	private static final int SCAN_LINE_STEP = 5;// 扫描线移动速度
	/**
	 * Top edge of the scan-line image in canvas pixels.
	 */
	private int scanLineY;
	private boolean scanLineInitialized;
	private int cornerLength;// 4个角边长
	/**
	 * Static, so every constructed instance overwrites it with its own context's density.
	 */
	private static float density;
	private static final int MAX_POSSIBLE_POINTS = 20;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// Corner arms are 20 dp long, e.g. 40 pixels at density 2.0.
		cornerLength = (int) (20.0f * density);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		possibleResultColor = resources.getColor(R.color.possible_result_points);
		possibleResultPoints = new ArrayList<ResultPoint>(5);
		lastPossibleResultPoints = null;
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		Rect previewFrame = cameraManager.getFramingRectInPreview();
		if (frame == null || previewFrame == null) {
			return;
		}

		// Started lazily because the frame is only known here; beginning one step above frame.top
		// makes the first advance land exactly on frame.top.
		if (!scanLineInitialized) {
			scanLineInitialized = true;
			scanLineY = frame.top - SCAN_LINE_STEP;
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// The mask is four bands around the frame, kept BORDER_WIDTH clear of it; with frame.top
		// 100 the top band covers rows 0 to 99.
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		canvas.drawRect(0, 0, width, frame.top - BORDER_WIDTH, paint);
		canvas.drawRect(0, frame.top - BORDER_WIDTH, frame.left - BORDER_WIDTH,
				frame.bottom + BORDER_WIDTH, paint);
		canvas.drawRect(frame.right + BORDER_WIDTH, frame.top - BORDER_WIDTH,
				width, frame.bottom + BORDER_WIDTH, paint);
		canvas.drawRect(0, frame.bottom + BORDER_WIDTH, width, height, paint);

		if (resultBitmap != null) {
			paint.setAlpha(OPAQUE_ALPHA);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
			// The gray border is drawn inside the frame's edges, one pixel thick.
			paint.setColor(Color.GRAY);
			canvas.drawRect(frame.left, frame.top, frame.right, frame.top
					+ BORDER_WIDTH, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + BORDER_WIDTH,
					frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - BORDER_WIDTH,
					frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right - BORDER_WIDTH, frame.top, frame.right,
					frame.bottom, paint);

			// Each corner is two rectangles, cornerLength long and CORNER_THICKNESS thick, forming
			// an L along the frame edges.
			paint.setColor(getResources().getColor(R.color.theme_select_color));
			// 左上
			canvas.drawRect(frame.left, frame.top, frame.left + cornerLength,
					frame.top + CORNER_THICKNESS, paint);
			canvas.drawRect(frame.left, frame.top, frame.left
					+ CORNER_THICKNESS, frame.top + cornerLength, paint);
			// 右上
			canvas.drawRect(frame.right - cornerLength, frame.top, frame.right,
					frame.top + CORNER_THICKNESS, paint);
			canvas.drawRect(frame.right - CORNER_THICKNESS, frame.top,
					frame.right, frame.top + cornerLength, paint);
			// 左下
			canvas.drawRect(frame.left, frame.bottom - CORNER_THICKNESS,
					frame.left + cornerLength, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left
					+ CORNER_THICKNESS, frame.bottom, paint);
			// 右下
			canvas.drawRect(frame.right - cornerLength, frame.bottom
					- CORNER_THICKNESS, frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right - CORNER_THICKNESS, frame.bottom
					- cornerLength, frame.right, frame.bottom, paint);

			// 绘制扫描线
			scanLineY += SCAN_LINE_STEP;				
			// Wraps 10 px above the bottom. With a frame from 100 to 400 the line is drawn at 100,
			// 105 and so on up to 385. When it reaches 390 it resets to 95 and is drawn there for
			// that frame, then continues from 100.
			if (scanLineY >= frame.bottom - 10) {
				scanLineY = frame.top - SCAN_LINE_STEP;
			}
			Rect destRect = new Rect();
			destRect.left = frame.left;
			destRect.right = frame.right ;
			destRect.top = scanLineY ;
			// The whole bitmap is scaled into this rectangle, which spans the frame width and is
			// SCAN_LINE_HEIGHT pixels tall.
			destRect.bottom = scanLineY + SCAN_LINE_HEIGHT;

			Bitmap scanLineBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.qrcode_scan_line)).getBitmap();
			canvas.drawBitmap(scanLineBitmap, null, destRect, paint);

			// 绘制提示文字
			paint.setColor(Color.WHITE);
			// The text size is 15 dp converted to pixels.
			paint.setTextSize(15 * density);
			paint.setAlpha(0xEE);
			Typeface font = Typeface.create("System", Typeface.BOLD);
			paint.setTypeface(font);
			// The state "onecode" and the state "qrcode" each pick their own hint string and
			// offset below the frame; any other value draws no hint.
			if (CaptureActivity.scanState != null
					&& CaptureActivity.scanState.equals("onecode")) {
				canvas.drawText(getResources().getString(R.string.scan_onecode), (frame.left)+8,
						frame.bottom + (40 * density), paint);
			}
			if (CaptureActivity.scanState != null
					&& CaptureActivity.scanState.equals("qrcode")) {
				canvas.drawText(getResources().getString(R.string.scan_qrcode), frame.left-30,
						frame.bottom + (60 * density), paint);
			}

			// Both lists are captured before the fields are replaced below, so this frame draws
			// the sets that existed when it started.
			List<ResultPoint> currentPossible = possibleResultPoints;
			List<ResultPoint> currentLast = lastPossibleResultPoints;
			int frameLeft = frame.left;
			int frameTop = frame.top;
			// With no new points, the faded set is cleared, so old dots vanish one frame after the
			// points stop arriving.
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				// New points go into the fresh list while the captured one is drawn.
				possibleResultPoints = new ArrayList<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(OPAQUE_ALPHA);
				paint.setColor(possibleResultColor);
				synchronized (currentPossible) {
					for (ResultPoint point : currentPossible) {
						canvas.drawCircle(frameLeft + point.getX(), frameTop
								+ point.getY(), 6.0f, paint);
					}
				}
			}
			// These are the previous frame's points, drawn at half alpha with half the radius.
			if (currentLast != null) {
				paint.setAlpha(OPAQUE_ALPHA / 2);
				paint.setColor(possibleResultColor);
				synchronized (currentLast) {
					for (ResultPoint point : currentLast) {
						canvas.drawCircle(frameLeft + point.getX(), frameTop
								+ point.getY(), 3.0f, paint);
					}
				}
			}			

			// Redraw the whole view after the animation interval
			postInvalidateDelayed(ANIMATION_DELAY, 0, 0, width, height);
		}
	}

	/**
	 * Clears and recycles any result bitmap before invalidating, so onDraw returns to the live
	 * overlay and resumes its redraw loop.
	 */
	public void drawViewfinder() {
		Bitmap resultBitmap = this.resultBitmap;
		this.resultBitmap = null;
		if (resultBitmap != null) {
			resultBitmap.recycle();
		}
		invalidate();
	}

	/**
	 * Draw a bitmap with the result points highlighted instead of the live
	 * scanning display.
	 * 
	 * @param barcode
	 *            An image of the decoded barcode.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		// The bitmap is drawn unscaled at the frame's top-left, and while it is set onDraw stops
		// posting redraws.
		resultBitmap = barcode;
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		List<ResultPoint> points = possibleResultPoints;
		synchronized (points) {
			points.add(point);
			int size = points.size();
			// Past 20 entries, the oldest size minus 10 are removed; adding the 21st point drops
			// 11 and keeps the newest 10.
			if (size > MAX_POSSIBLE_POINTS) {
				// trim it
				points.subList(0, size - MAX_POSSIBLE_POINTS / 2).clear();
			}
		}
	}

}
