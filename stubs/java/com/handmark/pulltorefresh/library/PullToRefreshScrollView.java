/*
 * Stand-in for the PullToRefresh library's PullToRefreshScrollView (com.handmark.pulltorefresh, a
 * forked copy that is not served by any registry), written from the app's calls alone.
 *
 * Wraps a real ScrollView; the child written inside the widget in a layout goes into it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		if (child == null) {
			// With no child this reports ready, while the library returns false.
			return true;
		}
		return scrollView.getScrollY() + scrollView.getHeight() - scrollView.getPaddingTop()
				- scrollView.getPaddingBottom() >= child.getHeight();
	}
}
