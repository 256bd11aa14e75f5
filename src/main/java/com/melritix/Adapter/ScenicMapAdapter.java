/*
 * Adds a map button to each scenic list row that opens AreaMapActivity for that row's spot,
 * passing its id and name as extras. ScenicListAdapter inflates and binds the row; this subclass
 * only changes the holder's map view afterwards.
 */
package com.melritix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melritix.activity.AreaMapActivity;
import com.sdk.api.client.core.bean.area.scenic.ScenicSpot;

import java.util.List;

/**
 * 地图模式的景区列表：在景区列表的每一行加一个“地图”按钮，打开该景区的导览地图
 */
public class ScenicMapAdapter extends ScenicListAdapter {

	public ScenicMapAdapter(List<ScenicSpot> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Depends on super.getView always returning a row whose tag is a ViewHolder with a map
		// view.
		ViewHolder holder = (ViewHolder) view.getTag();
		final ScenicSpot scenic = list.get(position);
		holder.map.setVisibility(View.VISIBLE);
		// The listener is set again on every bind because rows are recycled, so a click opens the
		// spot now shown in the row and not one bound to it earlier.
		holder.map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AreaMapActivity.class);
				intent.putExtra("areaID", scenic.getId());
				intent.putExtra("areaName", scenic.getSname());
				context.startActivity(intent);
			}
		});
		return view;
	}
}
