/*
 * Reads application meta-data from the manifest and stores whether push is bound in preferences.
 */
package com.melritix.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.melritix.util.PrefsUtil;

/**
 * 推送相关的工具
 */
public class PushUtil {

	/**
	 * 推送是否已绑定的偏好设置键
	 */
	private static final String KEY_BIND = "push_bind";

	/**
	 * 读取清单文件application节点下的meta-data值，没有时为null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(metaKey);
				if (value != null) {
					// Meta-data values can be numbers or booleans, so toString gives callers a
					// string whatever the stored type.
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存推送绑定状态
	 */
	public static void setBind(Context context, boolean flag) {
		// The context is not used; the flag goes through PrefsUtil under KEY_BIND.
		PrefsUtil.putBoolean(KEY_BIND, flag);
	}
}
