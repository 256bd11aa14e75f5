/*
 * Feeds the guide popup's two-level list. Each OneGuideEntity is a group labelled with its scenic
 * spot name, and its getBoxInfos_guide list supplies children shown by name. Expanding and
 * collapsing happen when the group's imageRelativeLayout is tapped: the listener calls expand or
 * collapse on the activity's expandList and records the new state in the entity's select flag. The
 * arrow drawable follows isExpanded at bind time, and the arrow is hidden when a group's child
 * list is empty.
 */
package com.melritix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melritix.Activity.PrimaryActivity;
import com.melritix.R;
import com.melritix.entity.GuideInfo;
import com.melritix.entity.OneGuideEntity;

import java.util.List;

/** @category 导览PopupWindow适配器  */
public class PrimaryPopupwindow_Adapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater = null;
    private PrimaryActivity context;
    private List<OneGuideEntity> oneList;

    public PrimaryPopupwindow_Adapter(PrimaryActivity context, List<OneGuideEntity> oneList) {
        this.oneList = oneList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return oneList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child list counts as zero children, so such a group shows no rows.
        return oneList.get(groupPosition).getBoxInfos_guide() == null ? 0 : oneList.get(groupPosition).getBoxInfos_guide().size();
    }

    @Override
    public OneGuideEntity getGroup(int groupPosition) {
        return oneList.get(groupPosition);
    }

    @Override
    public GuideInfo getChild(int groupPosition, int childPosition) {
        // Reads the list without a null check. The list view asks only for positions below
        // getChildrenCount, which is 0 for a null list.
        return oneList.get(groupPosition).getBoxInfos_guide().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh holder is built on every bind but kept only when a new view is inflated.
        // Otherwise the recycled view's tagged holder replaces it.
        GroupViewHolder groupHolder = new GroupViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_primary_popupwindow, null);
            groupHolder.groupName = (TextView) convertView.findViewById(R.id.scenic_text);
            groupHolder.arrowsImage = (ImageView) convertView.findViewById(R.id.arrowsImage);
            groupHolder.imageRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.imageRelativeLayout);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        // 监听父条目的点击
        groupHolder.imageRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oneList.get(groupPosition).isSelect()) {
                    context.expandList.collapseGroup(groupPosition);
                    oneList.get(groupPosition).setSelect(false);
                } else {
                    context.expandList.expandGroup(groupPosition);
                    oneList.get(groupPosition).setSelect(true);
                }
            }
        });
        List<GuideInfo> twoList = oneList.get(groupPosition).getBoxInfos_guide();
        // A null list skips this block and leaves the arrow's visibility as it was.
        if (twoList != null) {
            // 2级的list为null 以及长度为0 按钮是无效果的
            if (twoList.size() == 0)
                groupHolder.arrowsImage.setVisibility(View.GONE);//箭头掉
            else
                groupHolder.arrowsImage.setVisibility(View.VISIBLE);
        }

        groupHolder.groupName.setText(oneList.get(groupPosition).getScenicSpotsName());
        // The arrow points up for an expanded group and down for a collapsed one.
        if (isExpanded)
            groupHolder.arrowsImage.setBackgroundResource(R.drawable.arrow_up);
        else
            groupHolder.arrowsImage.setBackgroundResource(R.drawable.arrow_down);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GuideInfo entity = getChild(groupPosition, childPosition);
        ChildViewHolder viewHolder;
        if (convertView != null)
            viewHolder = (ChildViewHolder) convertView.getTag();
        else {
            viewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.two_status_item, null);
            viewHolder.childName = (TextView) convertView.findViewById(R.id.two_status_name);
        }
        viewHolder.childName.setText(entity.getName());
        // The tag is set on every bind, including binds of recycled views, which already carry the
        // same holder.
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;//是否支持响应child的点击事件
    }

    private class GroupViewHolder {
        private TextView groupName;
        private ImageView arrowsImage;
        private RelativeLayout imageRelativeLayout;
    }

    private class ChildViewHolder {
        private TextView childName;
    }
}
