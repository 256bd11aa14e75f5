/*
 * Prepares Umeng share content by joining title, body and link into one text and returning the
 * social service for the caller to open.
 */
package com.melritix.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享
 */
public class UMSocialServiceUtils {

	private static final String DESCRIPTOR = "com.umeng.share";

	private static UMSocialServiceUtils instance;

	private UMSocialServiceUtils() {
	}

	/**
	 * The instance carries no state and umengShare is static, so the instance is not needed to
	 * share.
	 */
	public static synchronized UMSocialServiceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new UMSocialServiceUtils();
		}
		return instance;
	}

	/**
	 * 准备分享的内容（标题、正文和链接），返回分享服务，调用其openShare打开分享面板
	 *
	 * @param bitmap 分享的图片，可为null（分享面板只发送文字）
	 */
	public static UMSocialService umengShare(String title, String url, Bitmap bitmap, String content) {
		UMSocialService controller = UMServiceFactory.getUMSocialService(DESCRIPTOR);
		// Null parts are skipped; each present title and body ends with a newline and the link
		// comes last without one. A title and body with no link give "title\ncontent\n".
		StringBuilder text = new StringBuilder();
		if (title != null) {
			text.append(title).append("\n");
		}
		if (content != null) {
			text.append(content).append("\n");
		}
		if (url != null) {
			text.append(url);
		}
		controller.setShareContent(text.toString());
		return controller;
	}
}
