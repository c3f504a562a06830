/*
 * Runs a Bundle-described request on ConnectStrThread and delivers the reply to the caller's
 * callback on the main looper. A wrapping Handler tries to turn a String reply into a JSONObject
 * first.
 */
package com.edu.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在后台线程发送 Bundle 描述的请求（"URL" 加表单字段），在主线程回调结果。
 * 回复是 JSON 对象时 msg.obj 为 JSONObject，否则为回复文本。
 */
public final class ConnectTask {

	private ConnectTask() {
	}

	public static void connect(boolean isPost, Bundle request, final Handler.Callback callback) {
		ConnectStrThread.connect(isPost, request, new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Only String results are parsed; any other obj passes through unchanged.
				if (msg.obj instanceof String) {
					try {
						msg.obj = new JSONObject((String) msg.obj);
					} catch (JSONException e) {
						// 不是 JSON 对象，保留文本
					}
				}
				return callback.handleMessage(msg);
			}
		})).start();
	}
}
