/*
 * Binds search results for spots into rows showing logo, name, parent area, distance and
 * introduction. It reads straight from the caller's list, which addData appends pages to. Logos
 * are loaded through ImageLoader from a URL built from the spot's logo key; a placeholder is used
 * when there is none.
 */
package com.melritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdk.api.client.core.bean.area.spot.SpotSummary;

import java.util.List;

/**
 * 景点搜索结果：图片、名称、所属景区、距离、简介
 */
public class SpotSummaryAdapter extends BaseAdapter {

	private List<SpotSummary> list;
	private LayoutInflater inflater;

	/**
	 * @param list 调用方的列表，addData 向它追加
	 */
	public SpotSummaryAdapter(List<SpotSummary> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 追加一页数据（追加到构造时传入的列表）
	 */
	public void addData(List<SpotSummary> data) {
		// Adds the page to the caller's list but does not call notifyDataSetChanged, so the caller
		// must refresh the view after appending.
		list.addAll(data);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_spot_summary, parent, false);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.spot_item_logo);
			holder.name = (TextView) convertView.findViewById(R.id.spot_item_name);
			holder.area = (TextView) convertView.findViewById(R.id.spot_item_area);
			holder.distance = (TextView) convertView.findViewById(R.id.spot_item_distance);
			holder.intro = (TextView) convertView.findViewById(R.id.spot_item_intro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SpotSummary spot = list.get(position);
		holder.name.setText(spot.getSname());
		holder.area.setText(spot.getAreaName());
		// Distance text is formatted by the shared helper on ScenicListAdapter, so the spot list
		// and the scenic list show distances the same way.
		holder.distance.setText(ScenicListAdapter.formatDistance(spot.getDistance()));
		holder.intro.setText(spot.getIntroduction());
		// The URL is the image host, then the logo key, then a fixed query suffix.
		if (spot.getLogo() != null) {
			ImageLoader.getInstance().displayImage("http://images.example/" + spot.getLogo() + "?imageView2/2/h/200", holder.logo);
		} else {
			// Setting the placeholder on every bind stops a recycled row from showing the logo of
			// the spot it held before.
			holder.logo.setImageResource(R.drawable.pic_large);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView logo;
		TextView name;
		TextView area;
		TextView distance;
		TextView intro;
	}
}
