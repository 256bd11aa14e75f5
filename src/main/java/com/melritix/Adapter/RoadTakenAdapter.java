/*
 * Fills horizontal cards for the caller's list of areas through the shared
 * LatestAreaAdapter.CardHolder, showing the picture, the name, and the city name on the second
 * line.
 */
package com.melritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melritix.R;
import com.sdk.api.client.core.bean.area.scenic.AreaDto;

import java.util.List;

/**
 * 我走过的路（横向列表）：景区图片、名称、城市
 */
public class RoadTakenAdapter extends BaseAdapter {

	private List<AreaDto> list;
	private LayoutInflater inflater;

	public RoadTakenAdapter(Context context, List<AreaDto> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LatestAreaAdapter.CardHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_area_card, parent, false);
			// Creating the holder tags the view with it, and the recycling branch below depends on
			// that tag.
			holder = new LatestAreaAdapter.CardHolder(convertView);
		} else {
			holder = (LatestAreaAdapter.CardHolder) convertView.getTag();
		}
		AreaDto area = list.get(position);
		// The logo may be null, in which case bind shows the placeholder picture and not a stale
		// one.
		holder.bind(area.getLogo(), area.getSname(), area.getCityName());
		return convertView;
	}
}
