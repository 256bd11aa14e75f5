/*
 * Draws the image drawable as a circle centered in the view and cropped to the shorter side, then
 * strokes up to two rings around it. The three border values are read once from XML by the styled
 * constructor. The one-argument constructor leaves them at zero, so such a view draws no rings.
 * Each draw turns the drawable into a bitmap and shrinks the radius by one thickness per nonzero
 * ring color. It then fills that circle with a shader scaled to cover it.
 */
package com.melritix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melritix.R;

/**
 * 圆形头像：图片居中裁成圆形，可带内外两圈边框（border_thickness、border_inside_color、
 * border_outside_color，颜色为 0 时不画该圈）
 */
public class RoundImageView extends ImageView {

	private int borderThickness = 0;
	private int insideColor = 0;
	private int outsideColor = 0;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// Nothing is drawn until layout gives the view a size, or while no image is set.
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			return;
		}

		// 有几圈边框就留出几圈的宽度
		int borders = (insideColor != 0 ? 1 : 0) + (outsideColor != 0 ? 1 : 0);
		float diameter = Math.min(width, height);
		// Example: a 100×80 view with both colors set and thickness 4 gives radius 40 - 8 = 32. If
		// the rings use up the whole half side, the radius is zero or less and only the rings are
		// drawn.
		float radius = diameter / 2 - borders * borderThickness;
		float cx = width / 2f;
		float cy = height / 2f;

		if (radius > 0) {
			// 按短边缩放、居中裁切
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// Scaling the bitmap's shorter side to the circle's diameter makes the image cover the
			// circle. The translate puts the scaled bitmap's center on the view's center, so the
			// longer side is cropped equally at both ends.
			float scale = radius * 2 / Math.min(bitmap.getWidth(), bitmap.getHeight());
			shaderMatrix.reset();
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, radius, bitmapPaint);
		}

		if (borderThickness > 0) {
			borderPaint.setStrokeWidth(borderThickness);
			// A stroke is centered on its path, so the first ring is placed half a thickness
			// outside the image circle and the second a full thickness beyond that. The rings
			// touch without overlapping and end exactly at half the shorter side.
			float ring = radius + borderThickness / 2f;
			if (insideColor != 0) {
				borderPaint.setColor(insideColor);
				canvas.drawCircle(cx, cy, ring, borderPaint);
				ring += borderThickness;
			}
			if (outsideColor != 0) {
				borderPaint.setColor(outsideColor);
				canvas.drawCircle(cx, cy, ring, borderPaint);
			}
		}
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables that are not bitmaps are rendered into a new bitmap at their intrinsic size. A
		// drawable with no intrinsic size, such as a plain color, gives null, and the view then
		// draws nothing.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
