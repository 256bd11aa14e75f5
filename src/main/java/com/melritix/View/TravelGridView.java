/*
 * A GridView that reports its full content height, so it can sit inside a scrolling list and never
 * scrolls itself.
 */
package com.melritix.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表行里的图片网格：不自己滚动，按内容撑开全部高度
 */
public class TravelGridView extends GridView {

	public TravelGridView(Context context) {
		super(context);
	}

	public TravelGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TravelGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so AT_MOST with it
		// lets GridView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
