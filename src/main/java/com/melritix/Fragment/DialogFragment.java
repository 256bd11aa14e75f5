/*
 * Shows a confirmation dialog whose message and two button labels come from the fragment's
 * arguments under the keys content, leftBt and rightBt. onCreateView inflates the layout into
 * rootView, and onActivityCreated later looks up the text views in it, so inflation must happen
 * first. Each button's listener calls the DialogClickCallback registered through
 * setDialogFragmentClickImpl, if there is one, and then dismisses the dialog.
 */
package com.melritix.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.dialog.BaseFragmentDialog;

public class DialogFragment extends BaseFragmentDialog {

	private View rootView;

	private TextView titleView;
	private TextView contentView;
	private TextView confirmButton;
	private TextView cancelButton;

	public interface DialogClickCallback {
		void doPositiveClick();

		void doNegativeClick();
	}

	/**
	 * Package-private so the static listener classes can read it; while it is null, a click only
	 * dismisses the dialog.
	 */
	DialogClickCallback clickCallback;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.dialog_item, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		String content = args.getString("content");
		String leftBt = args.getString("leftBt");
		String rightBt = args.getString("rightBt");

		titleView = (TextView) rootView.findViewById(R.id.dialog_title);
		contentView = (TextView) rootView.findViewById(R.id.dialog_content);
		confirmButton = (TextView) rootView.findViewById(R.id.dialog_confrim);
		cancelButton = (TextView) rootView.findViewById(R.id.dialog_cancel);

		// The title view is always hidden, so only the message and the two buttons show.
		titleView.setVisibility(View.GONE);

		// A missing argument leaves whatever text the layout already holds.
		if (null != content) {
			contentView.setText(content);
		}
		// rightBt labels the confirm button and leftBt the cancel button.
		if(rightBt!=null){
			confirmButton.setText(rightBt);
		}

		if (null != leftBt) {
			cancelButton.setText(leftBt);
		}

		// Each listener holds this fragment, so it reads clickCallback at click time and sees a
		// callback set after this point.
		confirmButton.setOnClickListener(new PositiveClickListener(this));

		cancelButton.setOnClickListener(new NegativeClickListener(this));

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		com.lidroid.xutils.util.LogUtils.e("onDismiss");
		super.onDismiss(dialog);
	}

	public void setDialogFragmentClickImpl(DialogClickCallback clickCallback) {
		this.clickCallback = clickCallback;
	}

	/**
	 * 确定按钮：回调 doPositiveClick 后关闭对话框
	 */
	static class PositiveClickListener implements View.OnClickListener {

		private final DialogFragment dialog;

		PositiveClickListener(DialogFragment dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			if (dialog.clickCallback != null) {
				dialog.clickCallback.doPositiveClick();
			}
			// Dismiss runs after the callback returns, for both buttons alike.
			dialog.dismiss();
		}
	}

	/**
	 * 取消按钮：回调 doNegativeClick 后关闭对话框
	 */
	static class NegativeClickListener implements View.OnClickListener {

		private final DialogFragment dialog;

		NegativeClickListener(DialogFragment dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			if (dialog.clickCallback != null) {
				dialog.clickCallback.doNegativeClick();
			}
			dialog.dismiss();
		}
	}
}
