/*
 * Backs a list of guide search results with one recycled row per item, showing image, title,
 * summary and place. A subclass supplies only placeName, which picks the place text for its guide
 * type. The adapter works directly on the caller's list, so addData and any outside change to that
 * list show up in getCount and getView on the next refresh.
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
import com.sdk.api.client.core.bean.city.guide.CityGuideSummary;

import java.util.List;

/**
 * 攻略搜索结果：图片、标题、摘要、所在地（城市攻略见 StrategyAdapter，区域攻略见 AreaStrategyAdapter）
 */
public abstract class GuideSummaryAdapter<T extends CityGuideSummary> extends BaseAdapter {

	private List<T> list;
	private LayoutInflater inflater;

	/**
	 * @param list 调用方的列表，addData 向它追加
	 */
	public GuideSummaryAdapter(List<T> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 追加一页数据（追加到构造时传入的列表）
	 */
	public void addData(List<T> data) {
		// Only appends to the list. The ListView shows the new rows after notifyDataSetChanged is
		// called.
		list.addAll(data);
	}

	/** 攻略所在地（城市或景区） */
	protected abstract String placeName(T guide);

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
		// A new row inflates the layout once and caches its four views in a ViewHolder tag.
		// Recycled rows read that tag back, so every field is set again on each call to replace
		// content from an earlier item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_guide_summary, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.guide_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.guide_item_title);
			holder.summary = (TextView) convertView.findViewById(R.id.guide_item_summary);
			holder.area = (TextView) convertView.findViewById(R.id.guide_item_area);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		T guide = list.get(position);
		holder.title.setText(guide.getTitle());
		holder.summary.setText(guide.getSummary());
		holder.area.setText(placeName(guide));
		// Rows without an image key get the placeholder resource. Otherwise the key is put into a
		// sized image URL, and ImageLoader loads it asynchronously into the row.
		if (guide.getImage() != null) {
			ImageLoader.getInstance().displayImage("http://images.example/" + guide.getImage() + "?imageView2/2/h/200", holder.image);
		} else {
			holder.image.setImageResource(R.drawable.pic_large);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView summary;
		TextView area;
	}
}
