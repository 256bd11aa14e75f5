/*
 * Draws a horizontal bar: the whole view is filled with the download_default colour, and a
 * rectangle in download_progress starting at the left edge is drawn over it, sized by progress /
 * max. setMax and setProgress store a value and request a redraw.
 */
package com.melritix.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melritix.R;

/**
 * 直线形进度条
 */
public class LineProgressBar extends View{
	private Paint paint;
	private int max = 100;
	private int progress = 0;
	private int[] colors;
	
	public LineProgressBar(Context context) {
		super(context);
		init(context);
	}
	
	public LineProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public LineProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		paint = new Paint();
		paint.setAntiAlias(true);
		Resources res = context.getResources();
		colors = new int[]{res.getColor(R.color.download_default),res.getColor(R.color.download_progress)};
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(colors[0]);
		//获取进度条的高度
		int height = getHeight();
		//根据进度和最大值计算得到进度条的宽度
		int forceWidth = (int) (getWidth() * (progress * 1.0f)
				/ max );
		//设置绘制的颜色
		paint.setColor(colors[1]);
		//绘制进度条
		canvas.drawRect(0, 0, forceWidth, height, paint);
		super.onDraw(canvas);
	}
	
	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

}
