/*
 * Feeds HomePhotoItem entries from the caller's list into the shared photo row binder, with
 * private marks always hidden.
 */
package com.melritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sdk.api.client.core.bean.travel.photo.HomePhotoItem;

import java.util.List;

/**
 * 时光之旅照片流：发布者头像和名字、时间、照片、标题、地点
 */
public class TourTimeAdapter extends BaseAdapter {

	private List<HomePhotoItem> list;
	private LayoutInflater inflater;

	/**
	 * @param list 调用方的列表，调用方改动后 notifyDataSetChanged 即可
	 */
	public TourTimeAdapter(Context context, List<HomePhotoItem> list) {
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
		// HomePhotoItem is passed where bindPhotoRow takes a PhotoItem, so the same holder and
		// layout serve this feed and the other photo lists.
		return TimeTravelAdapter.bindPhotoRow(inflater, convertView, parent, list.get(position), false);
	}
}
