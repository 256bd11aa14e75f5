/*
 * Binds a list of Message objects to list rows in reverse order, so the last element of the
 * backing list appears at position 0. getView inflates a row once, keeps its child views and their
 * starting text colors in a ViewHolder stored as the view's tag, and on each reuse rebinds text,
 * icon, divider and color from the message. The saved ColorStateLists let a recycled row that was
 * grayed for a read message return to its layout colors. The adapter keeps the caller's list
 * itself, not a copy.
 */
package com.melritix.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.entity.Message;

import java.util.List;

public class PullMessageAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Held by reference; its last element is shown in the first row.
	 */
	private List<Message> list;
	
	public PullMessageAdapter(Context context, List<Message> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Mirrors the position to match getView: with 5 messages, position 0 returns element 4 and
		// position 4 returns element 0.
		return list.get(list.size()-position-1);
	}

	@Override
	public long getItemId(int position) {
		// Returns the display position, not the mirrored list index used by getItem.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.pushmessage_item, null);
			holder = new ViewHolder();
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.pushmessage_photo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.pushmessage_title);
			holder.tv_person = (TextView) convertView.findViewById(R.id.pushmessage_person);
			holder.tv_time = (TextView) convertView.findViewById(R.id.pushmessage_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.pushmessage_content);
			holder.view_line = convertView.findViewById(R.id.pushmessage_line);
			// Captured right after inflation, before any setTextColor call, so these are the
			// layout's own colors and not a gray left by an earlier bind.
			holder.title_colors = holder.tv_title.getTextColors();
			holder.person_colors = holder.tv_person.getTextColors();
			holder.content_colors = holder.tv_content.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The bottom row, position size-1, which holds the list's first element, has no divider
		// below it. The else branch brings the divider back on a recycled view that was last
		// before.
		if (position+1 == list.size()) {
			holder.view_line.setVisibility(View.GONE);
		} else {
			holder.view_line.setVisibility(View.VISIBLE);
		}
		// messages are shown newest first
		Message message = list.get(list.size()-position-1);
		int is_read = message.getIs_read();
		String title = message.getTitle();
		// Null fields clear whatever text the recycled row held before.
		if (title != null) {
			holder.tv_title.setText(title);
		} else {
			holder.tv_title.setText("");
		}
		String time = message.getTime();
		if (time != null) {
			holder.tv_time.setText(time);
		} else {
			holder.tv_time.setText("");
		}
		int type = message.getType();
		// Types 1 to 3 each pick their own icon; type 4 and any other value share the same
		// fallback icon.
		switch (type) {
		case 1:
			holder.iv_photo.setImageResource(R.drawable.icon_urgency);
			break;
		case 2:
			holder.iv_photo.setImageResource(R.drawable.icon_bussness);
			break;
		case 3:
			holder.iv_photo.setImageResource(R.drawable.icon_weather);
			break;
		case 4:
			holder.iv_photo.setImageResource(R.drawable.icon_other2);
			break;

		default:
			holder.iv_photo.setImageResource(R.drawable.icon_other2);
			break;
		}
		String person = message.getSource();
		if (person != null) {
			holder.tv_person.setText(person);
		} else {
			holder.tv_person.setText("");
		}
		String content = message.getBrief();
		if (content != null) {
			holder.tv_content.setText(content);
		} else {
			holder.tv_content.setText("");
		}
		// Only read messages get gray text; an unread message gets the row's original colors
		// back.
		if (is_read == 1) {
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.mine_set_textgray));
			holder.tv_person.setTextColor(context.getResources().getColor(R.color.mine_set_textgray));
			holder.tv_content.setTextColor(context.getResources().getColor(R.color.mine_set_textgray));
		} else {
			holder.tv_title.setTextColor(holder.title_colors);
			holder.tv_person.setTextColor(holder.person_colors);
			holder.tv_content.setTextColor(holder.content_colors);
		}
		
		return convertView;
	}

	/**
	 * Per-row cache of child views and their initial color lists, created once per inflated view
	 * and stored in its tag.
	 */
	class ViewHolder {
		 private ImageView iv_photo;
		 private TextView tv_title;
		 private TextView tv_person;
		 private TextView tv_time;
		 private TextView tv_content;
		 private View view_line;
		 private ColorStateList title_colors;
		 private ColorStateList person_colors;
		 private ColorStateList content_colors;
	}
}
