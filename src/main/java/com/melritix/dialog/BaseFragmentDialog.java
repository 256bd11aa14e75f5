/*
 * Subclasses inherit a no-title style applied in onCreate, plus a helper that shows any given
 * dialog on an activity, tagged with that dialog's simple class name.
 */
package com.melritix.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * DialogFragment的基类：无标题栏，由子类提供布局
 */
public class BaseFragmentDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	/**
	 * 在指定的Activity上显示对话框
	 */
	public void showFragmentDialog(FragmentActivity activity, BaseFragmentDialog dialog) {
		dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
	}
}
