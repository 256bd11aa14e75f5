/*
 * Carries a single play or pause flag, which WebViewActivity passes on to the page as a JavaScript
 * call.
 */
package com.melritix.activity.event;

public class JSPlayOrPauseEvent {

	private boolean isPlay;

	public JSPlayOrPauseEvent(boolean isPlay) {
		this.isPlay = isPlay;
	}

	public boolean isPlay() {
		return isPlay;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}


}
