/*
 * Moves and resizes itself by calling layout directly, so its bounds within the parent are the
 * visible map region. Every move and zoom goes through setPosition, which clamps the rectangle and
 * then asks the MapRelativeLayout2 to reposition its markers. scale must run first, once the
 * layout params hold a fixed size and the screen size setters have been called, because it records
 * the minimum size that zoom clamps against.
 */
package com.melritix.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.melritix.view.DragZoomImageView;

/**
 * 导览图：可拖动、双指缩放的地图视图。
 * <p>
 * 地图画在背景上，路线图作为图片画在上面。视图自身的位置就是地图当前的显示区域（父布局
 * MapRelativeLayout2 中的坐标，见 getPosition）；位置变化后通知 MapRelativeLayout2 重新摆放各个标记。
 */
public class ZoomImageView extends DragZoomImageView {

	private MapRelativeLayout2 mapLayout;
	/** 缩放范围：最小为初始大小，最大为 setBigWidth 给的大小 */
	private int minWidth;
	private int minHeight;
	private int bigWidth;
	private int bigHeight;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
		// Example: params of 600×400, scale 1.5 and a 720×1280 screen give 900×600, placed at left
		// -90, top 340 before clamping.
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
		// The screen point is converted to parent coordinates and then shifted onto the region's
		// center. A point 100 px left of center gives dx = +100.
		int dx = screen_W / 2 - (x - parentOnScreen[0]);
		int dy = screen_H / 2 - (y - parentOnScreen[1]);
		moveBy(dx, dy);
	}

	@Override
	protected void moveBy(int dx, int dy) {
		setPosition(getLeft() + dx, getTop() + dy, getWidth(), getHeight());
	}

	/**
	 * 以 (focusX, focusY) 为中心缩放，宽度限制在初始大小和 setBigWidth 的大小之间
	 */
	@Override
	protected void zoom(float scale, float focusX, float focusY) {
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		float newWidth = width * scale;
		int min = minWidth > 0 ? minWidth : width;
		// Width is kept between the initial size and the setBigWidth width, and the larger of the
		// two is the upper bound. Before scale has run, the current width is the minimum. Height
		// follows the same ratio as width.
		int max = bigWidth > 0 ? Math.max(bigWidth, min) : min;
		if (newWidth < min) {
			newWidth = min;
		} else if (newWidth > max) {
			newWidth = max;
		}
		float realScale = newWidth / width;
		int newHeight = (int) (height * realScale);
		// The focus point stays fixed, because its distance from the left and top edges grows by
		// realScale. Example: left 0, focusX 300 and realScale 2 give left -300.
		int left = (int) (focusX - (focusX - getLeft()) * realScale);
		int top = (int) (focusY - (focusY - getTop()) * realScale);
		setPosition(left, top, (int) newWidth, newHeight);
	}

	/**
	 * 放到 (left, top)，大小 width×height：比显示区域大的方向上不露出空白，小的方向上居中；
	 * 然后让 MapRelativeLayout2 重新摆放标记
	 */
	private void setPosition(int left, int top, int width, int height) {
		int[] clamped = clamp(left, top, width, height);
		layout(clamped[0], clamped[1], clamped[0] + width, clamped[1] + height);
		if (mapLayout != null) {
			mapLayout.refreshAllView();
		}
	}
}
