/*
 * Shows the downloads and, in edit mode, tracks the checked ones in a separate selection list.
 * Every change to the selection goes through notifySelection, which reports to the activity passed
 * to setEditor, and then the rows are refreshed.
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
import com.melritix.activity.MyDownLoadActivity;
import com.melritix.model.MyDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载（景区音频包）列表。编辑状态下每行前有选择框，点击切换选中；
 * 选中情况变化时通知页面：全部选中 allSelect()，否则 cancelSelect()；有选中项时 initDelete(true)。
 */
public class MyDownloadAdapter extends BaseAdapter {

	/** 普通状态 */
	public static final int MODE_NORMAL = 0;
	/** 编辑状态 */
	public static final int MODE_EDIT = 1;

	private List<MyDownload> list;
	/**
	 * Holds references to items of list. Membership is tested with equals, and items are added in
	 * tap order.
	 */
	private List<MyDownload> selectList = new ArrayList<MyDownload>();
	private LayoutInflater inflater;
	private int mode = MODE_NORMAL;
	private MyDownLoadActivity activity;

	public MyDownloadAdapter(Context context, List<MyDownload> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 全选或全不选
	 */
	public void setAllSelected(boolean allSelected) {
		selectList.clear();
		if (allSelected) {
			// The selection is a copy of the items in list at this moment, so items added to list
			// later are not selected.
			selectList.addAll(list);
		}
		notifySelection();
		notifyDataSetChanged();
	}

	/**
	 * 选中的项，按列表顺序
	 */
	public List<MyDownload> getSelectList() {
		// Filters list by the selection, so the result follows list order: list [A, B, C] with
		// selection [C, A] gives [A, C]. The returned list is new, and changing it does not affect
		// the selection.
		List<MyDownload> result = new ArrayList<MyDownload>();
		for (MyDownload download : list) {
			if (selectList.contains(download)) {
				result.add(download);
			}
		}
		return result;
	}

	/**
	 * 切换状态：MODE_EDIT 显示选择框，MODE_NORMAL 隐藏选择框并清空选择
	 */
	public void setEditor(int mode, MyDownLoadActivity activity) {
		this.mode = mode;
		this.activity = activity;
		if (mode != MODE_EDIT) {
			// Leaving edit mode drops the selection, so entering edit mode again starts with
			// nothing checked.
			selectList.clear();
		}
		notifySelection();
		notifyDataSetChanged();
	}

	private void notifySelection() {
		// Until setEditor supplies an activity, selection changes still update the rows but report
		// nothing.
		if (activity == null) {
			return;
		}
		// An empty list never counts as fully selected, so it reports cancelSelect rather than
		// allSelect.
		if (list.size() > 0 && selectList.size() == list.size()) {
			activity.allSelect();
		} else {
			activity.cancelSelect();
		}
		activity.initDelete(selectList.size() > 0);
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_download, parent, false);
		}
		// There is no holder here, so each bind looks the views up again.
		ImageView check = (ImageView) convertView.findViewById(R.id.download_item_check);
		final MyDownload download = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.download_item_name);
		name.setText(download.getAreaName());
		if (mode == MODE_EDIT) {
			check.setVisibility(View.VISIBLE);
			check.setImageResource(selectList.contains(download) ? R.drawable.icon_right : R.drawable.icon_unelect);
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectList.contains(download)) {
						selectList.remove(download);
					} else {
						selectList.add(download);
					}
					notifySelection();
					notifyDataSetChanged();
				}
			});
		} else {
			check.setVisibility(View.GONE);
			// Clearing the listener stops a recycled row from toggling the selection outside edit
			// mode.
			check.setOnClickListener(null);
		}
		return convertView;
	}
}
