/*
 * Draws a ring-shaped progress indicator: a background circle, an arc from twelve o'clock sized by
 * progress/max, and optional percentage and title text. Every appearance setting is read once from
 * XML attributes with built-in defaults and is never changed later. Only progress changes at
 * runtime. setProgress is synchronized and redraws with postInvalidate, so it can be called from a
 * worker thread while drawing runs on the UI thread.
 */
package com.melritix.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melritix.R;

/**
 * 圆环进度条（音频下载进度），背景可以是播放/暂停图标。
 * 属性见 styleable RoundProgressBar：圆环颜色、进度颜色、文字颜色和大小、圆环宽度、最大值、
 * 是否显示百分比、样式（STROKE 圆环 / FILL 扇形）、标题。
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private String title;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0x33ffffff);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xff2fb4f0);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 12 * getResources().getDisplayMetrics().scaledDensity);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * getResources().getDisplayMetrics().density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		title = a.getString(R.styleable.RoundProgressBar_title);
		a.recycle();
	}

	/**
	 * @param progress 0～max（默认 100）
	 */
	public synchronized void setProgress(int progress) {
		// Out-of-range values are clamped rather than rejected: with max 100, -5 becomes 0 and 130
		// becomes 100.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		// Pulling the radius in by half the stroke width keeps the whole stroke inside the view's
		// shorter side.
		float radius = centre - roundWidth / 2;

		// 底圈
		paint.setShader(null);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);

		// 进度
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(roundProgressColor);
		// Example: progress 25 of max 100 gives a 90-degree sweep that starts at -90, i.e.
		// clockwise from the top to three o'clock.
		float sweep = 360f * progress / max;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// In FILL style the arc includes the center and forms a pie wedge. The stroke width
			// set for the ring still applies, so the wedge reaches half a stroke past the ring's
			// centerline.
			if (progress != 0) {
				canvas.drawArc(oval, -90, sweep, true, paint);
			}
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		// 百分比（下载中才显示）和标题
		paint.setStrokeWidth(0);
		// The stroke width and style are reset before text is drawn, so the ring's stroke settings
		// do not thicken the glyphs.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// The int cast floors the percentage, so 2 of 3 gives 66. The percentage shows only in
		// STROKE style and from 1% upward. The title's baseline is one text size above center,
		// which places it above the percentage.
		int percent = (int) (progress * 100f / max);
		if (textIsDisplayable && percent != 0 && style == STROKE) {
			canvas.drawText(percent + "%", cx, cy + textSize / 2, paint);
		}
		if (title != null) {
			canvas.drawText(title, cx, cy - textSize, paint);
		}
	}
}
