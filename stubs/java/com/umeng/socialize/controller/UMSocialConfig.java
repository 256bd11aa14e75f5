/*
 * Stand-in for the configuration object of the Umeng social SDK's old controller API (not served
 * by any registry), written from the app's calls alone (UMSocialService.getConfig()).
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialConfig {

	/**
	 * The sign-in handler waiting for the result with this request code. The stand-in starts no
	 * platform sign-in, so none is waiting: always null.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
