/*
 * Fills a label from a LableUtils configuration object. setLableUtils stores it, sizes and backs
 * the outer container, then sizes and fills the text view; setTextContentData later stores new
 * text in the same object and redraws it. Both paths branch on isHorizontal(), writing to the
 * TextView pair when it is true and to the VerticalTextView pair otherwise. Every public method
 * reads lableUtils, so setLableUtils must run first.
 */
package com.melritix.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.util.LableUtils;

/**
 * Composite label that shows either a horizontal TextView or a VerticalTextView, chosen by
 * LableUtils.isHorizontal(); both constructors inflate the layout, the one-argument
 * constructor by delegating to the attrs constructor.
 */
public class LableEditext extends RelativeLayout {

	private RelativeLayout horizontalBg;// 如果布局是横向 最外层父类
	private TextView horizontalLabel; // 如果布局是横向 文本框

	private RelativeLayout verticalBg; // 如果布局是竖向 最外层父类
	private VerticalTextView verticalLabel;// 如果是竖向文本框
	private LableUtils lableUtils;

	public LableEditext(Context context) {
		this(context, null);
	}

	public LableEditext(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The inflated children are attached to this view, so the findViewById lookups below
		// resolve inside the view_lable layout.
		View.inflate(getContext(), R.layout.view_lable, this);
		horizontalBg = (RelativeLayout) findViewById(R.id.rl_lable_horizontal_bg);
		horizontalLabel = (TextView) findViewById(R.id.tv_horizontal_lable);

		verticalBg = (RelativeLayout) findViewById(R.id.rl_lable_vertal_bg);
		verticalLabel = (VerticalTextView) findViewById(R.id.tv_vertal_lable);

	}

	public void setLableUtils(LableUtils lableUtils) {
		this.lableUtils = lableUtils;
		setParentParam();
		setTextViewParam();
	}

	public void setTextContentData(String content) {
		//保存lable的数据
		lableUtils.setContent(content);
		if (lableUtils.isHorizontal()) {
			if (!TextUtils.isEmpty(content)) {
				// TextView.setText runs this length filter too, so horizontal text longer than
				// getMaxLength() is cut: with a max of 5, "abcdefg" shows as "abcde".
				horizontalLabel.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						lableUtils.getMaxLength()) });
				horizontalLabel.setText(content);
			} else {
				horizontalLabel.setText("");
			}

		} else {
			if (!TextUtils.isEmpty(content)) {
				int maxLength = lableUtils.getMaxLength();
				// Vertical text longer than the limit is skipped rather than cut, so the view
				// keeps what it showed before: with a max of 5, "abcdefg" leaves the old text in
				// place.
				if (content.length() <= maxLength) {
					verticalLabel.setMaxLine(lableUtils.getTextSize(), lableUtils.getTextRow());
					verticalLabel.setStringDatas(content);
				}
			} else {
				verticalLabel.setStringDatas("");

			}
		}
	}

	public void setParentParam() {
		// When LableUtils supplies parent params, they are used as given, the matching container
		// is made visible and the other is hidden. Otherwise params are built from its getP*
		// values, and container visibility is not touched.
		LayoutParams lablep = lableUtils.getParentParams();
		//如果布局有相对布局参数创建，使用相对布局，如果没有，则自行创建
		if (lablep != null) {
			if (lableUtils.isHorizontal()) {
				horizontalBg.setVisibility(VISIBLE);
				verticalBg.setVisibility(GONE);
				horizontalBg.setLayoutParams(lablep);
				horizontalBg.setBackgroundDrawable(lableUtils.getImageDrawable());
			} else {
				horizontalBg.setVisibility(GONE);
				verticalBg.setVisibility(VISIBLE);
				verticalBg.setLayoutParams(lablep);
				verticalBg.setBackgroundDrawable(lableUtils.getImageDrawable());
			}
		} else {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.leftMargin = lableUtils.getPleft();
			lp.rightMargin = lableUtils.getPright();
			lp.topMargin = lableUtils.getPtop();
			lp.bottomMargin = lableUtils.getPbottom();
			// Width and height overwrite the WRAP_CONTENT passed to the constructor, so
			// getPwidth() and getPheight() decide the container's size.
			lp.width = lableUtils.getPwidth();
			lp.height = lableUtils.getPheight();
			if (lableUtils.isHorizontal()) {
				horizontalBg.setLayoutParams(lp);
				horizontalBg.setBackgroundDrawable(lableUtils.getImageDrawable());
			} else {
				verticalBg.setLayoutParams(lp);
				verticalBg.setBackgroundDrawable(lableUtils.getImageDrawable());
			}
		}
	}

	public void setTextViewParam() {
		// Follows the same pattern as setParentParam, but for the inner text view. The horizontal
		// path sets no length filter itself; a filter installed by an earlier setTextContentData
		// call stays on the view.
		LayoutParams lablep = lableUtils.getTextParams();
		String content = lableUtils.getContent();
		if (lablep != null) {
			if (lableUtils.isHorizontal()) {
				horizontalLabel.setLayoutParams(lablep);
				if (!TextUtils.isEmpty(content)) {
					horizontalLabel.setText(content);
				} else {
					horizontalLabel.setText("");
				}

			} else {
				verticalLabel.setLayoutParams(lablep);
				if (!TextUtils.isEmpty(content)) {
					int maxLength = lableUtils.getMaxLength();
					if (content.length() <= maxLength) {
						verticalLabel.setMaxLine(lableUtils.getTextSize(), lableUtils.getTextRow());
						verticalLabel.setStringDatas(content);
					}
				} else {
					verticalLabel.setStringDatas("");
				}
			}
		} else {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// These getters are called on lableUtils, not on this View, so they return the
			// configured margins and size rather than this layout's own position.
			lp.leftMargin = lableUtils.getLeft();
			lp.rightMargin = lableUtils.getRight();
			lp.topMargin = lableUtils.getPtop();
			lp.bottomMargin = lableUtils.getBottom();
			lp.width = lableUtils.getWidth();
			lp.height = lableUtils.getHeight();
			if (lableUtils.isHorizontal()) {
				horizontalLabel.setLayoutParams(lp);
				if (!TextUtils.isEmpty(content)) {
					horizontalLabel.setText(content);
				} else {
					horizontalLabel.setText("");
				}
			} else {
				verticalLabel.setLayoutParams(lp);
				if (!TextUtils.isEmpty(content)) {
					int maxLength = lableUtils.getMaxLength();
					if (content.length() <= maxLength) {
						verticalLabel.setMaxLine(lableUtils.getTextSize(), lableUtils.getTextRow());
						verticalLabel.setStringDatas(content);
					}
				} else {
					verticalLabel.setStringDatas("");
				}
			}
		}
	}
}
