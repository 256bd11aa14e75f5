/*
 * Stand-in for the Easemob chat SDK's com.easemob.EMEventListener (not served by any registry),
 * written from the app's calls alone: told of each new message.
 */
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
