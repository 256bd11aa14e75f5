/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.sso.UMSsoHandler (not served by any
 * registry), written from the app's calls alone. The sign-in service is not rebuilt: no platform's
 * sign-in screen is started, so UMSocialConfig.getSsoHandler never hands one out and a callback
 * only logs.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.utils.Log;

public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.d("UMSsoHandler", "authorizeCallBack " + requestCode + " " + resultCode);
	}
}
