/*
 * Fills horizontal recommendation cards through the shared LatestAreaAdapter.CardHolder. The
 * second line shows the item's level as text from LevelUtil instead of a city.
 */
package com.melritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melritix.R;
import com.sdk.api.client.core.LevelUtil;
import com.sdk.api.client.core.bean.city.home.RecommendItem;

import java.util.List;

/**
 * 首页推荐景区（横向列表）：景区图片、名称、等级
 */
public class RecommendListAdapter extends BaseAdapter {

	private List<RecommendItem> list;
	private LayoutInflater inflater;

	public RecommendListAdapter(Context context, List<RecommendItem> list) {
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
			holder = new LatestAreaAdapter.CardHolder(convertView);
		} else {
			// The cast works because CardHolder sets itself as the tag when it is created, and
			// recycled views here always come from the same card layout.
			holder = (LatestAreaAdapter.CardHolder) convertView.getTag();
		}
		RecommendItem item = list.get(position);
		// A null logo falls back to the placeholder inside bind.
		holder.bind(item.getLogo(), item.getSname(), LevelUtil.getDescription(item.getLevel()));
		return convertView;
	}
}
