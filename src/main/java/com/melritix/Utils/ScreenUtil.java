/*
 * Holds screen metrics in static fields and picks a font size from the screen's shorter side.
 */
package com.melritix.Utils;

/**
 * 屏幕参数（由首页启动时写入）
 */
public class ScreenUtil {

	/**
	 * 屏幕宽度（像素）
	 */
	public static float displayWidth;
	/**
	 * 屏幕高度（像素）
	 */
	public static float displayHeight;
	/**
	 * 屏幕密度
	 */
	public static float density;
	/**
	 * 按屏幕大小调整后的字号
	 */
	public static int textSizedp;

	/**
	 * 按屏幕宽度（竖屏时）或高度（横屏时）中较小的一边取字号
	 */
	public static int adjustFontSize(float screenWidth, float screenHeight) {
		// The shorter side is used, so the result is the same in either orientation; 720x1280
		// gives 720, which falls in the 800 band and returns 30.
		float size = Math.min(screenWidth, screenHeight);
		if (size <= 240) {
			return 10;
		} else if (size <= 320) {
			return 14;
		} else if (size <= 480) {
			return 24;
		} else if (size <= 540) {
			return 26;
		} else if (size <= 800) {
			return 30;
		}
		return 35;
	}
}
