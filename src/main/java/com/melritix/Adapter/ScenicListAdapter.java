/*
 * Lists scenic spots with picture, name, level text, formatted distance and introduction. The
 * fields are protected so subclasses can reuse the list, context and inflater. addData grows the
 * caller's list in place.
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
import com.sdk.api.client.core.LevelUtil;
import com.sdk.api.client.core.bean.area.scenic.ScenicSpot;

import java.util.List;

/**
 * 景区列表：图片、名称、等级、距离、简介
 */
public class ScenicListAdapter extends BaseAdapter {

	protected List<ScenicSpot> list;
	protected Context context;
	protected LayoutInflater inflater;

	/**
	 * @param list 调用方的列表，addData 向它追加
	 */
	public ScenicListAdapter(List<ScenicSpot> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 追加一页数据（追加到构造时传入的列表）
	 */
	public void addData(List<ScenicSpot> data) {
		// Does not call notifyDataSetChanged, so the caller must do that after appending; a null
		// argument makes addAll throw.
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
			convertView = inflater.inflate(R.layout.item_scenic, parent, false);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.scenic_item_logo);
			holder.name = (TextView) convertView.findViewById(R.id.scenic_item_name);
			holder.level = (TextView) convertView.findViewById(R.id.scenic_item_level);
			holder.distance = (TextView) convertView.findViewById(R.id.scenic_item_distance);
			holder.intro = (TextView) convertView.findViewById(R.id.scenic_item_intro);
			holder.map = (TextView) convertView.findViewById(R.id.scenic_item_map);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScenicSpot scenic = list.get(position);
		holder.name.setText(scenic.getSname());
		// The level is turned into text by LevelUtil.getDescription.
		holder.level.setText(LevelUtil.getDescription(scenic.getLevel()));
		// The distance goes through formatDistance, so a null distance shows as empty text.
		holder.distance.setText(formatDistance(scenic.getDistance()));
		holder.intro.setText(scenic.getIntroduction());
		// A null logo shows the placeholder, set explicitly so a recycled row does not keep an old
		// picture.
		if (scenic.getLogo() != null) {
			ImageLoader.getInstance().displayImage("http://images.example/" + scenic.getLogo() + "?imageView2/2/h/200", holder.logo);
		} else {
			holder.logo.setImageResource(R.drawable.pic_large);
		}
		return convertView;
	}

	/**
	 * 距离（米）：不到 1 千米显示米，否则显示保留一位小数的千米；没有距离时为空
	 */
	static String formatDistance(Double meters) {
		if (meters == null) {
			return "";
		}
		// For example, 850.4 gives "850m" and 1234.0 gives "1.2km"; 999.6 stays in this branch and
		// rounds to "1000m".
		if (meters < 1000) {
			return Math.round(meters) + "m";
		}
		// Locale.US keeps '.' as the decimal separator whatever the device language is.
		return String.format(java.util.Locale.US, "%.1fkm", meters / 1000);
	}

	static class ViewHolder {
		ImageView logo;
		TextView name;
		TextView level;
		TextView distance;
		TextView intro;
		TextView map;
	}
}
