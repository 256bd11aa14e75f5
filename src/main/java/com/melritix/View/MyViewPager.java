/*
 * Adapts a ViewPager to sit inside a vertically scrolling parent. On each press it asks the parent
 * not to intercept. It hands interception back once vertical travel since the press exceeds
 * horizontal travel, or on release or cancel.
 */
package com.melritix.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在纵向滚动布局里的图片 ViewPager：左右滑动时不让外层布局拦截，上下滑动仍交给外层滚动
 */
public class MyViewPager extends ViewPager {

	private float downX;
	private float downY;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getParent() != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				// Claiming the gesture at the press, before the parent can intercept, lets the
				// first horizontal moves reach the pager.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// 纵向移动多于横向时放手，让外层滚动
				if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		// Events always continue to the ViewPager, which still does the paging itself.
		return super.dispatchTouchEvent(ev);
	}
}
