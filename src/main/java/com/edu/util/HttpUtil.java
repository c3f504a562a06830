/*
 * Blocking HTTP GET and POST on the legacy Apache client, so callers must keep them off the
 * Android main thread. Each call builds a fresh client through onCreateHttpClient, with its
 * timeouts and an optional carrier proxy, runs one request, reads the body as a String and shuts
 * the connection manager down. encodeUrl turns a Bundle into the query string for the
 * parameterised doGet.
 */
package com.edu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 用户中心与支付状态查询共用的同步 HTTP 请求
 */
public class HttpUtil {
	private static final String TAG = HttpUtil.class.getSimpleName();

	/**
	 * Form fields are encoded as UTF-8. Unlike doGet, any status code returns its body as text.
	 */
	public static String doPost(Context context,String urlStr,List<NameValuePair> nameValuePairs)throws Exception{
		HttpClient httpclient = onCreateHttpClient(context);
		HttpPost httppost=new HttpPost(urlStr);
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
        try {
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            // Without a charset argument, EntityUtils uses the charset the response declares, else
            // ISO-8859-1.
            String content = EntityUtils.toString(entity);
            return content;
        } finally {
            // In finally, so the per-call pool closes even when execute or reading the body
            // throws.
            httpclient.getConnectionManager().shutdown();
        }
	}

	public static String doGet(Context context,String url)throws Exception{
		HttpClient httpClient = onCreateHttpClient(context);
		HttpGet request = new HttpGet();
		request.setURI(new URI(url));
		try {
			HttpResponse response = httpClient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			// Any code other than 200, such as 404, throws a fixed message that does not carry the
			// status; a missing status line is let through.
			if (statusLine != null && statusLine.getStatusCode() != 200) {
				throw new Exception("Argument is error");
			}
			
			// UTF-8 is used only when the response declares no charset.
			String result = EntityUtils.toString(response.getEntity(), "UTF-8");
			return result;
		} finally {
			if (httpClient != null && httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	public static String doGet(Context context,String url, Bundle params)throws Exception{
		String requestUrl = url + "?" + encodeUrl(params);
		// only the base address is logged, not the user's values in the query
		Log.i(TAG, "doGet...url="+url);
		HttpClient httpClient = onCreateHttpClient(context);
		HttpGet request = new HttpGet();
		request.setURI(new URI(requestUrl));
		HttpResponse response = httpClient.execute(request);
		StatusLine statusLine = response.getStatusLine();
		if (statusLine != null && statusLine.getStatusCode() != 200) {
			throw new Exception("Argument is error");
		}
		
		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (httpClient != null && httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	private static HttpClient onCreateHttpClient(Context context){
		// 30 s to open a connection, and up to 55 s of silence on an open socket before a read
		// fails.
		final int CONNECTION_TIMEOUT = 30 * 1000;
		final int RW_TIMEOUT = 55 * 1000;
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, RW_TIMEOUT);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// Sets the protocol-level default charset; doPost's form entity sets UTF-8 itself.
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		// With Expect: 100-continue, a POST sends its headers and waits for the server's reply
		// before the body.
		HttpProtocolParams.setUseExpectContinue(params, true);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);
		ConnectivityManager connMng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInf = connMng.getActiveNetworkInfo();
		
		// The system default proxy is applied only when the active network is not Wi-Fi, for
		// example on a mobile carrier, or when there is no active network.
		if (netInf == null || !"WIFI".equals(netInf.getTypeName())) {
			String proxyHost = Proxy.getDefaultHost();
			if (proxyHost != null) {//设置代理
				// "http.route.default-proxy" is the Apache client's default-proxy route parameter;
				// Proxy.getDefaultHost returns null when no proxy is set, which skips this.
				HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
				httpClient.getParams().setParameter("http.route.default-proxy", proxy);
			}
		} 
		return httpClient;
	}

	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Pairs follow the Bundle's key-set order, which need not match insertion order.
		for (String key : parameters.keySet()) {
			if (first) first = false; else sb.append("&");
			try {
				// Keys use URLEncoder's default encoding and values GBK. getString gives null for
				// a missing or non-String value and encode then throws NullPointerException, so
				// every value must be a String.
				sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(parameters.getString(key),"GBK"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
