/*
 * Lists the spots of a guide map by name, with a recommend badge on recommended spots. It uses the
 * usual holder pattern: views are found once per inflated row and reused on each bind.
 */
package com.melritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melritix.R;
import com.sdk.api.client.core.bean.area.map.AreaSpot;

import java.util.List;

/**
 * 导览地图抽屉里的景点列表：景点名称，推荐景点带“推荐”标记
 */
public class SpotListAdapter extends BaseAdapter {

	private List<AreaSpot> list;
	private LayoutInflater inflater;

	/**
	 * @param list 调用方的列表，调用方改动后 notifyDataSetChanged 即可
	 */
	public SpotListAdapter(List<AreaSpot> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		// The row id is the position, so it stays valid only until the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_spot_list, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.spot_list_name);
			holder.recommend = (TextView) convertView.findViewById(R.id.spot_list_recommend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AreaSpot spot = list.get(position);
		holder.name.setText(spot.getSname());
		// Boolean.TRUE.equals treats a null flag as not recommended. GONE is used instead of
		// INVISIBLE so the row frees the badge's space, and the visibility is set on every bind so
		// a recycled row does not keep an earlier spot's badge.
		holder.recommend.setVisibility(Boolean.TRUE.equals(spot.getIsRecommended()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView recommend;
	}
}
