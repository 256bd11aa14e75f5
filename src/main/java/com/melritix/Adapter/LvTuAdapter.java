/*
 * Binds timeline entries to rows that show an optional year badge, time and month-day from the
 * entry's date, the item name and place, and an icon and label chosen by item type. Rows reuse
 * recycled views through a holder kept in the view's tag. Date formatting is done by DateTimeUtil.
 */
package com.melritix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.Utils.DateTimeUtil;
import com.melritix.View.LvtuTextView;
import com.melritix.entity.LvtuTwoEntity;

import java.util.List;

public class LvTuAdapter extends BaseAdapter {

	private Context context;
	private List<LvtuTwoEntity> list;

	public LvTuAdapter(Context context, List<LvtuTwoEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildViewHolder viewHolder = null;
		LvtuTwoEntity twoEntity = list.get(position);

		if (convertView != null) {
			// 从convertView中拿到视图
			viewHolder = (ChildViewHolder) convertView.getTag();
		} else {
			// 填充itemview布局添加到convertView
			viewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lvtu_two, null);
			viewHolder.frameLayout = (FrameLayout) convertView
					.findViewById(R.id.frameLayout);
			viewHolder.showYear = (LvtuTextView) convertView
					.findViewById(R.id.one_status_name);
			viewHolder.minute = (TextView) convertView
					.findViewById(R.id.lvtu_minuteSecond);
			viewHolder.days = (TextView) convertView
					.findViewById(R.id.lvtu_monthDate);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.lvtu_content);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.lvtu_address);
			viewHolder.lvtu_text = (TextView) convertView
					.findViewById(R.id.lvtu_text);
			viewHolder.lvtu_image = (ImageView) convertView
					.findViewById(R.id.lvtu_image);
			convertView.setTag(viewHolder);
		}

		// The year badge is shown, rotated -15 degrees, only for a year that is non-empty and not
		// equal to "2016"; otherwise its frame is hidden.
		String years = twoEntity.getYear();
		if (years != null && !"".equals(years) && !years.equals("2016")) {
			viewHolder.frameLayout.setVisibility(View.VISIBLE);
			viewHolder.showYear.setDegrees(-15);
			viewHolder.showYear.setText(years);
		} else {
			viewHolder.frameLayout.setVisibility(View.GONE);
		}
		String date = twoEntity.getDate();
		// Time, day, name and place are filled only when the date is non-empty.
		if (date != null && !"".equals(date)) {
			viewHolder.minute.setText(DateTimeUtil.getMinutes(date));
			viewHolder.days.setText(DateTimeUtil.getMonthDay(date));
			viewHolder.content.setText(twoEntity.getItemName());
			viewHolder.address.setText(twoEntity.getPlace());
		}
		String itemType = twoEntity.getItemType();
		if (itemType != null && !"".equals(itemType)) {
			// Five type strings are recognised, each with its own background and action label;
			// types are compared exactly, with case mattering.
			if (itemType.equals("iTalk")) {
				// iTalk(脱口秀)
				viewHolder.lvtu_image
						.setBackgroundResource(R.drawable.lvtu_content_story);
				viewHolder.lvtu_text.setText("秀了故事");
			} else if (itemType.equals("iTnow")) {
				// iTnow(问一下)
				viewHolder.lvtu_image
						.setBackgroundResource(R.drawable.lvtu_content_bg_quaro);
				viewHolder.lvtu_text.setText("参与问题");
			} else if (itemType.equals("scenicSpot")) {
				// 景点
				viewHolder.lvtu_image
						.setBackgroundResource(R.drawable.lvtu_content_bg_scene);
				viewHolder.lvtu_text.setText("留下足迹");
			} else if (itemType.equals("travelNote")) {
				// 旅行笔记
				viewHolder.lvtu_image
						.setBackgroundResource(R.drawable.lvtu_content_bg_travelnotes);
				viewHolder.lvtu_text.setText("发表游记");
			} else if (itemType.equals("iDrawing")) {
				// iDrawing（画作）
				viewHolder.lvtu_image
						.setBackgroundResource(R.drawable.lvtu_content_icon_scrawl);
				viewHolder.lvtu_text.setText("留下画作");
			}
		}
		return convertView;
	}

	class ChildViewHolder {
		private FrameLayout frameLayout;
		private LvtuTextView showYear;
		private TextView minute, days, content, address,lvtu_text;
		private ImageView lvtu_image;
	}
}
