/*
 * Draws a TextView's content rotated by degrees about the view's centre; layout size and touch
 * area stay unrotated.
 */
package com.melritix.View;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倾斜显示的文字（以视图中心为轴旋转 degrees 度）
 */
public class LvtuTextView extends TextView {

	private int degrees = 0;

	public LvtuTextView(Context context) {
		super(context);
	}

	public LvtuTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDegrees(int degrees) {
		this.degrees = degrees;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore limit the rotation to this text, so the canvas is back to normal for
		// anything drawn afterwards.
		canvas.save();
		canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
