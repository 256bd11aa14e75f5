/*
 * Backs an editable list of travel-note modules in MicroTravelsActivity, where each row has a
 * multi-line text box, a grid of the module's pictures and a hidden delete control. The EditText
 * writes into its TravelModelListInfo model at three points: right after binding, when focus
 * leaves the box, and when the view is recycled for another module through the holder's info
 * reference. On each bind the picture grid gets a new MyGridViewAdapter. A long press on the text
 * of any row but the first reveals the delete control, and a click on it asks the activity to
 * remove that module.
 */
package com.melritix.Adapter;

import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.melritix.Activity.MicroTravelsActivity;
import com.melritix.R;
import com.melritix.View.TravelGridView;
import com.melritix.entity.PicurlInfo;
import com.melritix.entity.TravelModelListInfo;

import java.util.ArrayList;
import java.util.List;

public class TravelListAdapter extends BaseAdapter {

	private MicroTravelsActivity context;
	private List<TravelModelListInfo> modelList;
	/**
	 * Overwritten on every bind, so it only refers to the picture list of the most recently bound
	 * row.
	 */
	private List<PicurlInfo> picList;

	public TravelListAdapter(MicroTravelsActivity context,
			List<TravelModelListInfo> modelList) {
		this.context = context;
		this.modelList = modelList;
	}

	@Override
	public int getCount() {
		return modelList.size();
	}

	@Override
	public Object getItem(int position) {
		return modelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder holder = null;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.microtravel_item, null);
			holder = new ViewHolder();
			 holder.et_ediText=(EditText)
			 convertView.findViewById(R.id.microtravel_item_content);
			 holder.myGridView=(TravelGridView)
			 convertView.findViewById(R.id.microtravel_item_mygridview);
			 holder.fl_del=(FrameLayout)
			 convertView.findViewById(R.id.microtravel_item_mygridview_del);
			 convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
			// Keep the edits of the module this row showed before it is bound to another one.
			if (holder.info != null) {
				holder.info.setText(holder.et_ediText.getText().toString());
			}
		}
		final TravelModelListInfo travelInfo = modelList.get(position);
		// Records which model this view now edits, for the save on its next recycle.
		holder.info = travelInfo;
		picList = travelInfo.getPicList();
		// A module with no picture list gets an empty one stored back into it, so the grid adapter
		// and the model share one list.
		if (picList == null) {
			picList = new ArrayList<PicurlInfo>();
			travelInfo.setPicList(picList);
		}
		// A new grid adapter on each bind, given the shared picture list and this row's position.
		MyGridViewAdapter adapter = new MyGridViewAdapter(context, picList,
				position);
		holder.myGridView.setAdapter(adapter);

		// After binding, the input type holds only the multi-line flag with no class bits; the
		// click listener below adds TYPE_CLASS_TEXT.
		holder.et_ediText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		holder.et_ediText.setSingleLine(false);
		if (travelInfo.getText() != null && travelInfo.getText().length() > 0) {
			holder.et_ediText.setText(travelInfo.getText());
		} else {
			holder.et_ediText.setText("");
		}
		// Writes the shown text back to the model, which turns a null model text into an empty
		// string.
		travelInfo.setText(holder.et_ediText.getText().toString());
		// Listeners are replaced on every bind, so each one captures this bind's position, model
		// and holder.
		final ViewHolder holder1 = holder;
		holder.et_ediText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				holder1.et_ediText
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}
		});
		// Hidden on every bind so a delete control opened on a recycled row does not carry over.
		holder.fl_del.setVisibility(View.GONE);
		holder.et_ediText.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Position 0 never shows the delete control, so the first module cannot be deleted
				// from this row. Returning true consumes the long press.
				if (position != 0) {
					holder1.fl_del.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		holder.et_ediText
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Text is saved when focus leaves the box or the row is bound again, so
						// edits still in progress are not yet in the model.
						if (!hasFocus) {
							travelInfo.setText(holder1.et_ediText.getText()
									.toString());
						}
					}
				});
		// Long-pressing the delete control hides it again instead of deleting.
		holder.fl_del.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				holder1.fl_del.setVisibility(View.GONE);
				return true;
			}
		});
		holder.fl_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the position captured when this row was bound.
				context.delModule(position);
			}
		});
		return convertView;
	}

	/**
	 * Cached row views plus the model currently bound to them, kept in the view's tag.
	 */
	class ViewHolder {
		private FrameLayout fl_del;
		private EditText et_ediText;
		private TravelGridView myGridView;
		private TravelModelListInfo info;
	}
}
