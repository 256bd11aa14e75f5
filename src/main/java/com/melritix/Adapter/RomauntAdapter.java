/*
 * Lists the objects inside a spot, each with its picture, its name and the name of the spot it
 * belongs to. Row views are reused through a tag holder, and rows reflect the caller's list each
 * time they are bound.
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
import com.sdk.api.client.core.bean.area.spot.ObjectSummary;

import java.util.List;

/**
 * 景点里的看点：图片、名称、所属景点
 */
public class RomauntAdapter extends BaseAdapter {

	private List<ObjectSummary> list;
	private LayoutInflater inflater;

	/**
	 * @param list 调用方的列表，调用方改动后 notifyDataSetChanged 即可
	 */
	public RomauntAdapter(Context context, List<ObjectSummary> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_romaunt, parent, false);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.romaunt_item_logo);
			holder.name = (TextView) convertView.findViewById(R.id.romaunt_item_name);
			holder.spot = (TextView) convertView.findViewById(R.id.romaunt_item_spot);
			// The holder is cached on the view, so recycled rows skip the view lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ObjectSummary object = list.get(position);
		holder.name.setText(object.getName());
		holder.spot.setText(object.getSpotName());
		// A null logo shows the bundled placeholder. Otherwise the logo path is appended to a
		// fixed image base with no resize query. The placeholder is set explicitly so a recycled
		// row does not keep the previous row's picture.
		if (object.getLogo() != null) {
			ImageLoader.getInstance().displayImage("http://images.spots.example/" + object.getLogo(), holder.logo);
		} else {
			holder.logo.setImageResource(R.drawable.pic_large);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView logo;
		TextView name;
		TextView spot;
	}
}
