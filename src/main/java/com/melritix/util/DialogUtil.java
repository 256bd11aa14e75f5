/*
 * Builds and shows a title-less two-button dialog from the util_common_dialog layout. The dialog
 * is returned so callers can also dismiss it themselves.
 */
package com.melritix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melritix.R;

/**
 * 通用的两个按钮的提示对话框
 */
public class DialogUtil {

    /**
     * 显示对话框，点任一按钮都会关闭对话框，再调用该按钮的回调
     *
     * @param leftText      左按钮文字，null时为"取消"
     * @param rightText     右按钮文字，null时为"确定"
     * @param leftListener  左按钮回调，可为null
     * @param rightListener 右按钮回调，可为null
     */
    public static Dialog showDialog(Context context, String title, String message,
            String leftText, String rightText,
            final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.util_common_dialog);

        // The layout must contain all four ids. A missing one yields null, and the setText calls
        // below would throw NullPointerException.
        TextView titleText = (TextView) dialog.findViewById(R.id.util_dialog_title);
        TextView messageText = (TextView) dialog.findViewById(R.id.util_dialog_message);
        TextView leftButton = (TextView) dialog.findViewById(R.id.util_dialog_left);
        TextView rightButton = (TextView) dialog.findViewById(R.id.util_dialog_right);

        // A null title or message simply shows empty text.
        titleText.setText(title);
        messageText.setText(message);
        leftButton.setText(leftText != null ? leftText : "取消");
        rightButton.setText(rightText != null ? rightText : "确定");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs after dismiss and receives the button view, not the dialog.
                dialog.dismiss();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
            }
        });
        // Shown before returning. The context has to be an activity that can host a window, or
        // show fails.
        dialog.show();
        return dialog;
    }
}
