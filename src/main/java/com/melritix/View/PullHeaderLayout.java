/*
 * Builds a fixed, centered horizontal row of a small spinning progress bar followed by a gray hint
 * label, with 12dp of padding above and below. It keeps no state and has no methods of its own, so
 * all layout is done once in the two-argument constructor, which the one-argument constructor
 * calls.
 */
package com.melritix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melritix.util.DisplayUtil;

/**
 * 下拉刷新列表的自定义头部：转圈的进度和一行提示文字，交给 PullToRefreshListView.setHeaderLayout
 */
public class PullHeaderLayout extends LinearLayout {

	public PullHeaderLayout(Context context) {
		this(context, null);
	}

	public PullHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int padding = DisplayUtil.dip2px(context, 12);
		setPadding(0, padding, 0, padding);

		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(context);
		textView.setText("精彩内容马上呈现");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		textView.setTextColor(0xff999999);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 8dp left margin is the only gap between the spinner and the label.
		textParams.leftMargin = DisplayUtil.dip2px(context, 8);
		addView(textView, textParams);
	}
}
