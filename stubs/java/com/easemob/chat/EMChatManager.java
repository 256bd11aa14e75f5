/*
 * Stand-in for the Easemob chat SDK's com.easemob.chat.EMChatManager (not served by any registry),
 * written from the app's calls alone. The chat service is not rebuilt: login succeeds for a
 * non-empty user name and password (else onError), logout always succeeds; there are no
 * conversations to load. Callbacks come on a worker thread, as the app expects (it goes back to
 * the main thread itself).
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {

	/** Error code for a login without user name or password. */
	private static final int ERROR_INVALID_USER = 1;

	private static final EMChatManager instance = new EMChatManager();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String userName, final String password, final EMCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (userName != null && userName.length() > 0 && password != null && password.length() > 0) {
					callBack.onSuccess();
				} else {
					callBack.onError(ERROR_INVALID_USER, "user name or password is empty");
				}
			}
		}, "EMChatManager").start();
	}

	/** Loads the logged-in user's conversations; the stand-in keeps none. */
	public void loadAllConversations() {
	}

	public void logout(final EMCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onSuccess();
				}
			}
		}, "EMChatManager").start();
	}
}
