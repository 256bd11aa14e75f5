/*
 * Builds a full-screen popup from R.layout.popup_more over a translucent dark background. It shows
 * share, save and cancel, and adds a public/private toggle and delete only when isMine is true.
 * Share, save, toggle and delete share one listener that dismisses first and then forwards the
 * clicked view, so the caller tells the items apart by view id. Cancel only dismisses.
 */
package com.melritix.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melritix.R;

/**
 * 照片详情的“更多”菜单：分享、保存到相册；自己的照片另有设为私密/公开和删除。
 * 各项的点击（按 id 区分）交给调用方的监听器，点击后菜单关闭。
 */
public class MorePopupWindow extends PopupWindow {

	private View menuView;

	/**
	 * @param isPrivate 照片当前是否私密，决定切换项的文字
	 * @param isMine 是否自己的照片，只有自己的照片显示私密切换和删除
	 */
	public MorePopupWindow(Activity context, boolean isPrivate, boolean isMine, final View.OnClickListener listener) {
		super(context);
		menuView = LayoutInflater.from(context).inflate(R.layout.popup_more, null);
		TextView shareText = (TextView) menuView.findViewById(R.id.more_share);
		TextView saveText = (TextView) menuView.findViewById(R.id.more_save);
		TextView privateText = (TextView) menuView.findViewById(R.id.more_private);
		TextView deleteText = (TextView) menuView.findViewById(R.id.more_delete);
		TextView cancelText = (TextView) menuView.findViewById(R.id.more_cancel);

		if (isMine) {
			// The toggle offers the opposite of the current state, so a private photo shows the
			// "set public" text.
			privateText.setText(isPrivate ? R.string.more_set_public : R.string.more_set_private);
			privateText.setVisibility(View.VISIBLE);
			deleteText.setVisibility(View.VISIBLE);
		} else {
			privateText.setVisibility(View.GONE);
			deleteText.setVisibility(View.GONE);
		}

		View.OnClickListener itemClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClick(v);
			}
		};
		shareText.setOnClickListener(itemClick);
		saveText.setOnClickListener(itemClick);
		privateText.setOnClickListener(itemClick);
		deleteText.setOnClickListener(itemClick);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable, so the popup takes key input such as Back while shown.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 点在菜单以外的地方时关闭
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top is read on each touch, so its current layout position is used.
				// Only a release above it dismisses, and returning true consumes every touch on
				// the backdrop.
				int top = menuView.findViewById(R.id.more_pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				return true;
			}
		});
	}
}
