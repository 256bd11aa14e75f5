/*
 * Lists city search results. Each row shows the city name, with the first occurrence of the search
 * keyword coloured, and the province name below it. The keyword and the colour are fixed at
 * construction, so a different keyword needs a new adapter.
 */
package com.melritix.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melritix.R;
import com.sdk.api.client.core.bean.city.summary.CitySummary;

import java.util.ArrayList;

/**
 * 选择城市页的搜索结果：城市名（其中的关键字高亮）和省份
 */
public class CitySearchAdapter extends BaseAdapter {

	private ArrayList<CitySummary> list;
	private String keyword;
	private LayoutInflater inflater;
	private int highlightColor;

	/**
	 * @param list 调用方的列表，调用方改动后 notifyDataSetChanged 即可
	 * @param keyword 城市名中要高亮的关键字，空串不高亮
	 */
	public CitySearchAdapter(Context context, ArrayList<CitySummary> list, String keyword) {
		this.list = list;
		this.keyword = keyword;
		this.inflater = LayoutInflater.from(context);
		// The colour is resolved once here instead of on every row.
		this.highlightColor = context.getResources().getColor(R.color.download_progress);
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
		// Ids are positions, so they change whenever the caller reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_city_search, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.city_search_name);
			holder.province = (TextView) convertView.findViewById(R.id.city_search_province);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CitySummary city = list.get(position);
		// A null name is shown as an empty string, which also keeps the indexOf call below from
		// failing.
		String name = city.getName() == null ? "" : city.getName();
		SpannableString text = new SpannableString(name);
		if (keyword != null && keyword.length() > 0) {
			// Only the first match is coloured, and matching is case-sensitive. For name "ABCB"
			// and keyword "B", start is 1 and the span covers [1, 2).
			int start = name.indexOf(keyword);
			if (start >= 0) {
				text.setSpan(new ForegroundColorSpan(highlightColor), start, start + keyword.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		holder.name.setText(text);
		holder.province.setText(city.getProvinceName());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView province;
	}
}
