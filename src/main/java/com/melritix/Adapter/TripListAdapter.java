/*
 * Shows the user's own photos through the shared photo row binder with private marks turned on.
 * notifyData can swap in a whole new list.
 */
package com.melritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sdk.api.client.core.bean.travel.photo.TimeTravelDto;

import java.util.List;

/**
 * 我的时光游记（照片）：照片、标题、地点、时间，私密的照片带标记
 */
public class TripListAdapter extends BaseAdapter {

	private List<TimeTravelDto> list;
	private LayoutInflater inflater;

	public TripListAdapter(Context context, List<TimeTravelDto> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 换成 list 并刷新
	 */
	public void notifyData(List<TimeTravelDto> list) {
		// Keeps the passed list itself, so the caller's later edits to that list appear after
		// another notifyDataSetChanged.
		this.list = list;
		notifyDataSetChanged();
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
		// true here is the only place shown that lets the private mark appear.
		return TimeTravelAdapter.bindPhotoRow(inflater, convertView, parent, list.get(position), true);
	}
}
