/*
 * Binds STIListInfo entries to one of three row layouts, chosen by the type string given at
 * construction: "strategy" rows, "information" rows, and, for any other value, travel-note rows
 * with an author photo and an essence label. Type is set once and not changed here, so every
 * recycled view comes from the same layout. That lets one ViewHolder class serve all three, with
 * each branch filling only the fields its layout has. Remote images load through the Universal
 * Image Loader singleton, and a missing URL falls back to the large placeholder drawable.
 */
package com.melritix.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.view.RoundImageView;
import com.melritix.view.XCRoundRectImageView;
import com.melritix.entity.STIListInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class StrategyAdapter extends BaseAdapter {

	private Context context;
	private String type;
	private List<STIListInfo> dataList;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public StrategyAdapter(Context context, String type, List<STIListInfo> dataList) {
		this.context = context;
		this.type = type;
		this.dataList = dataList;
		imageLoader = ImageLoader.getInstance();
		// In-sample-int scaling and RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) cut
		// bitmap memory. Memory and disk caching avoid reloading when rows scroll back into view,
		// and the placeholder shows while loading and after a failure.
		options=new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showStubImage(R.drawable.pic_large)
				.showImageOnFail(R.drawable.pic_large)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(0)
				.build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read once before the type check; each branch uses a different subset of its fields.
		STIListInfo info = dataList.get(position);
		// The layout chosen here has to match the one convertView was inflated from, which holds
		// as long as type stays unchanged.
		if (type.equals("strategy")) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.home_textimage, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.home_imagetitle);
				holder.tv_detail = (TextView) convertView.findViewById(R.id.home_imagecontent);
				holder.ivlabel = (ImageView) convertView.findViewById(R.id.home_imagelabel);
				holder.iv_strategy = (XCRoundRectImageView) convertView
						.findViewById(R.id.home_roundRectImageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// In this layout the city goes in the title view and the entry's title goes in the
			// detail view.
			holder.tv_title.setText(info.getCity());
			holder.tv_detail.setText(info.getTitle());
			// The placeholder is set explicitly when there is no logo, so a recycled row does not
			// keep the previous entry's image.
			if (info.getLogoPic()!=null&&info.getLogoPic().length()>0) {
				imageLoader.displayImage(info.getLogoPic(), holder.iv_strategy,options);
			}else {
				holder.iv_strategy.setImageResource(R.drawable.pic_large);
			}
			
		} else if (type.equals("information")) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.home_zixun_textimage, null);
				holder = new ViewHolder();
				holder.fl = (FrameLayout) convertView
						.findViewById(R.id.home_zixun_dateline);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.home_zixun_tv);
				holder.tv_detail = (TextView) convertView
						.findViewById(R.id.home_zixun_date);
				holder.ivlabel = (ImageView) convertView
						.findViewById(R.id.home_zixun_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Made visible on every bind; nothing in this adapter hides it.
			holder.fl.setVisibility(View.VISIBLE);
			holder.tv_title.setText(info.getTitle());
			holder.tv_detail.setText(info.getDate());
			if (info.getLogoPic()!=null&&info.getLogoPic().length()>0) {
				imageLoader.displayImage(info.getLogoPic(), holder.ivlabel,options);
			}else {
				holder.ivlabel.setImageResource(R.drawable.pic_large);
			}
		} else {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.travels_item, null);
				holder = new ViewHolder();
				holder.user_photo = (RoundImageView) convertView.findViewById(R.id.home_authorphoto);
				holder.tv_title = (TextView) convertView.findViewById(R.id.home_imagetitle);
				holder.tv_detail = (TextView) convertView.findViewById(R.id.home_imagecontent);
				holder.tv_time = (TextView) convertView.findViewById(R.id.home_imagetime);
				holder.ivlabel = (ImageView) convertView.findViewById(R.id.home_imagelabel);
				holder.iv_logol = (ImageView) convertView.findViewById(R.id.home_roundRectImageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The author photo uses the same options, so it also shows the large placeholder while
			// loading and on failure.
			if (info.getAuthorFace()!=null&&info.getAuthorFace().length()>0) {
				imageLoader.displayImage(info.getAuthorFace(), holder.user_photo,options);
			}else {
				holder.user_photo.setImageResource(R.drawable.pic_large);
			}
			
			
			holder.tv_title.setText(info.getTitle());
			holder.tv_detail.setText(info.getAuthorName());
			holder.tv_time.setText(info.getDate());			
			// Any non-empty essence string shows the label; its value is not inspected further.
			if (info.getEssence().length()>0) {
				holder.ivlabel.setVisibility(View.VISIBLE);
			}else {
				holder.ivlabel.setVisibility(View.GONE);
			}
			if (info.getLogoPic()!=null&&info.getLogoPic().length()>0) {
				imageLoader.displayImage(info.getLogoPic(), holder.iv_logol,options);
			}else {
				holder.iv_logol.setImageResource(R.drawable.pic_large);
			}
		}
		return convertView;
	}

	/**
	 * Shared by all three layouts; only the fields the current layout has are assigned, and the
	 * rest stay null.
	 */
	class ViewHolder {
		private FrameLayout fl;
		private TextView tv_title;
		private TextView tv_detail;
		private TextView tv_time;
		private ImageView iv_logol;
		private XCRoundRectImageView iv_strategy;
		private ImageView ivlabel;
		private RoundImageView user_photo;
	}
}
