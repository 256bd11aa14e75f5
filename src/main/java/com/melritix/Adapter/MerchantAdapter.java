/*
 * Binds merchant records to list rows. Rows are reused through a holder stored as each row's tag.
 * Each row shows a remote photo, the name, the average price in 元, the service score and the
 * address. The shared image loader fetches photos with options built once in the constructor, and
 * a failed load shows pic_large.
 */
package com.melritix.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.entity.Circum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 商家列表
 * @ClassName:MerchantAdapter
 * @PackagePath: com.melritix.Adapter
 */
public class MerchantAdapter extends BaseAdapter {

	/**
	 * Kept as a field rather than a local and overwritten on every getView call, so it only refers
	 * to the row being bound in the current call.
	 */
	ViewHolder holder = null;
	private ImageLoader imageLoader;
    private DisplayImageOptions options;
	
	private List<Circum> merchants;
	private Context context;
	private LayoutInflater inflater;
	
	public MerchantAdapter(List<Circum> merchants, Context context) {
		this.merchants = merchants;
		this.context = context;
		// getView passes no parent when inflating, so the root layout params from the XML are not
		// applied.
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		
		// Caches images in memory and on disk. RGB_565 decoding lowers the memory used per pixel,
		// and loading starts after 100 ms.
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
		return merchants.size();
	}

	@Override
	public Object getItem(int position) {
		return merchants.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a row is first inflated.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_merchant_, null);
			holder.img = (ImageView)convertView.findViewById(R.id.item_merchant_img);
			holder.name = (TextView)convertView.findViewById(R.id.item_merchant_business_name);
			holder.price = (TextView)convertView.findViewById(R.id.item_merchant_business_price);
			holder.distance = (TextView)convertView.findViewById(R.id.item_merchant_business_distance);
			holder.address = (TextView)convertView.findViewById(R.id.item_merchant_business_address);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.img.setDrawingCacheEnabled(true);
		imageLoader.displayImage(merchants.get(position).getS_photo_url(), holder.img,options);
		holder.name.setText(merchants.get(position).getName());
		// For example, an avg_price of "35" gives "35元".
		holder.price.setText(merchants.get(position).getAvg_price()+"元");
		String distanceS = merchants.get(position).getDistance();
		// Integer.valueOf throws on a null or non-integer distance string, for example "1.5", so
		// the value stays 0 in that case and the row still binds.
		int distance = 0;
		try {
			distance = Integer.valueOf(distanceS);
		} catch (NumberFormatException e) {
		}

		// The distance view shows the service score, so "4.5" displays as "4.5 分".
		holder.distance.setText(merchants.get(position).getService_score()+" 分");
		holder.address.setText(merchants.get(position).getAddress());
		return convertView;
	}

	class ViewHolder{
		ImageView img;
		TextView name;
		TextView price;
		TextView distance;
		TextView address;
	}
}
