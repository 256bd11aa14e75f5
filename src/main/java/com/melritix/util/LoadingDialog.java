/*
 * Shows a loading dialog and keeps it in one static field. Each show first dismisses the previous
 * dialog, so at most one is tracked at any time. Two callback interfaces are wrapped into
 * DialogInterface.OnCancelListener by their show overloads, and every dismiss variant calls the
 * same dismiss(). Callbacks fire only when the user cancels; closing the dialog through dismiss
 * does not call the cancel listener.
 */
package com.melritix.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.melritix.R;

/**
 * 网络加载中的对话框（同一时间只显示一个）
 */
public class LoadingDialog {

    /**
     * 对话框被取消（返回键或点外部）时的回调
     */
    public interface CancelCallBack {
        void onCancel();
    }

    /**
     * 对话框被取消（返回键或点外部）时的回调
     */
    public interface DialogCancelListener {
        void cancelDialog();
    }

    /**
     * Holds the dialog, and through it the context it was created with, until dismiss or the next
     * show clears it.
     */
    private static Dialog dialog;

    /**
     * @param cancelable             返回键能否取消
     * @param canceledOnTouchOutside 点对话框外部能否取消
     * @param listener               取消时的回调，可为null
     */
    public static void show(Context context, boolean cancelable, boolean canceledOnTouchOutside,
            DialogInterface.OnCancelListener listener) {
        // Closes any dialog still showing first, so it is not left on screen with no reference to
        // it.
        dismiss();
        // The context should be an Activity; a Dialog cannot add its window through an application
        // context.
        Dialog loading = new Dialog(context);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading.setContentView(R.layout.util_loading_dialog);
        loading.setCancelable(cancelable);
        loading.setCanceledOnTouchOutside(canceledOnTouchOutside);
        loading.setOnCancelListener(listener);
        // The reference is stored before show, so a dismiss triggered while the dialog is
        // appearing already finds it.
        dialog = loading;
        loading.show();
    }

    public static void show(Context context, boolean cancelable, boolean canceledOnTouchOutside,
            final CancelCallBack callBack) {
        // A null callback becomes a null listener, so a cancel simply closes the dialog.
        show(context, cancelable, canceledOnTouchOutside, callBack == null ? null
                : new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        callBack.onCancel();
                    }
                });
    }

    public static void show(Context context, boolean cancelable, boolean canceledOnTouchOutside,
            final DialogCancelListener listener) {
        // A literal null as the last argument matches three overloads, so a caller must cast it to
        // pick one.
        show(context, cancelable, canceledOnTouchOutside, listener == null ? null
                : new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.cancelDialog();
                    }
                });
    }

    /**
     * 关闭对话框
     */
    public static void dismiss() {
        if (dialog != null) {
            Dialog old = dialog;
            // The field is cleared before closing, so a failing or repeated dismiss never leaves a
            // stale reference behind.
            dialog = null;
            if (old.isShowing()) {
                try {
                    old.dismiss();
                } catch (IllegalArgumentException e) {
                    // 所属的页面已经关闭
                }
            }
        }
    }

    /**
     * 关闭对话框
     */
    public static void dismiss(Context context) {
        // Closes the tracked dialog whatever context is passed.
        dismiss();
    }

    /**
     * 关闭对话框（同dismiss）
     */
    public static void dissmis() {
        dismiss();
    }

    /**
     * 关闭对话框（同dismiss）
     */
    public static void hide() {
        dismiss();
    }
}
