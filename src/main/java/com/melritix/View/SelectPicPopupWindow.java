/*
 * Builds a full-screen popup over a dimmed backdrop from an inflated layout with three buttons.
 * The take-photo and pick-photo buttons share the caller's listener, which tells them apart by
 * view id; cancel only dismisses. The window is focusable, so it receives key input such as back.
 */
package com.melritix.View;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.melritix.R;

/**
 * 设置头像时从底部弹出的选择框：拍照、从相册选择、取消。
 * 拍照和从相册选择的点击交给调用方的监听器（按 id 区分），取消只关闭弹框。
 */
public class SelectPicPopupWindow extends PopupWindow {

	private View menuView;

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		menuView = inflater.inflate(R.layout.alert_dialog, null);
		Button takePhotoButton = (Button) menuView.findViewById(R.id.information_take_photo);
		Button pickPhotoButton = (Button) menuView.findViewById(R.id.information_pick_photo);
		Button cancelButton = (Button) menuView.findViewById(R.id.information_cancel);
		takePhotoButton.setOnClickListener(itemsOnClick);
		pickPhotoButton.setOnClickListener(itemsOnClick);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// 半透明背景
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 点在选择框以外的地方时关闭
		menuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// This handler sees touches that miss the buttons. A release above the top edge of
				// pop_layout closes the window, and returning true consumes every touch on the
				// backdrop.
				int top = menuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				return true;
			}
		});
	}
}
