/*
 * Draws a five-point zigzag step chart. Four line bitmaps join points that alternate low and high,
 * and each point is drawn filled or empty depending on how many labels are set. setDatas shortens
 * the labels to at most five and redraws. onDraw lays everything out from the width and height
 * stored by onMeasure.
 */
package com.melritix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melritix.R;
import com.melritix.util.DisplayUtil;

public class MyStrategyView extends View{

	private int viewWidth;// 宽度
	private int viewHeight;// 高度
	private Bitmap lineUpBitmap;// 线条
	private Bitmap lineDownBitmap;// 线条
	private Bitmap pointHaveBitmap;// 有点
	private Bitmap pointNoneBitmap;// 无点
	private Bitmap pointBitmap;// 点
	private Paint paint;
	private Context context;
	/**
	 * Labels for the points; its length also decides how many points are drawn filled.
	 */
	private String[] datas=null;
	private int textColor;
	public MyStrategyView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public MyStrategyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	public MyStrategyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	/**
	 * 初始化阶梯
	 */
	private void initView(){
		lineUpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.body_line_up);
		lineDownBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.body_line_down);
		pointHaveBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.body_line_point_have);
		pointNoneBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.body_line_point_none);
		paint = new Paint();
		paint.setAntiAlias(true);
		datas = new String[]{};
		textColor = context.getResources().getColor(R.color.theme_text_color);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The width is split into five columns whose centres are the point x positions; with width
		// 500, baseWidth is 100 and points sit at x = 50, 150, 250, 350, 450, and with height 80
		// even points sit at y = 50 and odd ones at y = 30.
		float baseLine = viewHeight*1.0f / 2;
		float lineHeightHalf = viewHeight*1.0f/8;
		float baseWidth = viewWidth*1.0f/5;
		// Half the side of each point square, in raw pixels rather than dp.
		float pointHalf = 20;
		// 画线条
		for (int i = 0; i < 4; i++) {
			if (i % 2 == 0) {
				// Segment i runs from the centre of column i to that of column i+1, so even
				// segments climb from a low point to a high one and odd segments fall.
				RectF rectF = new RectF(baseWidth * i + baseWidth / 2, baseLine - lineHeightHalf, baseWidth * (i + 1) + baseWidth / 2, baseLine + lineHeightHalf);
				canvas.drawBitmap(lineUpBitmap, null, rectF, paint);
			} else {
				RectF rectF = new RectF(baseWidth * i + baseWidth / 2, baseLine - lineHeightHalf, baseWidth * (i + 1) + baseWidth / 2, baseLine + lineHeightHalf);
				canvas.drawBitmap(lineDownBitmap, null, rectF, paint);
			}
		}
		// 画点
		for (int i = 0; i < 5; i++) {
			// Points past the number of labels get the empty bitmap, so two labels give two filled
			// and three empty points.
			if(i < datas.length){
				pointBitmap = pointHaveBitmap;
			}else{
				pointBitmap = pointNoneBitmap;
			}
			if (i % 2 == 0) {
				RectF rectF = new RectF(baseWidth * i + baseWidth / 2 - pointHalf, baseLine + lineHeightHalf - pointHalf, baseWidth * i + baseWidth / 2
						+ pointHalf, baseLine + lineHeightHalf + pointHalf);
				canvas.drawBitmap(pointBitmap, null, rectF, paint);
			} else {
				RectF rectF = new RectF(baseWidth * i + baseWidth / 2 - pointHalf, baseLine - lineHeightHalf - pointHalf, baseWidth * i + baseWidth / 2
						+ pointHalf, baseLine - lineHeightHalf + pointHalf);
				canvas.drawBitmap(pointBitmap, null, rectF, paint);
			}
		}
		paint.setStrokeWidth(3);
		paint.setTextSize(DisplayUtil.dip2px(context, 11));
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.CENTER);
		// 画文字
		if(datas!=null){
			for (int i = 0; i < datas.length; i++) {
				if (i % 2 == 0) {
					// Even labels go below the low points and odd labels above the high points,
					// following the zigzag.
					canvas.drawText(datas[i], baseWidth * i + baseWidth / 2, baseLine + lineHeightHalf + pointHalf + 30, paint);
				} else {
					canvas.drawText(datas[i], baseWidth * i + baseWidth / 2, baseLine - lineHeightHalf - pointHalf * 3 / 2, paint);
				}
			}
		}
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        //宽度
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec
                .AT_MOST) {
            viewWidth = widthSpecSize;
        } else {
            viewWidth = 0;
        }
		//高度
		if (heightMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec
				.UNSPECIFIED) {
			viewHeight = heightSpecSize;
		} else {
			// Only an EXACTLY height is used as given; otherwise the view falls back to 15 dp.
			viewHeight = dipToPx(15);
		}
		setMeasuredDimension(viewWidth, viewHeight);
	}
	/**
     * 根据手机分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dipToPx(int dpValue){
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 with the sign of dpValue before truncating, so values round away from zero; at
        // density 1.5, 15 dp gives 22.5 + 0.5 and becomes 23 px.
        return (int)(dpValue*scale+0.5f*(dpValue >= 0 ? 1 : -1));
    }
    /**
     *@param datas
     */
    public void setDatas(String[] datas){
    	// A null array leaves the previous labels and drawing unchanged.
    	if(datas!=null){
    		this.datas = new String[datas.length];
    		if(datas.length<6){
    			for(int i = 0;i<datas.length;i++){
    				this.datas[i] = abbreviateText(datas[i]);
    			}
    		}else{
    			// Six or more labels collapse to the first two, an ellipsis and the last two, so a
    			// to g become a, b, ..., f, g and fill the five points.
    			this.datas = new String[5];
    			this.datas[0] = abbreviateText(datas[0]);
    			this.datas[1] = abbreviateText(datas[1]);
    			this.datas[2] = "...";
    			this.datas[3] = abbreviateText(datas[datas.length-2]);
    			this.datas[4] = abbreviateText(datas[datas.length-1]);
    		}
    		invalidate();
    	}
    }
    /**
     * 缩写成5个字
     *@param arr
     */
	private String abbreviateText(String arr) {
		String text;
		// Labels of up to six characters stay whole; longer ones keep five characters plus an
		// ellipsis, so abcdefg becomes abcde....
		if(arr.isEmpty()){
			text = "";
		}else if(arr.length()>6){
			text = arr.substring(0, 5)+"...";
		}else{
			text = arr;
		}
		return text;
	}
	/**
	 * 字体颜色选择
	 * 
	 * @param num
	 */
	public void setTextColor(int num) {
		// The colour is re-read from the theme resource and used on the redraw that invalidate
		// schedules.
		textColor = context.getResources().getColor(R.color.theme_text_color);
		this.invalidate();
	}
}
