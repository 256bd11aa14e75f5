/*
 * Single-method callback; the View passed in is the button that was clicked.
 */
package com.melritix.dialog;

import android.view.View;

/**
 * ConfirmDialog 左右按钮的点击回调
 */
public interface OnDialogClickListener {

	void onClick(View v);
}
