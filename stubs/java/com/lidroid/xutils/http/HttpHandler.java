/*
 * Stand-in for xUtils 2's HttpHandler (see com.lidroid.xutils.HttpUtils): the handle of a running
 * request.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
