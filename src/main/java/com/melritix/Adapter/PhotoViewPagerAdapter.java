/*
 * Pages through a fixed list of ready-made views in a ViewPager; each view is both the page and
 * its own key object. notifyDataSetChanged stores the current page count, so that the next that
 * many getItemPosition calls return POSITION_NONE, which makes the pager rebuild those pages
 * instead of keeping the old ones.
 */
package com.melritix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PhotoViewPagerAdapter extends PagerAdapter {
	
	private ArrayList<View> views;
	private Context context;
	private int refreshCount = 0;
	
	public PhotoViewPagerAdapter(Context context, ArrayList<View> views){
		this.context = context;
		this.views = views;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero pages.
		if (views != null && views.size()>0){
			return views.size();
		} else {
			return 0;
		}
	}
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewPager vp =(ViewPager) container;
		// A view from the list is added as-is, so it must not still have a parent; destroyItem
		// removes it again.
		vp.addView(views.get(position));
		return views.get(position);
	}
	
	@Override
	public void notifyDataSetChanged() {
		refreshCount = getCount();
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Example: with 3 views, the first three calls after a refresh return POSITION_NONE, and
		// later calls fall back to the default result.
		if (refreshCount >0){
			refreshCount--;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}
}
