/*
 * Binds the story plaza rows: image, title and summary for each StorySummary in the caller's list.
 * It reads that list directly, with the usual holder pattern for recycled rows.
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
import com.sdk.api.client.core.bean.area.story.StorySummary;

import java.util.List;

/**
 * 故事广场：故事图片、标题、摘要
 */
public class StoryPlazaAdapter extends BaseAdapter {

	private List<StorySummary> list;
	private LayoutInflater inflater;

	/**
	 * @param list 调用方的列表，调用方改动后 notifyDataSetChanged 即可
	 */
	public StoryPlazaAdapter(Context context, List<StorySummary> list) {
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
		// The row id is the position, so it is valid only while the list does not change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_story, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.story_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.story_item_title);
			holder.summary = (TextView) convertView.findViewById(R.id.story_item_summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StorySummary story = list.get(position);
		holder.title.setText(story.getTitle());
		holder.summary.setText(story.getSummary());
		// The image is requested through ImageLoader at the host plus the image key plus a fixed
		// query suffix. This suffix differs from the one SpotSummaryAdapter uses for logos.
		if (story.getImage() != null) {
			ImageLoader.getInstance().displayImage("http://images.example/" + story.getImage() + "?imageView2/2/h/600", holder.image);
		} else {
			// The placeholder resets recycled rows so a story with no image does not show the
			// previous story's picture.
			holder.image.setImageResource(R.drawable.pic_large);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView summary;
	}
}
