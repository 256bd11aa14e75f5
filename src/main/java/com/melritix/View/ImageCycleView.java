/*
 * Builds a banner carousel from a ViewPager with a row of indicator dots over it. loadData creates
 * one ImageView and one dot per ImageInfo, lets the caller fill each ImageView, installs a fresh
 * adapter and restarts the timer. Auto-advance uses a single Runnable posted on a Handler.
 * startCycle always removes any pending post first, so at most one is queued, and it posts only
 * while autoCycle is on and there are at least two pages. Touch, attach and detach pause or resume
 * the timer.
 */
package com.melritix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melritix.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：图片由调用方通过 ImageLoadListener 加载，可自动轮播，底部圆点指示当前页。
 */
public class ImageCycleView extends FrameLayout {

	/** 一张轮播图的信息 */
	public static class ImageInfo {
		private String imageUrl;
		private String href;
		private Object tag;

		public ImageInfo(String imageUrl, String href, Object tag) {
			this.imageUrl = imageUrl;
			this.href = href;
			this.tag = tag;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getHref() {
			return href;
		}

		public Object getTag() {
			return tag;
		}
	}

	/** 点击某一页 */
	public interface OnPageClickListener {
		void onClick(View imageView, ImageInfo imageInfo);
	}

	/** 加载某一页的图片，viewId 为该页的序号 */
	public interface ImageLoadListener {
		void onImageLoader(ImageView imageView, ImageInfo imageInfo, int viewId);
	}

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * Replaced by a copy of the list passed to loadData, so later changes to the caller's list do
	 * not change the pages.
	 */
	private List<ImageInfo> infoList = new ArrayList<ImageInfo>();
	/**
	 * One view per page, in the same order as infoList; the adapter hands out these instances
	 * instead of creating views.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private OnPageClickListener onPageClickListener;

	private boolean autoCycle = true;
	/**
	 * Milliseconds between automatic page changes. A new value from setCycleDelayed takes effect
	 * at the next startCycle.
	 */
	private long cycleDelayed = 4000;
	private Handler cycleHandler = new Handler();
	private Runnable cycleRunnable = new CycleRunnable();

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		indicatorParams.bottomMargin = DisplayUtil.dip2px(getContext(), 8);
		addView(indicatorLayout, indicatorParams);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
	}

	public void setAutoCycle(boolean autoCycle) {
		this.autoCycle = autoCycle;
		if (!autoCycle) {
			stopCycle();
		}
	}

	public void setCycleDelayed(long cycleDelayed) {
		this.cycleDelayed = cycleDelayed;
	}

	public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
		this.onPageClickListener = onPageClickListener;
	}

	/**
	 * 装载轮播数据，每页的图片交给 imageLoadListener 去加载
	 */
	public void loadData(List<ImageInfo> list, ImageLoadListener imageLoadListener) {
		stopCycle();
		infoList = new ArrayList<ImageInfo>(list);
		imageViews.clear();
		indicatorLayout.removeAllViews();
		for (int i = 0; i < infoList.size(); i++) {
			final ImageInfo info = infoList.get(i);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// info is captured per page, so a click reports the ImageInfo of the page that was
			// tapped.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onPageClickListener != null) {
						onPageClickListener.onClick(v, info);
					}
				}
			});
			imageViews.add(imageView);
			if (imageLoadListener != null) {
				// Called during loadData with i as the page index; when the bitmap actually
				// arrives is up to the listener.
				imageLoadListener.onImageLoader(imageView, info, i);
			}

			View dot = new View(getContext());
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getContext(), 6), DisplayUtil.dip2px(getContext(), 6));
			dotParams.leftMargin = DisplayUtil.dip2px(getContext(), 3);
			dotParams.rightMargin = DisplayUtil.dip2px(getContext(), 3);
			indicatorLayout.addView(dot, dotParams);
		}
		// 只有一张图时不显示圆点
		indicatorLayout.setVisibility(infoList.size() > 1 ? View.VISIBLE : View.GONE);
		viewPager.setAdapter(new CyclePagerAdapter());
		viewPager.setCurrentItem(0);
		updateIndicator(0);
		// The view becomes visible whenever data is loaded, even with an empty list.
		setVisibility(View.VISIBLE);
		startCycle();
	}

	private void updateIndicator(int position) {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// Every dot gets a new oval drawable: white for the selected page and half-transparent
			// white for the others.
			dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
			indicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	private void startCycle() {
		stopCycle();
		if (autoCycle && infoList.size() > 1) {
			cycleHandler.postDelayed(cycleRunnable, cycleDelayed);
		}
	}

	private void stopCycle() {
		cycleHandler.removeCallbacks(cycleRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时暂停轮播，松开后重新计时
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A press removes the pending advance. A release or cancel posts a new one, so the
			// full delay restarts after the finger lifts.
			stopCycle();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startCycle();
			break;
		}
		// The pause logic only observes events; they still reach the ViewPager for swiping.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopCycle();
		super.onDetachedFromWindow();
	}

	/** 翻到下一页，最后一页之后回到第一页 */
	private class CycleRunnable implements Runnable {
		@Override
		public void run() {
			if (infoList.size() > 1) {
				// For example, with four pages and the current index 3, next is 0; that jump back
				// is made without animation, while every other step animates.
				int next = (viewPager.getCurrentItem() + 1) % infoList.size();
				viewPager.setCurrentItem(next, next != 0);
				// Reposts itself, so cycling continues until stopCycle runs or fewer than two
				// pages remain.
				startCycle();
			}
		}
	}

	private class CyclePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = imageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The same ImageView may later be added again by instantiateItem, so it is only
			// detached here.
			container.removeView((View) object);
		}
	}
}
