/*
 * Draws one bitmap through a Matrix. One-finger drags translate it, and two-finger pinches scale
 * it about the fingers' midpoint. setBitmap resets the matrix so the bitmap fits the design size,
 * or the view size when no design size is set. The design setters therefore only take effect when
 * called before setBitmap. onTouchEvent keeps the last point and the finger spacing between
 * events, and the zooming flag chooses between dragging and zooming.
 */
package com.melritix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可拖动、双指缩放的图片：图片先按设计宽高等比缩放、居中显示，之后随手指移动和缩放
 */
public class TouchImageView extends View {

	private static final float MIN_SCALE = 0.5F;
	private static final float MAX_SCALE = 4.0F;

	private Bitmap bitmap;
	private int designWidth;
	private int designHeight;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/** 初始缩放（适应设计宽高） */
	private float baseScale = 1.0F;
	private float lastX;
	private float lastY;
	private float lastSpacing;
	private boolean zooming;

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDesignWidth(int designWidth) {
		this.designWidth = designWidth;
	}

	public void setDesignHeight(int designHeight) {
		this.designHeight = designHeight;
	}

	/**
	 * 换图后重新按设计宽高居中显示
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		matrix.reset();
		if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			// Before layout, getWidth is 0. Without design sizes, baseScale then becomes 0 and the
			// bitmap is drawn at zero size.
			int w = designWidth > 0 ? designWidth : getWidth();
			int h = designHeight > 0 ? designHeight : getHeight();
			// Example: a 1000×500 bitmap in a 400×400 design box takes min(0.4, 0.8) = 0.4. It
			// becomes 400×200 and is moved 100 down to center it.
			baseScale = Math.min(w * 1.0F / bitmap.getWidth(), h * 1.0F / bitmap.getHeight());
			matrix.setScale(baseScale, baseScale);
			matrix.postTranslate((w - bitmap.getWidth() * baseScale) / 2, (h - bitmap.getHeight() * baseScale) / 2);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a bitmap the view declines the gesture, so it receives none of the following
		// events.
		if (bitmap == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			zooming = false;
			break;
		// Once a second finger lands, the gesture stays in zoom mode until every finger lifts, so
		// lifting one finger does not start a drag.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				zooming = true;
				lastSpacing = spacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() >= 2) {
				float spacing = spacing(event);
				if (lastSpacing > 0 && spacing > 0) {
					float scale = spacing / lastSpacing;
					// The pinch ratio is applied to the current scale, clamped to 0.5–4 times
					// baseScale, and turned back into a relative factor. Example: base 0.4,
					// current 1.5 and ratio 1.2 ask for 1.8, which is capped at 1.6, so the factor
					// is 1.6/1.5.
					float current = currentScale();
					// 缩放范围为初始大小的 MIN_SCALE 到 MAX_SCALE 倍
					float target = Math.max(baseScale * MIN_SCALE, Math.min(baseScale * MAX_SCALE, current * scale));
					scale = target / current;
					float midX = (event.getX(0) + event.getX(1)) / 2;
					float midY = (event.getY(0) + event.getY(1)) / 2;
					matrix.postScale(scale, scale, midX, midY);
					invalidate();
				}
				lastSpacing = spacing;
			} else if (!zooming) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			zooming = false;
			break;
		}
		return true;
	}

	/**
	 * Reads the x scale from the matrix. This equals the overall zoom because only uniform scales
	 * and translations are ever applied.
	 */
	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
