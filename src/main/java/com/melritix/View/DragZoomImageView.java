/*
 * Turns raw touch events into three gestures. A one-finger drag goes to moveBy as pixel deltas, a
 * two-finger pinch goes to zoom as the ratio of finger spacing since the previous move, and a
 * press with neither goes to onTap. A drag only begins after travel beyond the system touch slop,
 * so small jitters still count as taps. clamp is shared with subclasses and bounds content by
 * screen_W and screen_H.
 */
package com.melritix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * DragImageView 和 ZoomImageView 共用的手势：单指拖动、双指缩放、没有移动的单击，
 * 以及移动、缩放后的边界限制。怎样移动、缩放由子类决定（moveBy、zoom）。
 */
public abstract class DragZoomImageView extends ImageView {

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	/** 显示区域（容器）的宽高 */
	protected int screen_W;
	protected int screen_H;

	private int mode = MODE_NONE;
	private float lastX;
	private float lastY;
	private float downX;
	private float downY;
	private boolean moved;
	private float beforeLength;
	/**
	 * Pixels a finger may travel before a press counts as a drag; read once from
	 * ViewConfiguration.
	 */
	private final int touchSlop;

	public DragZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 调用方传入所在的页面；手势用不到它 */
	public void setmActivity(Activity activity) {
	}

	/** 单指拖动了 (dx, dy) */
	protected abstract void moveBy(int dx, int dy);

	/** 按比例缩放，(focusX, focusY) 为容器中的缩放中心 */
	protected abstract void zoom(float scale, float focusX, float focusY);

	/** 没有拖动、缩放的单击 */
	protected void onTap() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = MODE_DRAG;
			moved = false;
			// 坐标取原始（屏幕）坐标，视图移动时不会跟着变
			lastX = event.getRawX();
			lastY = event.getRawY();
			downX = lastX;
			downY = lastY;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				mode = MODE_ZOOM;
				// A pinch marks the gesture as moved, so lifting the fingers afterwards never
				// fires onTap.
				moved = true;
				beforeLength = spacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				float x = event.getRawX();
				float y = event.getRawY();
				if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
					moved = true;
				}
				if (moved) {
					// Deltas are measured from the previous event, not the down point, so each
					// move adds only the new distance.
					moveBy((int) (x - lastX), (int) (y - lastY));
					lastX = x;
					lastY = y;
				}
			} else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
				float afterLength = spacing(event);
				if (beforeLength > 0 && afterLength > 0) {
					// 以两指中点为中心缩放
					float focusX = getLeft() + (event.getX(0) + event.getX(1)) / 2;
					float focusY = getTop() + (event.getY(0) + event.getY(1)) / 2;
					zoom(afterLength / beforeLength, focusX, focusY);
				}
				// Ratios are incremental. Spacings of 100, 110 and 121 yield two zoom calls of 1.1
				// each.
				beforeLength = afterLength;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后不再拖动，避免地图跳动
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				onTap();
			}
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			mode = MODE_NONE;
			break;
		}
		// Consuming every event keeps the later MOVE and UP events coming to this view.
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 边界限制：地图比容器大的方向上不能露出空白，比容器小的方向上居中；返回 {left, top}
	 */
	protected int[] clamp(int left, int top, int width, int height) {
		// For example, with screen_W 1080 and width 3000, left 200 becomes 0 and left -2000
		// becomes -1920, so no gap shows on either side.
		if (width <= screen_W) {
			left = (screen_W - width) / 2;
		} else if (left > 0) {
			left = 0;
		} else if (left + width < screen_W) {
			left = screen_W - width;
		}
		if (height <= screen_H) {
			top = (screen_H - height) / 2;
		} else if (top > 0) {
			top = 0;
		} else if (top + height < screen_H) {
			top = screen_H - height;
		}
		return new int[] { left, top };
	}
}
