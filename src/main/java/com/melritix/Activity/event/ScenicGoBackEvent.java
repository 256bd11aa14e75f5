/*
 * Mutable event carrying a single go-back flag, set in the constructor and changeable through
 * setGoBack.
 */
package com.melritix.activity.event;

public class ScenicGoBackEvent {

	private boolean isGoBack;

	public ScenicGoBackEvent(boolean isGoBack) {
		this.isGoBack = isGoBack;
	}

	public boolean isGoBack() {
		return isGoBack;
	}

	public void setGoBack(boolean isGoBack) {
		this.isGoBack = isGoBack;
	}


}
