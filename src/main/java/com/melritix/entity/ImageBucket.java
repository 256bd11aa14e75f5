/*
 * Public-field group of a name, an ImageItem list and a count that starts at 0 and is not tied to
 * the list size.
 */
package com.melritix.entity;

import java.util.List;

/**
 * 
 * @Description 照片集
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
