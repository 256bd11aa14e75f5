/*
 * Stand-in for the Easemob chat SDK's com.easemob.chat.EMGroupManager (not served by any
 * registry), written from the app's calls alone. The chat service is not rebuilt: there are no
 * groups to load.
 */
package com.easemob.chat;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Loads the logged-in user's groups; the stand-in keeps none. */
	public void loadAllGroups() {
	}
}
