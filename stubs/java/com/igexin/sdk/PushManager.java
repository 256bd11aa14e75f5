/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not served by any registry),
 * written from the app's calls alone. There is no push service: a run or a test hands a message to
 * the app's receiver by broadcast as the service would (action "com.igexin.sdk.action.PUSH", to which
 * the manifest's GetuiPushReceiver listens, with extras "action" 10001 with "taskid",
 * "messageid", "payload" bytes, or 10002 with "clientid"). The receipt the app sends back for a
 * message has no server to go to here, so it is only logged, and accepted.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final PushManager instance = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return instance;
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		Log.d("PushManager", "feedback " + taskId + " " + messageId + " " + actionId);
		return true;
	}
}
