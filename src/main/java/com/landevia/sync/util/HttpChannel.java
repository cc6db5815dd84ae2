/*
 * A shared entry point for GET requests. get hands the URL to HttpUtil.readStringFromUrl with
 * UTF-8 and a fixed TIMEOUT of 40000.
 */
package com.landevia.sync.util;

import com.landevia.sync.activation.util.HttpUtil;

/**
 * GETs a URL and returns the body (null on failure).
 */
public class HttpChannel {
	private static final int TIMEOUT = 40000;
	private static HttpChannel sInstance;

	public static synchronized HttpChannel getInstance() {
		if (sInstance == null) {
			sInstance = new HttpChannel();
		}
		return sInstance;
	}

	public String get(String url, Object[] params) {
		// A null params becomes an empty array, so the helper always gets an array.
		return HttpUtil.readStringFromUrl(url, "UTF-8", TIMEOUT,
				params == null ? new Object[0] : params);
	}
}
