/*
 * Wraps one image path string, which is null until setImagePath is called.
 */
package com.melritix.entity;

/**
 * 相册中的图片
 */
public class ImageItem {

	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
