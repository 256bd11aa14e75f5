/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (not served by any registry),
 * written from the app's calls alone: only its nested HttpMethod enum is used.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * The real HttpMethod also has PUT, DELETE, HEAD and others.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
