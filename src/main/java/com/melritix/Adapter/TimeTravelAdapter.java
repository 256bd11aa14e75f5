/*
 * Binds photo rows for two kinds of data through one layout. The constructor overloads differ only
 * by argument order and store either TimeTravel or HomePhotoItem items in one raw list. The static
 * bindPhotoRow does all the binding and is also called by TourTimeAdapter and TripListAdapter, so
 * every row of the item_photo layout carries a PhotoHolder tag. append and appendReload refresh
 * the view themselves; addData does not.
 */
package com.melritix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdk.api.client.core.bean.travel.photo.HomePhotoItem;
import com.sdk.api.client.core.bean.travel.photo.PhotoItem;
import com.sdk.api.client.core.bean.travel.photo.TimeTravel;

import java.util.List;

/**
 * 时光游记（照片）列表：发布者头像和名字、时间、照片、标题、地点。
 * 两种用法：用户主页 (Activity, List&lt;TimeTravel&gt;) 配 append/appendReload；
 * 搜索结果 (List&lt;HomePhotoItem&gt;, Activity) 配 addData。
 */
public class TimeTravelAdapter extends BaseAdapter {

	/**
	 * Raw because it holds TimeTravel or HomePhotoItem depending on the constructor. getView casts
	 * every element to PhotoItem, so anything else put here fails at bind time.
	 */
	@SuppressWarnings("rawtypes")
	private List list;
	private LayoutInflater inflater;

	/**
	 * 用户主页：显示 list 的内容
	 */
	public TimeTravelAdapter(Activity activity, List<TimeTravel> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * 搜索结果：list 为调用方的列表，addData 向它追加
	 */
	public TimeTravelAdapter(List<HomePhotoItem> list, Activity activity) {
		this.list = list;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * 追加一页数据（追加到构造时传入的列表）
	 */
	@SuppressWarnings("unchecked")
	public void addData(List<HomePhotoItem> data) {
		// Does not call notifyDataSetChanged; the caller refreshes after appending.
		list.addAll(data);
	}

	/**
	 * 追加数据并刷新；传入的就是本适配器的列表（调用方先把新的一页加进去）时只刷新
	 */
	@SuppressWarnings("unchecked")
	public void append(List<TimeTravel> data) {
		// The identity check matters: adding the list to itself would duplicate every row, so when
		// the caller has already added the page to this same list, only the refresh is needed.
		if (data != list) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * 换成 data 的内容并刷新；传入的就是本适配器的列表时只刷新
	 */
	@SuppressWarnings("unchecked")
	public void appendReload(List<TimeTravel> data) {
		// Without this check, passing the adapter's own list would clear it first and then add
		// nothing back, leaving the view empty.
		if (data != list) {
			list.clear();
			list.addAll(data);
		}
		notifyDataSetChanged();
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
		// The cast works for both constructors because both element types are PhotoItem values.
		// showPrivate is false, so private marks never appear here.
		return bindPhotoRow(inflater, convertView, parent, (PhotoItem) list.get(position), false);
	}

	/**
	 * 照片行（item_photo）的绑定，TourTimeAdapter、TripListAdapter 共用；showPrivate 时私密照片带标记
	 */
	static View bindPhotoRow(LayoutInflater inflater, View convertView, ViewGroup parent, PhotoItem item, boolean showPrivate) {
		// Reusing convertView assumes it was inflated by this method. That holds because every
		// adapter showing item_photo rows binds through here.
		PhotoHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_photo, parent, false);
			holder = new PhotoHolder();
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.photo_item_avatar);
			holder.user = (TextView) convertView.findViewById(R.id.photo_item_user);
			holder.time = (TextView) convertView.findViewById(R.id.photo_item_time);
			holder.image = (ImageView) convertView.findViewById(R.id.photo_item_image);
			holder.privateMark = (ImageView) convertView.findViewById(R.id.photo_item_private);
			holder.title = (TextView) convertView.findViewById(R.id.photo_item_title);
			holder.address = (TextView) convertView.findViewById(R.id.photo_item_address);
			convertView.setTag(holder);
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}
		holder.user.setText(item.getUserName());
		holder.time.setText(item.getCreatedTime());
		holder.title.setText(item.getTitle());
		holder.address.setText(item.getAddress());
		// The mark shows only when the caller asks for it and the item's flag is exactly TRUE; a
		// null flag hides it.
		holder.privateMark.setVisibility(showPrivate && Boolean.TRUE.equals(item.getIsPrivate()) ? View.VISIBLE : View.GONE);
		// Avatar and photo are reset to built-in drawables when their keys are null, so recycled
		// rows never keep another item's pictures.
		if (item.getUserAvatar() != null) {
			ImageLoader.getInstance().displayImage("http://cdn.photos.example/" + item.getUserAvatar(), holder.avatar);
		} else {
			holder.avatar.setImageResource(R.drawable.photo_lv5);
		}
		if (item.getImage() != null) {
			ImageLoader.getInstance().displayImage("http://cdn.photos.example/" + item.getImage(), holder.image);
		} else {
			holder.image.setImageResource(R.drawable.pic_large);
		}
		return convertView;
	}

	static class PhotoHolder {
		RoundImageView avatar;
		TextView user;
		TextView time;
		ImageView image;
		ImageView privateMark;
		TextView title;
		TextView address;
	}
}
