/*
 * Stand-in for xUtils 2's HttpException (see com.lidroid.xutils.HttpUtils): an HTTP failure with
 * its status code, 0 when no status came back.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
