/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (not served by any registry), written
 * from the app's calls alone. Query parameters go into the URL; body parameters are sent
 * form-encoded, or as multipart/form-data when one of them is a File.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The real RequestParams also takes headers, a charset and a body entity. This stub keeps only
 * name/value pairs.
 */
public class RequestParams {

	/** name/value pairs; a body value is a String or a File */
	final List<Object[]> queryParams = new ArrayList<Object[]>();
	final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}

	boolean hasFile() {
		for (Object[] p : bodyParams) {
			if (p[1] instanceof File) {
				return true;
			}
		}
		return false;
	}
}
