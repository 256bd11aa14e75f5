/*
 * Shows travel items using LatestAreaAdapter's card row layout and holder, passing image, title
 * and author to the holder's bind. Positions double as item ids.
 */
package com.melritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melritix.R;
import com.sdk.api.client.core.bean.city.home.TravelItem;

import java.util.List;

/**
 * 首页游记（横向列表）：图片、标题、作者
 */
public class TravelListAdapter extends BaseAdapter {

	private List<TravelItem> list;
	private LayoutInflater inflater;

	public TravelListAdapter(Context context, List<TravelItem> list) {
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
		// A new row builds a CardHolder from the inflated card. A recycled row takes its holder
		// from the view's tag, so every recycled card must carry the holder as its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_area_card, parent, false);
			holder = new LatestAreaAdapter.CardHolder(convertView);
		} else {
			holder = (LatestAreaAdapter.CardHolder) convertView.getTag();
		}
		TravelItem travel = list.get(position);
		holder.bind(travel.getImage(), travel.getTitle(), travel.getAuthor());
		return convertView;
	}
}
