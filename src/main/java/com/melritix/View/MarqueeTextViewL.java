/*
 * Scrolls one line of text from right to left by drawing it at a moving x offset, driven by a
 * Handler loop that shifts it every 10 ms. setText measures the text and restarts the loop, and
 * attaching to a window restarts it after 2 s. Detaching sets paused, so the next message ends the
 * loop.
 */
package com.melritix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melritix.util.DisplayUtil;

public class MarqueeTextViewL extends TextView {

	private String text;
	float textWidth;
	int speed = 1;
	boolean paused;
	/**
	 * Starts equal to the default scrollWidth, so the first pass begins 1280 px from the left, the
	 * same place each later pass restarts from.
	 */
	float currentPosition = 1280;
			
	private int scrollWidth = 1280;
	OnScrollCompleteListener scrollCompleteListener;
	private Handler scrollHandler = new ScrollHandler(this);

	public MarqueeTextViewL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getCurrentPosition() {
		return currentPosition;
	}

	public void setOnScollCompleteListener(OnScrollCompleteListener l) {
		scrollCompleteListener = l;
	}

	public void setCurrentPosition(float currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getScrollWidth() {
		return scrollWidth;
	}

	public void setScrollWidth(int scrollWidth) {
		this.scrollWidth = scrollWidth;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * 设置字幕滚动文字
	 * 
	 * @param text
	 */
	public void setText(String text) {
		// This String overload does not call TextView.setText, so only the drawn marquee text
		// changes, not the TextView's own text. currentPosition is not reset, so new text carries
		// on from where the old text was.
		this.text = text;
		TextPaint textPaint = getPaint();
		// Measured with the paint as it is now; the handler compares currentPosition against
		// -textWidth to tell when the text has fully left the left edge.
		textWidth = textPaint.measureText(this.text);
		if(scrollHandler.hasMessages(0)){
			scrollHandler.removeMessages(0);
		}
		scrollHandler.sendEmptyMessageDelayed(0, 10);
	}

	@Override
	protected void onAttachedToWindow() {
		paused = false;
		scrollHandler.removeMessages(0);
		if (!isEmpty(text))
			scrollHandler.sendEmptyMessageDelayed(0, 2000);
		super.onAttachedToWindow();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	@Override
	protected void onDetachedFromWindow() {
		paused = true;
		if(scrollHandler.hasMessages(0)){
			scrollHandler.removeMessages(0);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isEmpty(text))
			canvas.drawText(text, this.currentPosition,
					DisplayUtil.dip2px(getContext(), 14), getPaint());
	}

	public interface OnScrollCompleteListener {
		public void scollComplete();
	}

	/**
	 * 每次 what==0 的消息把文字左移 speed 像素并重画；整段文字移出左边后回到 scrollWidth 处重新开始，
	 * 并通知 OnScrollCompleteListener。未暂停时 10 毫秒后再移一次。
	 */
	static class ScrollHandler extends Handler {
		private final MarqueeTextViewL view;

		ScrollHandler(MarqueeTextViewL view) {
			this.view = view;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what != 0 || view.paused) {
				return;
			}
			view.currentPosition -= view.speed;
			if (view.currentPosition < -view.textWidth) {
				view.currentPosition = view.scrollWidth;
				if (view.scrollCompleteListener != null) {
					view.scrollCompleteListener.scollComplete();
				}
			}
			view.invalidate();
			sendEmptyMessageDelayed(0, 10);
		}
	}

}
