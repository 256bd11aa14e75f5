/*
 * Shows a row of thumbnails and keeps a single selected index. Tapping an item moves the
 * selection, redraws the old and the new item, and then tells the listener. The item list belongs
 * to the caller, and selectedIndex changes only on taps.
 */
package com.melritix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melritix.R;
import com.melritix.model.FilterItem;

import java.util.List;

/**
 * 美化图片的滤镜、边框、图文条：每项显示缩略图，选中项带外框；点击后选中该项并通知监听器
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

	/** 点击某一项 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private List<FilterItem> items;
	private int selectedIndex;
	private OnItemClickListener itemClickListener;

	/**
	 * @param selectedIndex 一开始选中的项
	 */
	public FilterAdapter(List<FilterItem> items, int selectedIndex) {
		this.items = items;
		// A value outside the list, such as -1, leaves every item unframed until the first tap.
		this.selectedIndex = selectedIndex;
	}

	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
		return new FilterHolder(view);
	}

	@Override
	public void onBindViewHolder(final FilterHolder holder, int position) {
		FilterItem item = items.get(position);
		holder.image.setImageResource(item.getPicRes());
		// INVISIBLE keeps the space of the frame, so items do not change size when the selection
		// moves.
		holder.selected.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the holder's current position instead of the bound position, which can be
				// stale after inserts or removals; NO_POSITION means the item is no longer in the
				// adapter.
				int clicked = holder.getAdapterPosition();
				if (clicked == RecyclerView.NO_POSITION) {
					return;
				}
				int old = selectedIndex;
				selectedIndex = clicked;
				// Rebinds both the previous and the new item so that only the new one shows the
				// frame. Tapping the already selected item rebinds it twice with no visible
				// change.
				notifyItemChanged(old);
				notifyItemChanged(clicked);
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, clicked);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static class FilterHolder extends RecyclerView.ViewHolder {
		ImageView image;
		View selected;

		FilterHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.filter_item_image);
			selected = itemView.findViewById(R.id.filter_item_selected);
		}
	}
}
