/*
 * Shows download progress as a translucent dark mask over the top of the view, sized to the work
 * still left, with the percentage centred in white. setProgress clamps its input to 0..max and
 * requests a redraw. onDraw derives the mask and the text from progress and the current size.
 */
package com.melritix.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度：盖在格子上的半透明遮罩，从下往上随进度褪去，中间显示百分比
 */
public class DownLoadProgressBar extends View {

	private int max = 100;
	private int progress = 0;
	private final Paint maskPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DownLoadProgressBar(Context context) {
		this(context, null);
	}

	public DownLoadProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(0x99000000);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * @param progress 0～100
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// 未完成的部分留着遮罩
		int maskBottom = (int) (height * (max - progress) * 1.0f / max);
		canvas.drawRect(0, 0, width, maskBottom, maskPaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Subtracting half of ascent plus descent centres the glyphs on the middle line instead of
		// resting them on it.
		float baseline = height / 2f - (fm.ascent + fm.descent) / 2;
		canvas.drawText(progress + "%", width / 2f, baseline, textPaint);
	}
}
