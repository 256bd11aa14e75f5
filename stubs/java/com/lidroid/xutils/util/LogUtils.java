/*
 * Stand-in for xUtils 2's com.lidroid.xutils.util.LogUtils (not served by any registry), written
 * from the app's calls alone: static e(String) logs at error level, tagged with the caller's class.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String msg) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String tag = caller.getClassName();
		// Real LogUtils also adds the method name and line to this tag.
		tag = tag.substring(tag.lastIndexOf('.') + 1);
		Log.e(tag, String.valueOf(msg));
	}
}
