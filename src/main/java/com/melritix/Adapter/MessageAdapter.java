/*
 * Renders message center rows from the caller's list and reuses views through a tag holder. Each
 * row shows the title, time and content, plus a dot that marks unread messages.
 */
package com.melritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melritix.R;
import com.sdk.api.client.core.bean.message.TouristMessage;

import java.util.List;

/**
 * 消息中心：标题、时间、内容，未读消息前有红点
 */
public class MessageAdapter extends BaseAdapter {

	private List<TouristMessage> list;
	private LayoutInflater inflater;

	/**
	 * @param list 调用方的列表，调用方改动后 notifyDataSetChanged 即可
	 */
	public MessageAdapter(Context context, List<TouristMessage> list) {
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
			convertView = inflater.inflate(R.layout.item_message, parent, false);
			holder = new ViewHolder();
			holder.dot = convertView.findViewById(R.id.message_item_dot);
			holder.title = (TextView) convertView.findViewById(R.id.message_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.message_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.message_item_content);
			// The holder is cached on the view, so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TouristMessage message = list.get(position);
		holder.title.setText(message.getTitle());
		// The created time is shown exactly as given, with no formatting.
		holder.time.setText(message.getCreatedTime());
		holder.content.setText(message.getContent());
		// Only an explicit TRUE hides the dot, so a null read flag counts as unread;
		// Boolean.TRUE.equals also avoids unboxing a null. INVISIBLE keeps the dot's space in the
		// row.
		holder.dot.setVisibility(Boolean.TRUE.equals(message.getIsRead()) ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	static class ViewHolder {
		View dot;
		TextView title;
		TextView time;
		TextView content;
	}
}
