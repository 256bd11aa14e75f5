/*
 * Feeds the picture grid of the travel-post screen, with up to 9 cells: one per picked picture
 * plus a trailing add cell while fewer than 9 are picked. Each cell is inflated fresh and loads
 * its picture from a local file path. Taps go to the owning activity: the image calls pickPic and
 * the delete overlay calls delPic, both with flag and position. A long press on a filled image
 * shows the delete overlay, and a long press on the overlay hides it.
 */
package com.melritix.Adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melritix.Activity.MicroTravelsActivity;
import com.melritix.R;
import com.melritix.entity.PicurlInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 微旅行发布
 * @ClassName:MyGridViewAdapter
 * @PackagePath: com.melritix.Adapter
 */
public class MyGridViewAdapter extends BaseAdapter {

	private List<PicurlInfo> list;
	private MicroTravelsActivity context;
	/**
	 * Passed back unchanged on each callback so the activity can tell which grid fired.
	 */
	private int flag;
	int page=1;
	private ImageLoader imageLoader;
    private DisplayImageOptions options;
	
	public MyGridViewAdapter(MicroTravelsActivity context, List<PicurlInfo> list,int flag) {
		this.context = context;
		this.list = list;
		this.flag =flag;
		imageLoader = ImageLoader.getInstance();
		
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
		// For example, 3 pictures give 4 cells, an empty list gives 1 add cell, and 9 or more
		// pictures are capped at 9 cells.
		int count = 9;
		if(list.size() < 9){
			count = list.size() + 1;
		}else{
			page=9;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a picture record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every cell gets fresh listeners bound to its own position.
		View view = View.inflate(context,R.layout.microtravel_gridview_item,null);
		ImageView imageView = (ImageView) view.findViewById(R.id.microtravel_iv_pic);
		final FrameLayout fl_deLayout = (FrameLayout) view.findViewById(R.id.microtravel_item_del);
		fl_deLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.delPic(flag,position);
			}
		});
		fl_deLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				fl_deLayout.setVisibility(View.GONE);
				return true;
			}
		});
		if (list.size()>0&&position < list.size()) {
			imageLoader.displayImage("file://"+list.get(position).getPicUrl(), imageView, options);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Picking is allowed while the list holds fewer than 9 pictures, or on a cell that
				// already holds a picture.
				if (list.size() < 9 || position < list.size()) {
					page++;
					context.pickPic(flag,position);
				}
			}
		});
		
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// This holds only for cells with a picture, so the trailing add cell never shows
				// the overlay.
				if ((position + 1) <= list.size()) {
					fl_deLayout.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		
		return view;
	}

}
