package com.edu.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Runs one HTTP request described by a Bundle on its own thread and passes the body to a callback,
 * a handler, or both. The connect factories only build the thread; the caller must call start().
 */
public class ConnectStrThread extends Thread {

	/** 请求连接的数据标识字段 */
	public static final String RESPONSE_FLAG = "RESPONSE_FLAG";
	/** 请求连接返回数据字段 */
	public static final String RESPONSE_STR = "RESPONSE_STRING";
	/** 请求连接成功返回code */
	public static final int CONNECT_RESPONSE_SUCCESS = 1;
	/** 请求连接失败返回code */
	public static final int CONNECT_RESPONSE_FAILED = 2;

	/** Bundle中URL对应的关键字值 */
	private static final String URLSTR = "URL";
	/** 是否为POST请求 */
	private boolean isPost;
	/** POST或GET请求中的参数项 */
	private Bundle request;
	/** 结果回掉的接口 */
	private Handler.Callback callback;
	private JSONArray json;
	/**结果回调接口*/
	private Handler handler;

	/**
	 * @Description:构造器
	 * 
	 * @param isPost
	 *            是否POST请求
	 * @param request
	 *            POST或GET请求中的参数项
	 * @param callback
	 *            结果回掉的接口
	 */
	public ConnectStrThread(boolean isPost, Bundle request, Handler.Callback callback) {
		this.callback = callback;
		this.isPost = isPost;
		this.request = request;
	}
	
	/**
	 * @Description:构造器
	 * 
	 * @param isPost
	 *            是否POST请求
	 * @param request
	 *            POST或GET请求中的参数项
	 * @param handler
	 *            结果回掉的接口
	 */
	public ConnectStrThread(boolean isPost, Bundle request, Handler handler) {
		this.handler = handler;
		this.isPost = isPost;
		this.request = request;
	}

	/**
	 * @Description:POST异步连接
	 * 
	 * @param request
	 * @param callback
	 */
	public static ConnectStrThread connect(Bundle request, Handler.Callback callback) {
		return connect(true, request, callback);
	}
	/**
	 * @Description:POST异步连接
	 * 
	 * @param request
	 * @param handler
	 */
	public static ConnectStrThread connect(Bundle request, Handler handler) {
		return connect(true, request, handler);
	}

	/**
	 * @Description:异步连接
	 * 
	 * @param isPost
	 *            是否POST请求
	 * @param request
	 *            POST或GET请求中的参数项
	 * @param callback
	 *            结果回掉的接口
	 */
	public static ConnectStrThread connect(boolean isPost, Bundle request,
			Handler.Callback callback) {
		return new ConnectStrThread(isPost, request, callback);
	}
	
	/**
	 * @Description:异步连接
	 * 
	 * @param isPost
	 *            是否POST请求
	 * @param request
	 *            POST或GET请求中的参数项
	 * @param handler
	 *            结果回掉的接口
	 */
	public static ConnectStrThread connect(boolean isPost, Bundle request,
			Handler handler) {
		return new ConnectStrThread(isPost, request, handler);
	}

	/**
	 * @Description:同步连接
	 * 
	 * @param isPost
	 *            是否POST请求
	 * @param request
	 *            POST或GET请求中的参数项
	 * @return 返回结果集
	 * @throws Exception
	 */
	private static synchronized String connect(boolean isPost, Bundle request)
			throws Exception {
		// A missing Bundle and a missing "URL" key both throw the same NullPointerException. run()
		// logs it and posts nothing.
		if(request==null){
			throw new NullPointerException("Bundle中没有URL字段");
		}else{
			if(request.containsKey(URLSTR)){
				String url=request.getString(URLSTR);
				// Removing the URL leaves only request parameters in the Bundle. This mutates the
				// caller's Bundle, so reusing it for another request fails for lack of a URL.
				request.remove(URLSTR);
				Log.i("ConnectStrThread", url);
				String result = "";
				if (isPost) {
					Log.i("ConnectStrThread", "POST请求");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					for (String key : request.keySet()) {
						// Only String values are read; getString returns null for values of any
						// other type.
						params.add(new BasicNameValuePair(key, request.getString(key)));
						Log.i("ConnectStrThread", "key=" + key);
						Log.i("ConnectStrThread", "value=" + request.getString(key));
					}
					result = doPost(url, params);
				} else {
					Log.i("ConnectStrThread", "GET请求");
					result = doGet(url, request);
				}
				return result;
			}else{
				throw new NullPointerException("Bundle中没有URL字段");
			}
		}
	}

	/**
	 * @Description:同步POST方法
	 * 
	 * @param url
	 * @param params
	 * @return 返回结果集
	 * @throws Exception
	 */
	public static synchronized String doPost(String url,
			List<NameValuePair> params) throws Exception {
		String str = null;
		HttpClient httpclient = onCreateHttpClient();

		HttpPost httppost = new HttpPost(url);

		// The form body is encoded as UTF-8 explicitly, which overrides the ISO-8859-1 content
		// charset set in onCreateHttpClient.
		httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		Log.i("ConnectStrThread", "真实访问的URL=" + httppost.getURI().toString());
		Log.i("ConnectStrThread", "真实访问的URL的参数=" + httppost.getParams().toString());
		HttpResponse response;
		try {
			// Only a refused connection is caught here, and it returns null, which post() reports as
			// a failure. Other exceptions propagate to run().
			response = httpclient.execute(httppost);
			// UTF-8 applies only when the response's Content-Type gives no charset.
			str = EntityUtils.toString(response.getEntity(), "UTF-8");
			Log.i("ConnectStrThread", "返回的内容=" + str);
		} catch (HttpHostConnectException e) {
			Log.w(ConnectStrThread.class.getSimpleName(), e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return str;
	}

	/**
	 * @Description:同步GET方法
	 * 
	 * @param url
	 * @param bundle
	 * @return
	 * @throws Exception
	 */
	public static synchronized String doGet(String url, Bundle bundle)
			throws Exception {
		// The "?" is always appended, so an empty Bundle gives "url?". Values are GBK-encoded,
		// unlike UTF-8 POST bodies.
		url = url + "?" + encodeUrl(bundle);
		HttpClient httpClient = onCreateHttpClient();
		HttpGet request = new HttpGet();
		request.setURI(new URI(url));
		String result = null;
		try {
			HttpResponse response = httpClient.execute(request);
			StatusLine status = response.getStatusLine();

			// Any status other than 200 throws. A null status line is treated as success.
			if (null != status && status.getStatusCode() != 200) {
				throw new Exception("ERROR CODE:" + status.getStatusCode());
			} else {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} finally {
			// Each call builds its own client, so its connection manager is shut down once the
			// body is read or the request has failed.
			if (httpClient != null && httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	/**
	 * @Description:创建HttpClient
	 * 
	 * @return
	 */
	private static synchronized HttpClient onCreateHttpClient() {
		// A new client and connection pool are built per call; nothing is reused between requests.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 5000);// 5秒
		HttpConnectionParams.setSoTimeout(params, 5500);// 5.5秒
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(params, true);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);
		DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);
		return httpClient;
	}

	/**
	 * @Description: key=value key=value ……方式连接请求项
	 * 
	 * @param parameters
	 *            参数项
	 * @return 连接请求项字符串
	 */
	private static final String encodeUrl(Bundle parameters) {
		if (parameters != null) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (String key : parameters.keySet()) {
				// "&" goes only between pairs, for example "a=1&b=2".
				if (first)
					first = false;
				else
					sb.append("&");
				try {
					sb.append(URLEncoder.encode(key) + "="
							+ URLEncoder.encode(parameters.getString(key), "GBK"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	@Override
	public void run() {
		// On any exception the failure is logged and posted, with the request's flag.
		Bundle responseBundle = new Bundle();
		try {
			// RESPONSE_FLAG is copied into the reply and removed before sending, so it is never
			// sent as a parameter and the receiver can match replies to requests.
			if (request.containsKey(RESPONSE_FLAG)) {
				Log.d(this.getClass().getSimpleName(), "请求的标识");
				responseBundle.putString(RESPONSE_FLAG,
						request.getString(RESPONSE_FLAG));
				request.remove(RESPONSE_FLAG);
			}
			String result = connect(isPost, request);
			// result is null after a refused POST, and post() reports that as a failure.
			responseBundle.putString(RESPONSE_STR, result);
			post(responseBundle);
		} catch (Exception e) {
			Log.e("ConnectStrThread", "run()", e);
			post(responseBundle);
		}
	}

	/**
	 * @Description: 回调结果
	 * 
	 * @param result
	 */
	protected void post(Bundle result) {
		// The callback runs first on this worker thread. The same Message is then sent through the
		// handler.
		Message msg = Message.obtain();
		if (result != null) {
			msg.what = CONNECT_RESPONSE_SUCCESS;
			// obj is the response body. The full Bundle, including RESPONSE_FLAG, is available
			// through getData().
			msg.obj = result.get(RESPONSE_STR);
			msg.setData(result);
		}
		// Without a body the request failed.
		if (msg.obj == null) {
			msg.what = CONNECT_RESPONSE_FAILED;
		}
		if(callback!=null){
			callback.handleMessage(msg);
		}
		if(handler!=null){
			handler.sendMessage(msg);
		}
	}
}
