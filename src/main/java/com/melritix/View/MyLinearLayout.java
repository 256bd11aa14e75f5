/*
 * Detects a horizontal swipe over its children. Once a move strays at least the touch slop
 * horizontally from the DOWN point, the gesture is intercepted; on UP, the distance from that same
 * downX decides which listener method runs.
 */
package com.melritix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 拦截横向滑动并回调左滑、右滑事件的LinearLayout
 */
public class MyLinearLayout extends LinearLayout {

	private OnSlideListener slideListener;
	private boolean isDragging;
	private float downX;

	public interface OnSlideListener {
		/**
		 * 左向右滑动
		 */
		void onLeftToRightSlide();

		/**
		 * 右向左滑动
		 */
		void onRightToLeftSlide();
	}

	public MyLinearLayout(Context context) {
		this(context, null);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance counts, so a vertical drag never starts interception here;
			// the slop is read from ViewConfiguration on each move.
			if (Math.abs(downX - ev.getX()) >= ViewConfiguration.get(
					getContext()).getScaledTouchSlop()) {
				isDragging = true;
			} else {
				isDragging = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			isDragging = false;
			break;
		}
		return isDragging;
	}

	float lastX = 0;
	float upX = 0;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on DOWN keeps the gesture here when no child takes it, so the UP
			// still arrives.
			return true;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			upX = ev.getX();
			// The threshold of 40 is in pixels, not dp. Example: downX 300 and upX 200 give 100 >
			// 40, a right-to-left slide; upX 380 gives -80 < -40, a left-to-right slide; within 40
			// either way, neither fires.
			if (downX - upX > 40 && slideListener != null) {
				slideListener.onRightToLeftSlide();
			}
			
			if (downX - upX < -40 && slideListener != null) {
				slideListener.onLeftToRightSlide();
			}
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	public OnSlideListener getmSetOnSlideListener() {
		return slideListener;
	}

	public void setmSetOnSlideListener(OnSlideListener mSetOnSlideListener) {
		this.slideListener = mSetOnSlideListener;
	}

}
