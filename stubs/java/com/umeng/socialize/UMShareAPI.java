/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.UMShareAPI (not served by any registry),
 * written from the app's calls alone. The sign-in and share service is not rebuilt: no platform's
 * sign-in screen is ever started, so there is no result to hand on and onActivityResult only logs.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.Log;

public class UMShareAPI {

	private static UMShareAPI instance;

	/**
	 * The context is ignored here; the SDK's get sets itself up with it.
	 */
	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("UMShareAPI", "onActivityResult " + requestCode + " " + resultCode);
	}
}
