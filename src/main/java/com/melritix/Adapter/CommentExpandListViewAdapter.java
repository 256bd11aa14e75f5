/*
 * Shows comments as groups of an expandable list. Each group's children are its replies plus one
 * extra separator row. Tapping a comment or a reply makes it the reply target for a shared
 * EditText: the field is cleared, the target comment id is stored in its tag, a hint with the
 * author's name is set, and the soft keyboard is forced open. Group rows show the author, an
 * avatar loaded through Universal Image Loader, the date, the text and up to five stars.
 */
package com.melritix.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.entity.CommentInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CommentExpandListViewAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<CommentInfo> commentList;
	// 图片设置
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	// 回复处理
	private EditText et_content;
	// 收起提示的ListView
	private ExpandableListView expandable;
	// listView避免重复点击
	private LinearLayout startLayout;
	/**
	 * Obtained once in the constructor and used by both click handlers to force the keyboard open.
	 */
	private InputMethodManager imm;
	
	public CommentExpandListViewAdapter(Context context, List<CommentInfo> list, EditText et_content, 
			ExpandableListView expandable, LinearLayout startLayout) {
		this.context = context;
		commentList = list; 		// 大的评论
		this.et_content = et_content; // 评论的内容
		this.expandable = expandable;
		this.startLayout = startLayout;
		
		// 图片设置
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.drawable.pic_large)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		// Shared loader singleton. The options built above cache avatars in memory and on disk,
		// decode them as RGB_565 and fall back to pic_large when loading fails.
		imageLoader = ImageLoader.getInstance();
		
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return commentList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// There is one child more than there are replies. With 2 replies there are 3 children, and
		// child 2 is the separator.
		return commentList.get(groupPosition).getReplyList().size() + 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return commentList.get(groupPosition);
	}

	/**
	 * For the separator position this returns the boxed Integer -1 instead of a CommentInfo, so
	 * callers must check the type.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// 最后一个子项是分割行，没有对应的回复
		return childPosition == commentList.get(groupPosition).getReplyList().size() ? -1 : commentList.get(
				groupPosition).getReplyList().get(childPosition);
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
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		GroupHolder groupHolder;
		if (view == null) {
			view = View.inflate(context, R.layout.comment_item, null);
			groupHolder = new GroupHolder();
			groupHolder.userName = (TextView) view.findViewById(R.id.comment_name);
			groupHolder.userDate = (TextView) view.findViewById(R.id.comment_date);
			groupHolder.userContent = (TextView) view.findViewById(R.id.comment_content);
			groupHolder.userPhoto = (ImageView) view.findViewById(R.id.comment_photo);
			groupHolder.containLayout = (RelativeLayout) view.findViewById(R.id.comment_relative);
			groupHolder.star1 = (ImageView) view.findViewById(R.id.little_star1);
			groupHolder.star2 = (ImageView) view.findViewById(R.id.little_star2);
			groupHolder.star3 = (ImageView) view.findViewById(R.id.little_star3);
			groupHolder.star4 = (ImageView) view.findViewById(R.id.little_star4);
			groupHolder.star5 = (ImageView) view.findViewById(R.id.little_star5);
			view.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) view.getTag();
		}
		
		// star更改
		final ImageView[] stars = { groupHolder.star1, groupHolder.star2, groupHolder.star3, 
				groupHolder.star4, groupHolder.star5 };
		
		// 大的listView设置处理事件
		groupHolder.containLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_content.setText("");
				// The tag records which comment the next reply targets. A tap on a reply row
				// overwrites it with that reply's id.
				et_content.setTag(commentList.get(groupPosition).getCommentId());
				et_content.setHint("回复： " + commentList.get(groupPosition).getAuthorName());
				imm.showSoftInput(et_content, 2);
				imm.toggleSoftInput(2, 1);// 强制显示键盘(SHOW_FORCED)
				
				// 处理listView避免重复点击
				if (startLayout.getVisibility() == View.VISIBLE) {
					startLayout.setVisibility(View.GONE);
				}
			}
		});
		
		// 大的listView的布局设置
		groupHolder.userName.setText(commentList.get(groupPosition).getAuthorName());
		// An empty face URL shows the default photo_lv5 image instead of loading one. This also
		// replaces the photo left on a recycled row.
		if (!commentList.get(groupPosition).getAuthorFace().equals("")) {
			imageLoader.displayImage(commentList.get(groupPosition).getAuthorFace(), groupHolder.userPhoto, options);
		} else {
			groupHolder.userPhoto.setImageResource(R.drawable.photo_lv5);
		}
		
		String time = commentList.get(groupPosition).getCommentDate();
		groupHolder.userDate.setText(time);
		groupHolder.userContent.setText(commentList.get(groupPosition).getCommentText());
		
		// Null, empty and "0" all light no stars. Any other value is parsed as an int, so "3"
		// shows star1 to star3 and hides star4 and star5.
		String starScore = commentList.get(groupPosition).getStar();
		if (starScore != null && !starScore.equals("") && !starScore.equals("0")) {
			int count = Integer.parseInt(starScore);
			lightStar(stars, count);
		} else {
			lightStar(stars, 0);
		}
		
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		ItemHolder itemHolder = null;
		if (view == null) {
			view = View.inflate(context, R.layout.comment_children_item, null);
			itemHolder = new ItemHolder();
			itemHolder.comment_child_content = (TextView) view.findViewById(R.id.comment_user_comment);
			itemHolder.view_line = (View) view.findViewById(R.id.comment_bottom_line);
			view.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) view.getTag();
		}
		
		// The last child is always the separator added by getChildrenCount, so it hides the text
		// and shows the bottom line. Other rows do the reverse, which resets views that were
		// recycled from a separator.
		if (isLastChild) {
			itemHolder.comment_child_content.setVisibility(View.GONE);
			itemHolder.view_line.setVisibility(View.VISIBLE);
		} else {
			itemHolder.comment_child_content.setVisibility(View.VISIBLE);
			itemHolder.view_line.setVisibility(View.GONE);
			
			
			final CommentInfo commentInfo = commentList.get(groupPosition).getReplyList().get(childPosition);
			// 此部分处理文本的颜色
			SpannableString sp = new SpannableString(commentInfo.getAuthorName() + ":  " + commentInfo.getCommentText());
			// 设置字体颜色;
			sp.setSpan(new ForegroundColorSpan(Color.DKGRAY), commentInfo.getAuthorName().length() + 1, sp.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// The tint starts one past the author name, at the first space after the colon. For
			// author "Ann" it covers index 4 to the end, so "Ann:" keeps the default color.
			itemHolder.comment_child_content.setText(sp);
			// 显示回复的小列表处理事件
			itemHolder.comment_child_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike a tap on a group, this does not hide startLayout.
					et_content.setText("");
					et_content.setHint("回复： " + commentInfo.getAuthorName());
					et_content.setTag(commentInfo.getCommentId());
					imm.showSoftInput(et_content, 2);
					imm.toggleSoftInput(2, 1); // 强制显示键盘(SHOW_FORCED)
				}
			});
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows cannot be selected; replies respond only through the click listener on their text
		// view.
		return false;
	}
	
	class GroupHolder {
		private TextView userName;
		private TextView userDate;
		private TextView userContent;
		private ImageView userPhoto;
		private RelativeLayout containLayout;
		// 评星
		private ImageView star1;
		private ImageView star2;
		private ImageView star3;
		private ImageView star4;
		private ImageView star5;
	}
	
	class ItemHolder {
		private TextView comment_child_content;
		// 分割行，隐藏效果
		private View view_line;
	}
	
	/**
	 * Shows the first count stars and hides the rest. A count of 0 or less hides all five, and a
	 * count of 5 or more shows all five.
	 */
	private void lightStar(ImageView[] myViews, int count) {
		for (int i = 0; i < myViews.length; i++) {
			if (i < count) {
				myViews[i].setVisibility(View.VISIBLE);
			} else {
				myViews[i].setVisibility(View.GONE);
			}
		}
	}
	
}
