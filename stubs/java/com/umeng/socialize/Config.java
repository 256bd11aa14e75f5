/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.Config (not served by any registry),
 * written from the app's calls alone. The sign-in and share service itself is not rebuilt.
 */
package com.umeng.socialize;

public class Config {

	/** Whether the SDK shows its own toasts for share results. */
	public static boolean IsToastTip = true;
}
