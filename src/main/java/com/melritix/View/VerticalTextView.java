/*
 * Draws its text as vertical columns of single characters, filled top to bottom and placed from
 * the right edge leftward. Character size is the view width divided by lineDivisor, so each column
 * is one character wide. When a column would start past the left edge, onDraw raises lineDivisor,
 * up to maxLineDivisor, and draws again with smaller text.
 */
package com.melritix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melritix.R;

public class VerticalTextView extends View {

	private String text="";
	private int maxLength;
	Paint paint = new Paint();
	private int viewHeight;
	private int viewWidth;
	/**
	 * Only onDraw changes this, and it only raises it; setMaxLine is the only way to lower it
	 * again.
	 */
	private float lineDivisor=2.0f;
	private float maxLineDivisor=3.0f;
	private String cachedText;

	/**
	 * @return the arg
	 */
	public String getArg() {
		return text;
	}

	/**
	 * @param arg
	 *            the arg to set
	 */
	public void setArg(String arg) {
		this.text = arg;
	}

	public VerticalTextView(Context context) {
		super(context);
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * 初始化属性
	 * 
	 * @param context
	 * @param attrs
	 */
	public void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VertalTextView);
		if (a != null) {
			// This is index 0 of the styleable. It is null when the attribute is absent, and
			// onDraw treats null as no text.
			text = a.getString(0);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewHeight = this.getHeight();
		viewWidth = this.getWidth();
		// Example: a width of 100 and a divisor of 2 give 50-pixel characters, with columns at x
		// 50 and x 0.
		float textSize=viewWidth*1.0f/lineDivisor;
		Log.e("mytag", "textSize: "+textSize+" width:"+viewWidth+" height:"+viewHeight);
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		if (!TextUtils.isEmpty(text)) {
			int line = 0;// 列数
			int lineRow = 0;// 当前列的个数
			float xPos,yPos;
			for (int i = 0; i < text.length(); i++) {
				String b[] = new String[text.length()];
				b[i] = text.substring(i, i + 1);
				// 超出高度换列
				xPos=(viewWidth - (line+1) * textSize);
				yPos=(lineRow + 1) * textSize;
				Log.e("mytag", "yPos:"+yPos+" b[i]:"+b[i]);
				// If the baseline would fall below the bottom, the character starts the next
				// column to the left, on the first row.
				if (yPos > viewHeight) {
					line = line + 1;
					xPos=(viewWidth - (line+1) * textSize);
					Log.e("mytag", "xPos2:"+xPos);
					lineRow = 1; // 初始化列中的行数
					yPos=lineRow * textSize;
					if(xPos<0){
						// With a width of 100 and a divisor of 2, a third column gives x -50, so
						// the divisor becomes 3 and this pass stops. Once the divisor reaches the
						// maximum, drawing goes on at negative x.
						if(lineDivisor<maxLineDivisor){
							lineDivisor=lineDivisor+1.0f;
							Log.e("mytag", "invalidate");
							invalidate();
							break;
						}
					}
				} else {
					lineRow = lineRow + 1;
				}
				Log.e("mytag", "xPos:"+xPos+" yPos:"+yPos+" b[i]:"+b[i]);
				canvas.drawText(b[i], xPos, yPos, paint);
			}
		}
	}
	
	/**
	 * 设置文字
	 * @param str
	 */
	public void setStringDatas(String str){
		this.text=str;
		this.invalidate();
	}
	
	/**
	 * This does not request a redraw.
	 */
	public void setMaxLine(float div,float maxDiv){
		this.lineDivisor=div;
		this.maxLineDivisor=maxDiv;
	}
	
	public void setMaxLenght(int max){
		this.maxLength=max;
	}

}
