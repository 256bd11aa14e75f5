/*
 * Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (not served by any
 * registry), written from the app's calls alone. There is no push service: startWork records the
 * api key, turns push on and, as the service would, sends the bind result to the app's
 * PushMessageReceiver by broadcast (ACTION_RECEIVE, METHOD_BIND). The user and channel ids are
 * made once on this device and kept. A missing api key gives a failed bind (error code 1).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;
import java.util.UUID;

public class PushManager {

	private static final String PREFS = "baidu_push_stand_in";
	private static final String KEY_API_KEY = "api_key";
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_CHANNEL_ID = "channel_id";

	/**
	 * loginType is ignored in this stub, whereas the Baidu SDK reads it to tell whether the third
	 * argument is an api key or another kind of login credential.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = prefs(context);
		String userId = prefs.getString(KEY_USER_ID, null);
		String channelId = prefs.getString(KEY_CHANNEL_ID, null);
		if (userId == null || channelId == null) {
			Random random = new Random();
			userId = String.valueOf(Math.abs(random.nextLong()));
			channelId = String.valueOf(Math.abs(random.nextLong()));
		}
		prefs.edit().putString(KEY_API_KEY, apiKey).putBoolean(KEY_ENABLED, true)
				.putString(KEY_USER_ID, userId).putString(KEY_CHANNEL_ID, channelId).commit();

		Intent result = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		result.setPackage(context.getPackageName());
		result.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
		result.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		if (apiKey == null || apiKey.length() == 0) {
			result.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 1);
		} else {
			result.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
			result.putExtra(PushMessageReceiver.EXTRA_APP_ID, String.valueOf(Math.abs(apiKey.hashCode())));
			result.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
			result.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
		}
		context.sendBroadcast(result);
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean(KEY_ENABLED, false);
	}

	public static void resumeWork(Context context) {
		prefs(context).edit().putBoolean(KEY_ENABLED, true).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
