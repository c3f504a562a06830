/*
 * Stand-in for xUtils 2's HttpHandler (see com.lidroid.xutils.HttpUtils): the handle of a running
 * request. The app never cancels one, so this stand-in offers no cancel.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {

	public boolean isCancelled() {
		return false;
	}
}
