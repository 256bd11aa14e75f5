package com.melritix.View;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 导览图：可拖动、双指缩放的地图视图。
 * <p>
 * 地图画在背景上，路线图作为图片画在上面。视图自身的位置就是地图当前的显示区域（父布局
 * MapRelativeLayout2 中的坐标，见 getPosition）；位置变化后通知 MapRelativeLayout2 重新摆放各个标记。
 */
public class ZoomImageView extends ImageView {

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	private Activity mActivity;
	private MapRelativeLayout2 mapLayout;
	private int screen_W;
	private int screen_H;
	/** 缩放范围：最小为初始大小，最大为 setBigWidth 给的大小 */
	private int minWidth;
	private int minHeight;
	private int bigWidth;
	private int bigHeight;

	private int mode = MODE_NONE;
	private float lastX;
	private float lastY;
	private float beforeLength;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean moved;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmActivity(Activity activity) {
		this.mActivity = activity;
	}

	public void setMapLayout(MapRelativeLayout2 mapLayout) {
		this.mapLayout = mapLayout;
	}

	/** 显示区域的宽 */
	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	/** 显示区域的高 */
	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	/** 放大的上限 */
	public void setBigWidth(int bigWidth, int bigHeight) {
		this.bigWidth = bigWidth;
		this.bigHeight = bigHeight;
	}

	/**
	 * 把布局参数给出的大小放大 scale 倍作为初始（也是最小）大小，居中显示
	 */
	public void scale(float scale) {
		ViewGroup.LayoutParams params = getLayoutParams();
		int width = (int) (params.width * scale);
		int height = (int) (params.height * scale);
		minWidth = width;
		minHeight = height;
		int left = (screen_W - width) / 2;
		int top = (screen_H - height) / 2;
		setPosition(left, top, width, height);
	}

	/**
	 * 当前显示区域 {left, top, right, bottom}
	 */
	public int[] getPosition() {
		return new int[] { getLeft(), getTop(), getRight(), getBottom() };
	}

	/**
	 * 把屏幕上的点 (x, y) 移到显示区域中央（移动受边界限制）
	 */
	public void centerShow(int x, int y) {
		int[] parentOnScreen = new int[2];
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).getLocationOnScreen(parentOnScreen);
		}
		int dx = screen_W / 2 - (x - parentOnScreen[0]);
		int dy = screen_H / 2 - (y - parentOnScreen[1]);
		setPosition(getLeft() + dx, getTop() + dy, getWidth(), getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = MODE_DRAG;
			moved = false;
			lastX = event.getRawX();
			lastY = event.getRawY();
			downX = lastX;
			downY = lastY;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				mode = MODE_ZOOM;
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
					setPosition(getLeft() + (int) (x - lastX), getTop() + (int) (y - lastY), getWidth(), getHeight());
					lastX = x;
					lastY = y;
				}
			} else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
				float afterLength = spacing(event);
				if (beforeLength > 0 && afterLength > 0) {
					float focusX = getLeft() + (event.getX(0) + event.getX(1)) / 2;
					float focusY = getTop() + (event.getY(0) + event.getY(1)) / 2;
					zoom(afterLength / beforeLength, focusX, focusY);
				}
				beforeLength = afterLength;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = MODE_NONE;
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 以 (focusX, focusY) 为中心缩放，宽度限制在初始大小和 setBigWidth 的大小之间
	 */
	private void zoom(float scale, float focusX, float focusY) {
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		float newWidth = width * scale;
		int min = minWidth > 0 ? minWidth : width;
		int max = bigWidth > 0 ? Math.max(bigWidth, min) : min;
		if (newWidth < min) {
			newWidth = min;
		} else if (newWidth > max) {
			newWidth = max;
		}
		float realScale = newWidth / width;
		int newHeight = (int) (height * realScale);
		int left = (int) (focusX - (focusX - getLeft()) * realScale);
		int top = (int) (focusY - (focusY - getTop()) * realScale);
		setPosition(left, top, (int) newWidth, newHeight);
	}

	/**
	 * 放到 (left, top)，大小 width×height：比显示区域大的方向上不露出空白，小的方向上居中；
	 * 然后让 MapRelativeLayout2 重新摆放标记
	 */
	private void setPosition(int left, int top, int width, int height) {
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
		layout(left, top, left + width, top + height);
		if (mapLayout != null) {
			mapLayout.refreshAllView();
		}
	}
}
