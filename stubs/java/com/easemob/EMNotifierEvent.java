/*
 * Stand-in for the Easemob chat SDK's com.easemob.EMNotifierEvent (not served by any registry),
 * written from the app's calls alone: a new message, handed to the event listeners.
 */
package com.easemob;

import com.easemob.chat.EMMessage;

/**
 * This stub's event carries only the message, whereas Easemob's event also names its kind through
 * getEvent.
 */
public class EMNotifierEvent {

	private final EMMessage data;

	public EMNotifierEvent(EMMessage data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
