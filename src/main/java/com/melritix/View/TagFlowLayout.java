/*
 * Lays out child views in rows from left to right, starting a new row when the next child, margins
 * included, would pass the right padding. setAdapter replaces all children with one view per
 * adapter item. It also attaches a click listener that reports the view and its index. onMeasure
 * and onLayout apply the same wrap rule to visible children, so the rows that are measured are the
 * rows that are placed. The layout param overrides give every child MarginLayoutParams, which both
 * passes cast to.
 */
package com.melritix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式标签布局：标签从左到右排列，一行放不下时换到下一行
 */
public class TagFlowLayout extends ViewGroup {

	/** 点击标签：view 为 TagAdapter.getView 返回的视图 */
	public interface OnTagClickListener {
		boolean onTagClick(View view, int position);
	}

	private OnTagClickListener onTagClickListener;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.onTagClickListener = onTagClickListener;
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(TagAdapter adapter) {
		// Children are rebuilt rather than reused, so calling setAdapter again drops the earlier
		// tag views. A listener set later still applies, because each click reads the field when
		// it happens.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tagView = adapter.getView(i, adapter.getItem(i));
			tagView.setOnClickListener(new TagClickListener(i));
			addView(tagView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxLineWidth = widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			// With an UNSPECIFIED width everything stays on one row. A child wider than the row
			// still gets a row to itself, because wrapping requires lineWidth above zero. Example:
			// max 300 and widths 120, 120, 100 give rows of 240 and 100, so usedWidth is 240.
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// 放不下且本行已有标签时换行
			if (widthMode != MeasureSpec.UNSPECIFIED && lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				usedHeight += lineHeight;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		usedWidth = Math.max(usedWidth, lineWidth);
		usedHeight += lineHeight;

		// An EXACTLY width keeps the given size. Otherwise the widest row plus padding is resolved
		// against the spec. Height is the sum of the row heights plus padding.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same wrap rule as onMeasure, starting from the left padding so the limits match.
			// After an UNSPECIFIED measure, rows can still wrap here if the final width is
			// smaller.
			if (left > getPaddingLeft() && left + childWidth > maxRight) {
				left = getPaddingLeft();
				top += lineHeight;
				lineHeight = 0;
			}
			int childLeft = left + lp.leftMargin;
			int childTop = top + lp.topMargin;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			left += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	private class TagClickListener implements OnClickListener {
		private final int position;

		TagClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The stored position is the adapter index. The listener's boolean result is ignored.
			if (onTagClickListener != null) {
				onTagClickListener.onTagClick(v, position);
			}
		}
	}
}
