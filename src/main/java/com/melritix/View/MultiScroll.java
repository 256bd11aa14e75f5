/*
 * Decides per gesture whether this ScrollView takes the touch sequence from its children. The
 * first move beyond touch slop locks the gesture as horizontal or vertical, and only a vertical
 * lock intercepts. DOWN, UP and CANCEL clear the lock, so each new gesture is judged afresh.
 */
package com.melritix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 解决嵌套滑动冲突的ScrollView
 * 
 * 实现方式：
 * 1.重写onInterceptTouchEvent方法
 * 2.通过比较横向与竖向的移动距离来确定是否拦截（横向移动距离大于等于竖向移动距离则锁定为横向，此时不拦截；竖向则拦截）
 */
public class MultiScroll extends ScrollView {
	/**
	 * 滑动的方向[都不是,横向,竖向]
	 */
	private static final int NONE = 0;
	private static final int HORIZONTAL = 1;
	private static final int VERTICAL = -1;

	private static final int UNSET = -1;
	
	// 参考距离
	private static final int DISTANCE_DP = 600;

	private boolean scrollEnabled = true;
	private Scroller scroller;
	private VelocityTracker velocityTracker;

	private int maxDistance;
	private int touchSlop;
	private int maxFlingVelocity;

	private float lastX;
	private float lastY;
	private int direction = UNSET;//所选的方向(未指定)
	private int lockDirection = NONE;//当前锁定的滑动方向(当前无锁定的方向)
	private int activePointerId = UNSET;

	public MultiScroll(Context context) {
		super(context);
		init();
	}

	public MultiScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MultiScroll(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		scroller = new Scroller(getContext());
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// With a screen density of 2.0, this gives 1200 px.
		maxDistance = (int) (dm.density * DISTANCE_DP);

		ViewConfiguration viewConfiguration = ViewConfiguration
				.get(getContext());
		touchSlop = viewConfiguration.getScaledTouchSlop();
		maxFlingVelocity = viewConfiguration
				.getScaledMaximumFlingVelocity();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isIntercept = false;//是否拦截
		// getAction() is not masked, so secondary-pointer actions match no case and leave the lock
		// unchanged.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lockDirection = NONE;//重置锁定的方向
			
			lastY = ev.getY();
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if(lockDirection == MultiScroll.HORIZONTAL){
				isIntercept = false;
				break;
			}
			if(lockDirection == MultiScroll.VERTICAL){
				isIntercept = true;
				break;
			}
			// Example with a touch slop of 16: dx 20 and dy 10 lock horizontal; dx 10 and dy 20
			// lock vertical; dx 20 and dy 20 lock horizontal, since ties go to x. Below the slop
			// on both axes nothing locks and lastX/lastY stay put, so small moves add up from the
			// DOWN point.
			float currentX = ev.getX();
			int dx = (int) Math.abs(currentX - lastX);
			boolean xMoved = dx > touchSlop;

			float currentY = ev.getY();
			int dy = (int) Math.abs(currentY - lastY);
			boolean yMoved = dy > touchSlop;
			if (xMoved) {
				if(dx >= dy){
					lockDirection = HORIZONTAL;
				}
				lastX = currentX;
			}
			
			if (yMoved) {
				if(dy > dx){
					lockDirection = VERTICAL;
				}
				lastY = currentY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lockDirection = NONE;//重置锁定的方向
			break;
		}
		Log.i("MultiScroll-->", isIntercept+"");
		// The superclass still sees every event, so ScrollView keeps its own drag tracking
		// current, but its return value is discarded.
		super.onInterceptTouchEvent(ev);
		return isIntercept;
	}
	
}
