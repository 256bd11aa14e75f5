/*
 * Draws a vertical letter index strip. onDraw gives each letter an equal share of the height and
 * draws it in its slot. dispatchTouchEvent maps the finger's y position to a letter, reports
 * changes to the listener and stores the index so the next draw highlights it.
 */
package com.melritix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melritix.util.DisplayUtil;

public class MyLetterListView extends View {

	/**
	 * 字母表
	 */
	String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * 高亮位置（手指点击到什么字母就将什么字母高亮，也相当于一个Selector）
	 */
	int touchedIndex = -1;
	/**
	 * 画笔
	 */
	Paint paint = new Paint();
	
	/**
	 * 触摸状态
	 */
	boolean touching = false;
	
	/**
	 * 触摸监听器（当触摸到字母表的相应位置的时候回调，然后更新相应的数据）
	 */
	OnTouchingLetterChangedListener listener;
	
	/**
	 * 设置字母表的监听器
	 * @param listener
	 */
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 设置新的letter数据
	 * 
	 * @param letters
	 */
	public void setLetterDatas(String[] letters){
		this.letters = letters;
		invalidate();
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(touching){
			canvas.drawColor(Color.parseColor("#77cccccc"));
		}

		int height = getHeight();
		int width = getWidth();
		// 按字母来分，所以每个字母能占用的高度还是要平均分给每个字母
		int singleHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.parseColor("#333333"));
			paint.setTypeface(Typeface.SANS_SERIF);
			paint.setAntiAlias(true);
			if (i == touchedIndex)
				paint.setColor(Color.parseColor("#3399ff"));
			// x坐标等于中间-字符串宽度的一半.
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			paint.setTextSize(DisplayUtil.dip2px(getContext(), 13)*1.0f );
			canvas.drawText(letters[i], xPos, singleHeight * i + singleHeight,
					paint);
			paint.reset();// 重置画笔
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldIndex = touchedIndex;
		final OnTouchingLetterChangedListener listener = this.listener;
		// Uses the same proportion as the drawing: y 250 on a 520 px view gives 12.5, truncated to
		// 12, which is "M". The int cast truncates toward zero, so y -10 gives -0.5 and still maps
		// to 0, which is "A".
		final int c = (int) (y / getHeight() * letters.length);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			// The index and highlight change only when a listener is set; an index outside the
			// array, from a finger dragged past either end, is ignored.
			if (oldIndex != c && listener != null) {
				if (c >= 0 && c < letters.length) {
					listener.onTouchingLetterChanged(letters[c]);
					touchedIndex = c;
					invalidate();
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (oldIndex != c && listener != null) {
				if (c >= 0 && c < letters.length) {
					listener.onTouchingLetterChanged(letters[c]);
					touchedIndex = c;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			touchedIndex = -1;
			invalidate();
			break;
		}
		// Returning true without calling super consumes every event here, so onTouchEvent and any
		// OnTouchListener are never reached. Only ACTION_UP clears the touching state.
		return true;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	// 接口定义
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

}
