/*
 * Mutable static fields shared by the whole app; both read 0 until assigned.
 */
package com.melritix.constant;

/**
 * 屏幕尺寸（像素），HomeActivity启动时写入
 */
public class ScreenConfig {

    public static int screenWidth;
    public static int screenHeight;
}
