/*
 * Implements HTTPConnectionHelper as a pass-through that returns every URL unchanged, only logs
 * during client setup, and leaves both header maps untouched.
 */
package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.HTTPConnectionHelper;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import static com.obmelia.drmagent.v2.internal.DRMUtilities.v;

/**
 * Template default implementation of HTTPConnectionHelper for reference
 * 
 */
public class HTTPConnectionHelperImpl implements HTTPConnectionHelper {

	/**
	 * Debugging tag
	 */
	public static final String TAG = HTTPConnectionHelperImpl.class.getSimpleName();

	/**
	 * Returns the same URL it receives, so request URLs match what a null helper would give, apart
	 * from the log line.
	 */
	public URL rewriteURL(RequestType requestType, URL url) {
		v(TAG, "Rewriting the URL for " + url);
		return url;
	}

	public void setupClient(URLConnection urlConnection, URL url) {
		v(TAG, "Setting up client for " + url);
	}

	public void addHeaders(RequestType requestType, URL url, Map<String, List<String>> requestHeaders) {
	}

	public void processHeaders(RequestType requestType, URL url, Map<String, List<String>> responseHeaders) {
	}
}
