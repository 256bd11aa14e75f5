package com.melritix.Utils;

import com.melritix.entity.ImageItem;

import java.util.ArrayList;

/**
 * 相册选图的共享状态：本次最多可选几张，以及已选中的图片
 */
public class Bimp {

	/**
	 * 本次最多还能选几张
	 */
	public static int max = 9;

	/**
	 * 已选中的图片
	 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
