/*
 * Feeds a list view with admin chat messages in reverse order, so the last entry of the backing
 * list is shown first. Each position is mapped to index size − 1 − position, and row views are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.melritix.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.entity.AdminMessage;

import java.util.List;

public class ChatAdminAdapter extends BaseAdapter {

	private List<AdminMessage> adminList;
	private Context context;
	
	public ChatAdminAdapter(List<AdminMessage> list, Context context){
		adminList = list;
		this.context = context;
	}
	
	class ViewHolder {
		private TextView adminName;
		private TextView adminDate;
		private TextView adminContent;
	}
	
	@Override
	public int getCount() {
		return adminList.size();
	}

	@Override
	public Object getItem(int position) {
		// The position is mirrored against the list. With three messages, position 0 returns index
		// 2 and position 2 returns index 0.
		return adminList.get(adminList.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		return adminList.size() - 1 - position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view == null) {
			view = View.inflate(context, R.layout.admin_chat_item, null);
			holder = new ViewHolder();
			holder.adminName = (TextView) view.findViewById(R.id.admin_chat_name);
			holder.adminDate = (TextView) view.findViewById(R.id.admin_chat_date);
			holder.adminContent = (TextView) view.findViewById(R.id.admin_chat_content);
			// The holder is attached to the view so a recycled row skips the three view lookups.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// This uses the same mirrored index as getItem, so the row shows the item that getItem
		// reports.
		AdminMessage aMessage = adminList.get(adminList.size() - 1 - position);
		holder.adminName.setText(aMessage.getAdminName());
		holder.adminDate.setText(aMessage.getDateTime());
		holder.adminContent.setText(aMessage.getChatContent());
		
		return view;
	}
}
