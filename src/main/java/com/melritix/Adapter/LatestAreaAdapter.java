/*
 * Fills horizontal cards with an area's picture, name and city. The card views are kept in
 * CardHolder, which several adapters share by inflating the same layout and calling bind with
 * their own fields.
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
import com.sdk.api.client.core.bean.area.scenic.LatestArea;

import java.util.List;

/**
 * 他去过的景区（横向列表）：景区图片、名称、城市
 */
public class LatestAreaAdapter extends BaseAdapter {

	private List<LatestArea> list;
	private LayoutInflater inflater;

	public LatestAreaAdapter(Context context, List<LatestArea> list) {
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
		CardHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_area_card, parent, false);
			// The holder stores itself as the view's tag, so a recycled view always comes back
			// with its holder.
			holder = new CardHolder(convertView);
		} else {
			holder = (CardHolder) convertView.getTag();
		}
		LatestArea area = list.get(position);
		holder.bind(area.getLogo(), area.getSname(), area.getCityName());
		return convertView;
	}

	/**
	 * 横向卡片（item_area_card）：RoadTakenAdapter、RecommendListAdapter、TravelListAdapter 共用
	 */
	static class CardHolder {
		ImageView image;
		TextView name;
		TextView sub;

		CardHolder(View view) {
			image = (ImageView) view.findViewById(R.id.area_card_image);
			name = (TextView) view.findViewById(R.id.area_card_name);
			sub = (TextView) view.findViewById(R.id.area_card_sub);
			// Setting the tag here is what lets each adapter's recycling branch cast getTag back
			// to CardHolder; a card view inflated without this constructor would fail that cast.
			view.setTag(this);
		}

		void bind(String imagePath, String title, String subTitle) {
			name.setText(title);
			sub.setText(subTitle);
			// A null path shows the bundled placeholder. Otherwise the path is appended to a fixed
			// image base with a fixed-height resize query. The placeholder is set explicitly so a
			// recycled card does not keep an old picture.
			if (imagePath != null) {
				ImageLoader.getInstance().displayImage("http://images.example/" + imagePath + "?imageView2/2/h/200", image);
			} else {
				image.setImageResource(R.drawable.pic_large);
			}
		}
	}
}
