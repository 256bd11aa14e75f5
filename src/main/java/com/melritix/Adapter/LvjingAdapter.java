/*
 * Binds a list of scenic-spot records to list rows, one row per record, and reuses inflated rows
 * through a holder kept as each row's tag. Each row shows the distance, name, star rating, level
 * text, comment count and a remote logo. The logo is loaded through the shared image loader, using
 * display options built once in the constructor. Tapping a row's container opens the comment
 * screen for that record, passing its id, a fixed item type and its name.
 */
package com.melritix.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melritix.Activity.CommentActivity;
import com.melritix.R;
import com.melritix.view.XCRoundRectImageView;
import com.melritix.entity.ScenicSpotInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 附近景区
 */
public class LvjingAdapter extends BaseAdapter {
	
	private Context context;
    private List<ScenicSpotInfo> scenicData;
    public String type = "2";
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    
	/**
	 * The list is kept by reference, so later changes to the caller's list show up once the
	 * adapter is notified.
	 */
	public LvjingAdapter(Context context, List<ScenicSpotInfo> scenicData) {
		super();
		this.context = context;
		this.scenicData = scenicData;
		imageLoader = ImageLoader.getInstance();
		// Built once per adapter. A failed load shows pic_large, and images are cached in memory
		// and on disk. RGB_565 uses two bytes per pixel, which saves memory for opaque photos, and
		// loading starts after 100 ms.
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
		.showImageOnFail(R.drawable.pic_large)// 设置图片加载失败时显示的图片
		.cacheInMemory(true).cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
		.delayBeforeLoading(100) // 设置显示开始的时间
		.build();
	}

	@Override
	public int getCount() {
		return scenicData.size();
	}

	@Override
	public Object getItem(int position) {
		return scenicData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its child views are looked up only once; a recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.lvjing_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_pic = (XCRoundRectImageView) convertView.findViewById(R.id.lvjing_item_photo);
			viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.lvjing_scence_distance);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.lvjing_scencename);
			viewHolder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar_Small);
			viewHolder.tv_level = (TextView) convertView.findViewById(R.id.lvjing_scence_levelh);
			viewHolder.tv_comment_count = (TextView) convertView.findViewById(R.id.lvjing_scence_comment);
			viewHolder.lv_logol = (TextView) convertView.findViewById(R.id.lvjing_scence_logol);
			viewHolder.llLayout = (LinearLayout)convertView.findViewById(R.id.lvjing_scence_contain);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ScenicSpotInfo info = scenicData.get(position);
		viewHolder.tv_distance.setVisibility(View.VISIBLE);
		// For example, a dist of "1.2" gives "距离 1.2km".
		viewHolder.tv_distance.setText("距离 "+info.getDist()+"km");
		viewHolder.tv_distance.setText("距离 "+info.getDist()+"km");
		viewHolder.tv_name.setText(info.getStore_name());
		// getTotalxj must be an integer string; "4" sets progress to 4, while "4.5" or null throws
		// NumberFormatException out of getView.
		viewHolder.ratingbar.setProgress(Integer.parseInt(info.getTotalxj()));
		// For example, a xingji of "5A" gives "5A景区".
		viewHolder.tv_level.setText(info.getXingji()+"景区");
		viewHolder.tv_comment_count.setText(info.getComments_count());
		imageLoader.displayImage(info.getStore_logo(), viewHolder.iv_pic, options);
		
		// A support value of "1" or "2" shows the badge, and anything else hides it; both branches
		// set visibility so a recycled row does not keep the last state. A null support value
		// throws.
		if (info.getSupport().equals("1")||info.getSupport().equals("2")) {
			viewHolder.lv_logol.setVisibility(View.VISIBLE);
		}else{
			viewHolder.lv_logol.setVisibility(View.GONE);
		}
		
		// The listener is replaced on every bind and captures this row's info, so a recycled row
		// opens the record it currently shows.
		viewHolder.llLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent commentIntent = new Intent(context, CommentActivity.class);
				commentIntent.putExtra("jqid", info.getStore_bh());
				commentIntent.putExtra("itemType", "scenicSpot");
				commentIntent.putExtra("title", info.getStore_name());
				context.startActivity(commentIntent);
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the child views of one row.
	 */
	class ViewHolder {
		private TextView tv_name;
		private TextView tv_distance;
		private RatingBar ratingbar;
		private TextView tv_level;
		private TextView tv_comment_count;
		private TextView tv_nice_count;
		private TextView lv_logol;
		private XCRoundRectImageView iv_pic;
		private LinearLayout llLayout;
	}
}
