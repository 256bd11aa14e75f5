/*
 * Feeds an expandable list from two parallel lists owned by the caller: the group titles and, at
 * the same index, that group's places. Groups are counted from groupTitles and children are read
 * from childPois, so childPois needs at least as many entries as groupTitles. Rows show only title
 * text, and views are reused but looked up on every bind.
 */
package com.melritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.melritix.R;

import java.util.List;

/**
 * 分组的地点：组标题（如“最近使用”“附近地点”）和每组的地点名称
 */
public class PoiGroupAdapter extends BaseExpandableListAdapter {

	private List<String> groupTitles;
	private List<List<PoiItem>> childPois;
	private LayoutInflater inflater;

	/**
	 * @param groupTitles 调用方的组标题
	 * @param childPois 调用方的各组地点，与 groupTitles 一一对应；两者改动后 notifyDataSetChanged 即可
	 */
	public PoiGroupAdapter(List<String> groupTitles, List<List<PoiItem>> childPois, Context context) {
		this.groupTitles = groupTitles;
		this.childPois = childPois;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<PoiItem> pois = childPois.get(groupPosition);
		// A null place list is shown as an empty group; an index beyond childPois still throws.
		return pois == null ? 0 : pois.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// There is no null check here because the list asks only for children below
		// getChildrenCount, which is 0 for a null group.
		return childPois.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions that shift when the lists change, so stable ids are not claimed.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mylocation_group_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.mylocation_group_tv)).setText(groupTitles.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mylocation_child_item, parent, false);
		}
		PoiItem poi = childPois.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.mylocation_child_tv)).setText(poi.getTitle());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every place row can be clicked.
		return true;
	}
}
