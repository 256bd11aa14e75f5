/*
 * Immutable holder for a single boolean flag, read through isShow.
 */
package com.melritix.activity.event;

public class InCurrentScenicEvent {

	private boolean isShow;

	public InCurrentScenicEvent(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean isShow() {
		return isShow;
	}


}
