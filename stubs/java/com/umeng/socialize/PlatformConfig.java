/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.PlatformConfig (not served by any
 * registry), written from the app's calls alone: it keeps the keys that the app registers for each
 * share platform. The sign-in and share service itself is not rebuilt, so the keys are only kept.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

	/** Platform name to {id or key, secret}. */
	private static final Map<String, String[]> keys = new HashMap<String, String[]>();

	public static void setWeixin(String appId, String appSecret) {
		keys.put("WEIXIN", new String[] { appId, appSecret });
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
		keys.put("SINA", new String[] { appKey, appSecret });
	}

	public static void setQQZone(String appId, String appKey) {
		keys.put("QQ", new String[] { appId, appKey });
	}
}
