/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.utils.Log (not served by any registry),
 * written from the app's calls alone: the SDK's log switch and tag/message logging, which goes to
 * android.util.Log while LOG is on.
 */
package com.umeng.socialize.utils;

public class Log {

	/** Logging switch; the app turns it on at start. */
	public static boolean LOG = false;

	public static void d(String tag, String msg) {
		if (LOG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LOG) {
			android.util.Log.e(tag, msg);
		}
	}
}
