/*
 * Singleton that shows the newest push message as a tappable strip across the top of an activity
 * window. getInstance records the latest context. setShowNotice gates display and removes any
 * strip when turned off. showPushMessage replaces the current strip with a new one. deskView and
 * deskWindowManager are set together and cleared together, so at most one strip exists at a time.
 */
package com.melritix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sdk.api.client.core.bean.message.PushMessage;

import java.util.List;

/**
 * 推送消息的悬浮窗（单例）：在当前页面顶部显示最新一条推送消息，点击即关闭
 */
public class DeskManager {

    /**
     * 悬浮窗显示后回调其窗口参数
     */
    public interface MessageListener {
        void onMessageListener(WindowManager.LayoutParams wmParams);
    }

    private static DeskManager instance;

    /**
     * 最近一次getInstance传入的页面
     */
    private Context context;
    private MessageListener messageListener;
    /**
     * 当前页面是否允许显示悬浮窗（页面onResume时打开，onPause时关闭）
     */
    private boolean showNotice = false;

    private View deskView;
    private WindowManager deskWindowManager;

    private DeskManager() {
    }

    public static synchronized DeskManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeskManager();
        }
        // Overwritten on every call, so the strip goes over whichever page called getInstance
        // last.
        instance.context = context;
        return instance;
    }

    public void setOnMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    /**
     * 设置是否显示悬浮窗，关闭时同时移除正在显示的悬浮窗
     */
    public void setShowNotice(boolean show) {
        this.showNotice = show;
        if (!show) {
            closeDesk();
        }
    }

    /**
     * 移除悬浮窗
     */
    public void closeDesk() {
        if (deskView != null) {
            try {
                // Uses the window manager the view was added to, because the stored context may
                // since point to another page.
                deskWindowManager.removeView(deskView);
            } catch (IllegalArgumentException e) {
                // 所属页面的窗口已经不在
            }
            deskView = null;
            deskWindowManager = null;
        }
    }

    /**
     * 在当前页面上显示最新一条推送消息
     */
    public void showPushMessage(List<PushMessage> messages) {
        // Non-Activity contexts show nothing, because the strip is added through an activity's
        // window manager.
        if (!showNotice || messages == null || messages.isEmpty() || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        closeDesk();

        TextView view = new TextView(activity);
        // The last list element is treated as the newest message.
        view.setText(messages.get(messages.size() - 1).getContent());
        view.setTextColor(0xffffffff);
        view.setBackgroundColor(0xcc333333);
        int padding = DisplayUtil.dip2px(activity, 12);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDesk();
            }
        });

        // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets touches outside the strip reach the
        // page beneath. A tap on the strip itself closes it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;

        WindowManager wm = activity.getWindowManager();
        wm.addView(view, params);
        deskView = view;
        deskWindowManager = wm;
        if (messageListener != null) {
            messageListener.onMessageListener(params);
        }
    }
}
