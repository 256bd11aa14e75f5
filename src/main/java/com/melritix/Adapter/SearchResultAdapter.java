/*
 * Backs an expandable list of search results. Each SearchGroup is a header, and its children are
 * looked up in a shared map by the group's name. Children are drawn by runtime type: ScenicSpot
 * shows name and city, CitySummary shows name and province, and anything else shows its string
 * form. Both collections belong to the caller and are read on every call, so edits show after
 * notifyDataSetChanged.
 */
package com.melritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.model.SearchGroup;
import com.sdk.api.client.core.bean.area.scenic.ScenicSpot;
import com.sdk.api.client.core.bean.city.summary.CitySummary;

import java.util.List;
import java.util.Map;

/**
 * 分组的搜索结果：组为“景点”“目的地”“国家”，子项按组名从 childrenByGroup 取
 * （景区 ScenicSpot、城市 CitySummary、国家名 String）
 */
public class SearchResultAdapter extends BaseExpandableListAdapter {

	private List<SearchGroup> groups;
	/**
	 * Keyed by group name, so two groups with the same name share one child list, and a group with
	 * no key has no children.
	 */
	private Map<String, List<Object>> childrenByGroup;
	private LayoutInflater inflater;

	/**
	 * @param groups 调用方的分组列表
	 * @param childrenByGroup 调用方的子项表，键为组名；两者改动后 notifyDataSetChanged 即可
	 */
	public SearchResultAdapter(Context context, List<SearchGroup> groups, Map<String, List<Object>> childrenByGroup) {
		this.groups = groups;
		this.childrenByGroup = childrenByGroup;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns null when the map has no entry for the group's name; only getChildrenCount checks
	 * for that.
	 */
	private List<Object> children(int groupPosition) {
		return childrenByGroup.get(groups.get(groupPosition).getGroupName());
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Object> children = children(groupPosition);
		// A missing key counts as zero children, so the group still shows and simply cannot
		// expand.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The list view only asks for positions below getChildrenCount, so this is never reached
		// for a group whose list is null.
		return children(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, which is why hasStableIds returns false: an id moves with the data.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_group, parent, false);
		}
		SearchGroup group = groups.get(groupPosition);
		((TextView) convertView.findViewById(R.id.search_group_name)).setText(group.getGroupName());
		((TextView) convertView.findViewById(R.id.search_group_count)).setText(String.valueOf(group.getChildCount()));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_child, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.search_child_name);
		TextView sub = (TextView) convertView.findViewById(R.id.search_child_sub);
		Object child = getChild(groupPosition, childPosition);
		// Checked by type, because one group's list may hold spots, cities or plain strings.
		if (child instanceof ScenicSpot) {
			name.setText(((ScenicSpot) child).getSname());
			sub.setText(((ScenicSpot) child).getCityName());
		} else if (child instanceof CitySummary) {
			name.setText(((CitySummary) child).getName());
			sub.setText(((CitySummary) child).getProvinceName());
		} else {
			name.setText(String.valueOf(child));
			// Cleared explicitly so a recycled row does not keep the subtitle of a spot or city it
			// showed before.
			sub.setText("");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
