/*
 * Stand-in for xUtils 2's HTTP part (com.lidroid.xutils.HttpUtils), which no registry serves.
 * Written from this app's calls alone: it really sends form requests and downloads files over
 * HttpURLConnection on a background thread and calls back on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	/** The message a resumed download fails with when the file on disk is already whole. */
	private static final String COMPLETE = "maybe the file has downloaded completely";
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpHandler<String> send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	public HttpHandler<String> send(final HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		// This handler is not tied to the request, so cancelling it leaves the request running,
		// unlike xUtils, where cancelling the returned handler stops the request.
		final HttpHandler<String> handler = new HttpHandler<String>();
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String query = params == null ? "" : params.toFormString();
					boolean post = method == HttpMethod.POST;
					HttpURLConnection conn = open(!post && query.length() > 0 ? url + "?" + query : url);
					conn.setRequestMethod(method.name());
					if (post) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						fail(callBack, new HttpException(code, conn.getResponseMessage()));
						return;
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(conn.getInputStream(), body, 0, 0, null);
					succeed(callBack, new ResponseInfo<String>(body.toString("UTF-8")));
				} catch (IOException e) {
					fail(callBack, new HttpException(0, e.toString()));
				}
			}
		});
		return handler;
	}

	/**
	 * Downloads url into target. With autoResume a partial file is continued with a Range request;
	 * a server that answers 416 fails with code 416 and the message COMPLETE. The stand-in keeps
	 * the given file name, so autoRename changes nothing.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				try {
					file.getParentFile().mkdirs();
					long have = autoResume && file.exists() ? file.length() : 0;
					HttpURLConnection conn = open(url);
					if (have > 0) {
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					}
					int code = conn.getResponseCode();
					if (code == 416) {
						fail(callBack, new HttpException(code, COMPLETE));
						return;
					}
					if (code >= 300) {
						fail(callBack, new HttpException(code, conn.getResponseMessage()));
						return;
					}
					if (code != HttpURLConnection.HTTP_PARTIAL) {
						have = 0;
					}
					long total = have + conn.getContentLengthLong();
					OutputStream out = new FileOutputStream(file, have > 0);
					copy(conn.getInputStream(), out, have, total, callBack);
					out.close();
					succeed(callBack, new ResponseInfo<File>(file));
				} catch (IOException e) {
					fail(callBack, new HttpException(0, e.toString()));
				}
			}
		});
		return handler;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	private void copy(InputStream in, OutputStream out, long current, final long total,
			final RequestCallBack<File> progress) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
			current += n;
			if (progress != null) {
				final long now = current;
				// Progress is posted after every buffer read, without the rate limit that xUtils
				// applies to onLoading calls.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						progress.onLoading(total, now, false);
					}
				});
			}
		}
		in.close();
	}

	private <T> void succeed(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private <T> void fail(final RequestCallBack<T> callBack, final HttpException error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
