/*
 * Implements a pannable, pinch-zoomable map whose on-screen rectangle is the view's own bounds
 * inside a FrameLayout. The base class turns touches into moveBy and zoom calls. This class
 * computes the new rectangle and passes it through clamp. setPosition then stores it, writes it
 * into the layout params, lays the view out at once and reports it to OnRefreshViews so markers
 * can follow. setScreen_W_H must come before setMyBitmap, because centring and clamping read the
 * container size.
 */
package com.melritix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 可拖动、可缩放的导览地图。
 * <p>
 * 视图自身的位置 {left, top, right, bottom}（父 FrameLayout 中的坐标）就是地图当前的显示区域：
 * 拖动改变位置，双指缩放改变大小，标记点按这个区域布局（见 {@link OnRefreshViews}）。
 * 地图之上依次画遮罩层（setBlackCover）和路线层（setRouteMap），两层都拉伸到地图大小。
 */
public class DragImageView extends DragZoomImageView {

	/** 地图外（没有落在任何标记上）的单击 */
	public interface OnOutsideClick {
		void onOutsideClick();
	}

	/** 地图移动或缩放后，按新的显示区域 {left, top, right, bottom} 重新布局标记 */
	public interface OnRefreshViews {
		/**
		 * Receives a new {left, top, right, bottom} array on every move or zoom, in container
		 * coordinates.
		 */
		void onRefreshViews(int[] position);
	}

	/** 最大放大倍数（相对初始大小） */
	private static final float MAX_SCALE = 3.0F;

	/** 初始（最小）显示大小 */
	private int bitmap_W;
	private int bitmap_H;

	private Bitmap blackCover;
	private Bitmap routeMap;
	private final Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect layerSrc = new Rect();
	private final Rect layerDst = new Rect();

	/**
	 * The map's current rectangle in container coordinates, kept in step with the layout by
	 * setPosition; zoom and moveBy take the width and height from here.
	 */
	private int current_Left;
	private int current_Top;
	private int current_Right;
	private int current_Bottom;

	private OnOutsideClick onOutsideClick;
	private OnRefreshViews onRefreshViews;

	public DragImageView(Context context) {
		this(context, null);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	/** 显示区域（容器）的宽高 */
	public void setScreen_W_H(int screen_W, int screen_H) {
		this.screen_W = screen_W;
		this.screen_H = screen_H;
	}

	/**
	 * 设置地图，以 width×height 的大小居中显示在容器里
	 */
	public void setMyBitmap(Bitmap bitmap, int width, int height) {
		this.bitmap_W = width;
		this.bitmap_H = height;
		setImageBitmap(bitmap);
		// For example, a 1080x1920 container and a 1080x1500 map give left 0 and top 210.
		int left = (screen_W - width) / 2;
		int top = (screen_H - height) / 2;
		setPosition(left, top, left + width, top + height);
	}

	/** 遮罩层（例如半透明黑色），传入透明图即去掉遮罩 */
	public void setBlackCover(Bitmap blackCover) {
		this.blackCover = blackCover;
		invalidate();
	}

	/** 路线层，传入透明图即去掉路线 */
	public void setRouteMap(Bitmap routeMap) {
		this.routeMap = routeMap;
		invalidate();
	}

	public void setOnOutsideClick(OnOutsideClick onOutsideClick) {
		this.onOutsideClick = onOutsideClick;
	}

	public void setOnRefreshViews(OnRefreshViews onRefreshViews) {
		this.onRefreshViews = onRefreshViews;
	}

	/**
	 * 把容器中的点 (x, y) 移到容器中央（移动受边界限制）
	 */
	public void centerShow(int x, int y) {
		// For example, with a container width of 1080 and x = 900, dx is -360, so the map shifts
		// left by 360 before clamp limits it.
		int dx = screen_W / 2 - x;
		int dy = screen_H / 2 - y;
		moveBy(dx, dy);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLayer(canvas, blackCover);
		drawLayer(canvas, routeMap);
	}

	private void drawLayer(Canvas canvas, Bitmap layer) {
		if (layer == null || layer.isRecycled()) {
			return;
		}
		layerSrc.set(0, 0, layer.getWidth(), layer.getHeight());
		// The destination is the view's own size, so an overlay scales with the map whatever its
		// pixel size.
		layerDst.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(layer, layerSrc, layerDst, layerPaint);
	}

	@Override
	protected void onTap() {
		// Fires for any tap on this view that the base class saw without a drag or pinch.
		if (onOutsideClick != null) {
			onOutsideClick.onOutsideClick();
		}
	}

	/**
	 * 按比例缩放，(focusX, focusY) 为容器中的缩放中心；大小限制在初始大小到 MAX_SCALE 倍之间
	 */
	@Override
	protected void zoom(float scale, float focusX, float focusY) {
		int width = current_Right - current_Left;
		int height = current_Bottom - current_Top;
		if (width <= 0 || height <= 0) {
			return;
		}
		float newWidth = width * scale;
		if (newWidth < bitmap_W) {
			newWidth = bitmap_W;
		} else if (newWidth > bitmap_W * MAX_SCALE) {
			newWidth = bitmap_W * MAX_SCALE;
		}
		// This is the factor actually applied after the width limit, and the height uses it too,
		// which keeps the aspect ratio. For example, with bitmap_W 1000, width 2800 and scale 1.2,
		// newWidth 3360 is capped to 3000, so realScale is about 1.071.
		float realScale = newWidth / width;
		float newHeight = height * realScale;
		// Keeps the container point under the fingers fixed by scaling its distance to the left
		// and top edges by realScale.
		float left = focusX - (focusX - current_Left) * realScale;
		float top = focusY - (focusY - current_Top) * realScale;
		int l = (int) left;
		int t = (int) top;
		int[] clamped = clamp(l, t, (int) newWidth, (int) newHeight);
		setPosition(clamped[0], clamped[1], clamped[0] + (int) newWidth, clamped[1] + (int) newHeight);
	}

	@Override
	protected void moveBy(int dx, int dy) {
		int width = current_Right - current_Left;
		int height = current_Bottom - current_Top;
		int[] clamped = clamp(current_Left + dx, current_Top + dy, width, height);
		setPosition(clamped[0], clamped[1], clamped[0] + width, clamped[1] + height);
	}

	/**
	 * 把地图放到 {l, t, r, b}：立刻布局，同时写进布局参数，之后的布局过程保持这个位置
	 */
	private void setPosition(int l, int t, int r, int b) {
		current_Left = l;
		current_Top = t;
		current_Right = r;
		current_Bottom = b;
		// The margins with LEFT|TOP gravity make later layout passes keep this position, while
		// layout() moves the view immediately.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.leftMargin = l;
		params.topMargin = t;
		params.width = r - l;
		params.height = b - t;
		setLayoutParams(params);
		layout(l, t, r, b);
		if (onRefreshViews != null) {
			onRefreshViews.onRefreshViews(new int[] { l, t, r, b });
		}
	}
}
