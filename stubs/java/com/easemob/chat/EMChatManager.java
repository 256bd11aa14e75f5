/*
 * Stand-in for the Easemob chat SDK's com.easemob.chat.EMChatManager (not served by any registry),
 * written from the app's calls alone. The chat service is not rebuilt: login succeeds for a
 * non-empty user name and password (else onError), logout always succeeds; there are no
 * conversations to load. A message sent to a group is carried, in this process, to the event
 * listeners registered here (each screen keeps those of its own group), after the sender's
 * callback. Callbacks come on a worker thread, as the app expects (it goes back to the main thread
 * itself).
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	/** Error code for a login without user name or password. */
	private static final int ERROR_INVALID_USER = 1;

	private static final EMChatManager instance = new EMChatManager();

	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();

	/** the logged-in user, or null */
	private volatile String currentUser;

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
					currentUser = userName;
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
				currentUser = null;
				if (callBack != null) {
					callBack.onSuccess();
				}
			}
		}, "EMChatManager").start();
	}

	public void registerEventListener(EMEventListener listener) {
		listeners.add(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	/** Sends as the logged-in user (else onError), then hands the message to the listeners. */
	public void sendMessage(final EMMessage message, final EMCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String from = currentUser;
				if (from == null) {
					callBack.onError(ERROR_INVALID_USER, "not logged in");
					return;
				}
				message.from = from;
				message.msgTime = System.currentTimeMillis();
				callBack.onSuccess();
				for (EMEventListener listener : listeners) {
					listener.onEvent(new EMNotifierEvent(message));
				}
			}
		}, "EMChatManager").start();
	}
}
