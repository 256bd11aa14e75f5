/*
 * Stand-in for the PullToRefresh library's loading-layout labels (com.handmark.pulltorefresh, not
 * served by any registry), written from the app's calls alone: what getLoadingLayoutProxy() returns.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** Second line under the label, e.g. the time of the last refresh. */
	void setLastUpdatedLabel(CharSequence label);

	/** Shown while pulling, before the release threshold is reached. */
	void setPullLabel(CharSequence pullLabel);

	/** Shown while refreshing. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Shown while pulling beyond the release threshold. */
	void setReleaseLabel(CharSequence releaseLabel);
}
