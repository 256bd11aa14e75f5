/*
 * Shows the image drawable cropped to the view's aspect ratio, centred, with corners rounded by a
 * 5 dp radius. Each onDraw builds a view-sized rounded copy through toRoundedBitmap, draws it over
 * the whole view, then recycles the copy. Without a drawable, ImageView draws as normal. Both
 * methods share one paint, so the state set on it while rounding must be cleared before the final
 * draw.
 */
package com.melritix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melritix.util.DisplayUtil;

public class XCRoundRectImageView extends ImageView {
	private Context context;
	private Paint paint;

	public XCRoundRectImageView(Context context) {
		this(context, null);
		this.context = context;
		paint = new Paint();
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		paint = new Paint();
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap b = bd.getBitmap();
			int radius = DisplayUtil.dip2px(context, 5.0f);
			Bitmap bitmap = toRoundedBitmap(b, radius);
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect dst = new Rect(0, 0, this.getWidth(), this.getHeight());
			// This clears the SRC_IN mode and grey colour that toRoundedBitmap left on the shared
			// paint; otherwise they would apply to this draw.
			paint.reset();
			canvas.drawBitmap(bitmap, src, dst, paint);
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
		} else {
			super.onDraw(canvas);
		}
	}

	/**
	 * 把传递过来的Bitmap显示成圆角Bitmap
	 * 
	 * @param bitmap
	 * @return
	 */
	private Bitmap toRoundedBitmap(Bitmap bitmap, int radius) {
		Bitmap rBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rBitmap);
		Matrix matrix = new Matrix();
		// These are the width-to-height ratios of the source and the view. A source wider than the
		// view is cropped in width, and any other source is cropped in height.
		float w = bitmap.getWidth() * 1.0f / bitmap.getHeight();
		float w2 = (float) (this.getWidth() * 1.0f / this.getHeight());
		float factor;
		int cx, cy;
		int wid, hei;
		if (w > w2) {// 按高来计算
			cx = 0;
			// Example: a 400x200 bitmap in a 100x100 view keeps a 200x200 region at x 100 and
			// scales it by 0.5. Here cy holds the horizontal offset and cx the vertical one,
			// matching their order in createBitmap below.
			wid = (int) (bitmap.getHeight() * w2);
			hei = bitmap.getHeight();
			cy = (bitmap.getWidth() - wid) / 2;
			factor = this.getHeight() * 1.0f / hei;
			matrix.postScale(factor, factor);
		} else {// 宽来计算
			cy = 0;
			wid = bitmap.getWidth();
			hei = (int) (wid / w2);
			cx = (bitmap.getHeight() - hei) / 2;
			factor = this.getWidth() * 1.0f / wid;
			matrix.postScale(factor, factor);
		}
		bitmap = Bitmap.createBitmap(bitmap, cy, cx, wid, hei, matrix, true);
		final Rect rect = new Rect(0, 0, this.getWidth(), this.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = radius;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rectangle was painted, so the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return rBitmap;
	}

}
