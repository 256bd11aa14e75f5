/*
 * Extends WebView to report each scroll change to one listener as having reached the bottom, being
 * at the top, or scrolling between them.
 */
package com.melritix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 扩展的Webview，实现上下滑动监听
 */
public class ScrollWebView extends WebView {

    public ScrollListener scrollListener;

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 如果有滑动监听事件
        if (scrollListener == null) {
            return;
        }
        // 如果已经滑到最底部
        if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) <= 1) {
            scrollListener.onPageEnd(l, t, oldl, oldt);
        } else if (getScrollY() == 0) { // 如果在最顶部
        	scrollListener.onPageTop(l, t, oldl, oldt);
        } else { // 其它
        	scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
    /**
     * 滑动监听
     */
    public void setOnScrollChangeListener(ScrollListener scrollListener) {
        // Replaces any earlier listener; null stops the callbacks.
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

}
