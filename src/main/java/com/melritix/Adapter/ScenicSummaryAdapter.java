/*
 * Renders the detail entries of a scenic summary as rows that each show either a picture block (an
 * image with an optional caption) or a plain text block, picked by the entry's type string. Every
 * row inflates one layout that holds both blocks and toggles their visibility on each bind, since
 * a recycled view may come from an entry of the other kind. Images load asynchronously through the
 * Universal Image Loader singleton, using display options kept as a static field of
 * ScenicSummaryActivity.
 */
package com.melritix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.Activity.ScenicSummaryActivity;
import com.melritix.R;
import com.melritix.entity.ScenicSummaryInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ScenicSummaryAdapter extends BaseAdapter{
	
	private Context context;
	
	/**
	 * Held by reference to the caller's list.
	 */
	private List<ScenicSummaryInfo.Msg.DetailList> list;
	
	public ScenicSummaryAdapter(Context context, List<ScenicSummaryInfo.Msg.DetailList> detailList) {
		this.context = context;
		list=detailList;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScenicSummaryInfo.Msg.DetailList info=list.get(position);
		ViewHolder holder = null;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_scenic_summary, null);
			holder.pic_linearLayout = (LinearLayout) convertView.findViewById(R.id.scenic_summary_linearLayout);
			holder.linearLayout_text = (TextView) convertView.findViewById(R.id.linearLayout_text);
			holder.linearLayout_image = (ImageView) convertView.findViewById(R.id.linearLayout_image);
			holder.summary_text = (TextView) convertView.findViewById(R.id.scenic_summary_text);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
			String type = info.type;
			String text = info.text;
			String imageUrl = info.Url;
			// A null or empty type skips all binding, so the row keeps whatever visibility and
			// text the recycled view last had.
			if (type!=null && !"".equals(type)) {
				// Only the exact strings "pic" and "text" show a block; any other non-empty type
				// hides both.
				if (type.equals("pic")) {
					holder.pic_linearLayout.setVisibility(View.VISIBLE);
					// An empty caption hides the caption view, and a non-empty caption shows it
					// again for a later row.
					if (text!=null && !"".equals(text)) {
						holder.linearLayout_text.setVisibility(View.VISIBLE);
						holder.linearLayout_text.setText(text);
					}else {
						holder.linearLayout_text.setVisibility(View.GONE);
					}
					// A null or empty URL starts no load and leaves the image view showing what it
					// held before.
					if (imageUrl!=null && !"".equals(imageUrl)) {
						ImageLoader.getInstance().displayImage(imageUrl,holder.linearLayout_image,ScenicSummaryActivity.options);
					}
				}else {
					holder.pic_linearLayout.setVisibility(View.GONE);
				}
				// Checked separately from the pic test, so "pic" and "text" each leave exactly one
				// block visible.
				if (type.equals("text")) {
					holder.summary_text.setVisibility(View.VISIBLE);
					if (text!=null && !"".equals(text)) {
						holder.summary_text.setText(text);
					}
				}else {
					holder.summary_text.setVisibility(View.GONE);
				}
			}
			
		return convertView;
	}

	/**
	 * Cached child views of one inflated row, kept in the view's tag.
	 */
	class ViewHolder {
		private LinearLayout pic_linearLayout;
		private TextView summary_text;
		private TextView linearLayout_text;
		private ImageView linearLayout_image;
	}
	
}
