/*
 * Decides login state from the stored token: a missing token defaults to empty and counts as
 * logged out.
 */
package com.melritix.Utils;

import com.melritix.util.PrefsUtil;

/**
 * 登录状态
 */
public class LoginOrNo {

	/**
	 * 保存了登录后的token即为已登录；退出登录时token被写成"0"
	 */
	public static boolean isLogin() {
		String token = PrefsUtil.getString("token", "");
		return !"".equals(token) && !"0".equals(token);
	}
}
