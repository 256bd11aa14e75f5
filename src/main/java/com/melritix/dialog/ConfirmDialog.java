/*
 * The one-argument constructor wires the four text views from dialog_item and hides all but the
 * content. The seven-argument constructor chains to it and then applies all four setters. Which
 * parts end up visible therefore depends only on the setters called after construction.
 */
package com.melritix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melritix.R;

/**
 * 确认对话框：标题（为空时不显示）、内容、左右两个按钮。
 * 按钮在设置文字后才显示；点击按钮先关闭对话框，再调用该按钮的监听（可为null）。
 */
public class ConfirmDialog extends Dialog {

	private TextView titleView;
	private TextView contentView;
	private TextView leftButton;
	private TextView rightButton;

	public ConfirmDialog(Context context) {
		super(context);
		// requestWindowFeature has to come before setContentView; the platform rejects it once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_item);
		titleView = (TextView) findViewById(R.id.dialog_title);
		contentView = (TextView) findViewById(R.id.dialog_content);
		leftButton = (TextView) findViewById(R.id.dialog_cancel);
		rightButton = (TextView) findViewById(R.id.dialog_confrim);
		// Hidden by default, so a dialog given only content shows no empty title or buttons.
		titleView.setVisibility(View.GONE);
		leftButton.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
	}

	public ConfirmDialog(Context context, String title, String content, String leftText, String rightText,
			OnDialogClickListener leftListener, OnDialogClickListener rightListener) {
		// Chaining runs the default hiding first, so the setters below decide final visibility;
		// both button setters make their button visible even when the text is null.
		this(context);
		setTitle(title);
		setContent(content);
		setLeftButton(leftText, leftListener);
		setRightButton(rightText, rightListener);
	}

	/**
	 * 设置标题，为空时隐藏标题
	 */
	public void setTitle(String title) {
		titleView.setText(title);
		// TextUtils.isEmpty treats null and "" alike, so either one hides the title.
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	/**
	 * 设置内容
	 */
	public void setContent(String content) {
		contentView.setText(content);
	}

	/**
	 * 设置左边按钮
	 */
	public void setLeftButton(String text, OnDialogClickListener listener) {
		setButton(leftButton, text, listener);
	}

	/**
	 * 设置右边按钮
	 */
	public void setRightButton(String text, OnDialogClickListener listener) {
		setButton(rightButton, text, listener);
	}

	private void setButton(TextView button, String text, OnDialogClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		// Each call replaces the button's previous click listener, so calling a setter twice keeps
		// only the latest listener.
		button.setOnClickListener(new ButtonClickListener(this, listener));
	}

	/**
	 * 按钮点击：关闭对话框后交给调用者的监听
	 */
	static class ButtonClickListener implements View.OnClickListener {

		private final ConfirmDialog dialog;
		private final OnDialogClickListener listener;

		ButtonClickListener(ConfirmDialog dialog, OnDialogClickListener listener) {
			this.dialog = dialog;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			if (listener != null) {
				listener.onClick(v);
			}
		}
	}
}
