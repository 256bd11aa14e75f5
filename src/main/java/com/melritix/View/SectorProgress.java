/*
 * Draws a translucent full circle as a backdrop with a pie wedge over it, both fitted to the
 * largest square centered in the view. setProgress clamps to 0–100 and calls invalidate, so it
 * must run on the UI thread. Each draw recomputes the square from the current size.
 */
package com.melritix.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扇形进度：从 12 点方向顺时针扫过 progress/100 的圆
 */
public class SectorProgress extends View {

	private int progress = 0;
	private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public SectorProgress(Context context) {
		this(context, null);
	}

	public SectorProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		backPaint.setColor(0x33000000);
		sectorPaint.setColor(0xcc2fb4f0);
	}

	/**
	 * @param progress 0～100
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// Example: a 200×120 view gives a 120-pixel square that starts at x 40, y 0.
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		canvas.drawOval(oval, backPaint);
		canvas.drawArc(oval, -90, 360f * progress / 100, true, sectorPaint);
	}
}
