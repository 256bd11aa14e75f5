/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.controller.UMSocialService (not served
 * by any registry), written from the app's calls alone. The share service is not rebuilt:
 * openShare shows the system's plain share chooser (ACTION_SEND) with the text given to
 * setShareContent, instead of the SDK's platform panel.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

public class UMSocialService {

	private final UMSocialConfig config = new UMSocialConfig();
	private String shareContent;

	UMSocialService() {
	}

	public UMSocialConfig getConfig() {
		return config;
	}

	/** Text that openShare offers (title, content, link, as the app puts them together). */
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	/** Opens the share chooser; forceLogin is not used, since no sign-in exists. */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (shareContent != null) {
			send.putExtra(Intent.EXTRA_TEXT, shareContent);
		}
		activity.startActivity(Intent.createChooser(send, null));
	}
}
