/*
 * Serves an HTTP request keyed by a flag in two stages. Any JSON cached for that flag in the PAGE
 * table is sent to the caller at once, then a message to this class's own handler starts a
 * ConnectStrThread on a five-thread pool. The thread's response comes back to handleMessage, which
 * stores the response string as the new cached JSON for the flag and forwards the message to a
 * caller handler registered in map. A caller is registered only when no cache existed, so a caller
 * that got cached data gets no later response, and the fresh data is only saved for the next
 * request.
 */
package com.edu.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.edu.child.ebook.R;
import com.edu.database.HistoryJsonDbHelper;
import com.edu.util.ConnectStrThread;
import com.edu.util.ContextUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * HTTP网络请求管理类：先读取本地历史JSON数据返回给调用方，再通过后台线程从服务器加载数据
 */
public final class NetworkConnectManager implements Handler.Callback {
	private static NetworkConnectManager instance = new NetworkConnectManager();

	/** 获取本地历史记录 */
	public static final int MSG_HISTORY_READ = 256;
	/** 创建本地历史记录 */
	public static final int MSG_HISTORY_CREAT = 257;
	/** 更新本地历史记录 */
	public static final int MSG_HISTORY_UPDATE = 258;
	
	/** 用于标记返回成功 */
	public static final int RESPONSE_STATUS_SUCCESS = 0x01;
	/** 用于标记返回失败 */
	public static final int RESPONSE_STATUS_FAILED = 0x02;
	
	/** 用于标记返回标识字段的 */
	public static final String BUNDLE_FLAG = "RESPONSE_FLAG";
	/** 用于标记返回数据字符串的字段 */
	public static final String BUNDLE_STR = "RESPONSE_STRING";

	/** 本地线程处理器 ，请将本地线程的句柄保存在这里的map里，方便网络请求返回后，对各自的线程进行分发*/
	private HashMap<String, Handler> map = new HashMap<String, Handler>();

	/**
	 * Created without a looper argument, so it uses the looper of the thread that initialises the
	 * class, and the database writes in handleMessage run on that thread.
	 */
	private Handler handler = new Handler(this);
	private ExecutorService excutorService = Executors
			.newFixedThreadPool(5);

	public static NetworkConnectManager getInstance() {
		return instance;
	}

	private Context context;

	private NetworkConnectManager() {
	}

	public static void connect(Context context, String flag, Bundle data,
			Handler.Callback callback) {
		getInstance().connect(context, flag, data, new Handler(callback));
	}

	public void connect(Context context, String flag, Bundle data,
			Handler msgHandler) {
		// Without a network, only a dialog is shown and the caller's handler never receives a
		// message.
		if (!ContextUtil.isNetworkAvailable(context)) {
			ContextUtil.showAlertDialog(context,
					context.getString(R.string.network_info),
					context.getString(R.string.btn_confirm), null);
		} else {
			setContext(context);

			// 读取本地JSON数据库，获取历史的Json数据
			// 将flag保存在message里，这样后面可以根据标志，将数据返回对应的线程
			Message msg = handler.obtainMessage();
			JSONObject hostoryJson = loadPageData(context, flag);

			if (hostoryJson != null) {
				Log.i(getClass().getSimpleName(),"有历史数据");
				//有历史数据，立即通知调用方
				Message msgTmp = Message.obtain();
				msgTmp.what = RESPONSE_STATUS_SUCCESS;
				msgTmp.obj = hostoryJson.toString();
				// Cached data arrives as RESPONSE_STATUS_SUCCESS with the JSON both in obj and
				// under BUNDLE_STR, the same shape handleMessage forwards for live responses.
				msgTmp.getData().putString(BUNDLE_FLAG, flag);
				msgTmp.getData().putString(BUNDLE_STR, hostoryJson.toString());

				msgHandler.sendMessage(msgTmp);
				
				msg.what = MSG_HISTORY_UPDATE;
				
				Log.i(getClass().getSimpleName(),"sendMessage:MSG_HISTORY_UPDATE");
			} else {
				Log.i(getClass().getSimpleName(),"没有历史数据");
				msg.what = MSG_HISTORY_CREAT;
				// Only one handler per flag is kept, so a second request for the same flag before
				// a response replaces the first.
				map.put(flag, msgHandler);
				Log.i(getClass().getSimpleName(),"sendMessage:MSG_HISTORY_CREAT");
			}

			// The caller's bundle is modified and must not be null; it carries the flag to
			// ConnectStrThread and, through the response, back to handleMessage.
			data.putString(BUNDLE_FLAG, flag);
			msg.setData(data);
			// 开启线程，发送消息
			this.handler.sendMessage(msg);
		}
	}

	private JSONObject loadPageData(Context context, String key) {
		Log.i(getClass().getSimpleName(), "loadPageData=" + key);
		JSONObject json = null;
		HistoryJsonDbHelper databasePage = null;
		Cursor cursor = null;

		try {
			databasePage = new HistoryJsonDbHelper(context,
					HistoryJsonDbHelper.DBTableName.PAGE);

			cursor = databasePage.query(
					HistoryJsonDbHelper.DBKey.TXT_TYPE.name(), key);

			if (cursor != null) {
				// query has already moved the cursor to its first row, so the newest row's
				// TXT_JSON is read; a parse failure is caught and yields null, which connect
				// treats as no history.
				if (cursor.getCount() > 0
						&& !cursor.isNull(HistoryJsonDbHelper.DBKey.TXT_JSON.ordinal())) {
					Log.i(getClass().getSimpleName(), "PAGE表不为空");
					json = new JSONObject(cursor.getString(HistoryJsonDbHelper.DBKey.TXT_JSON
							.ordinal()));
				}
			}

			Log.i(getClass().getSimpleName(), "PAGE表为空");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (databasePage != null) {
				databasePage.close();
			}
		}

		return json;
	}

	private void savePageData(Context context, String key, String json) {
		HistoryJsonDbHelper databasePage = new HistoryJsonDbHelper(context,
				HistoryJsonDbHelper.DBTableName.PAGE);
		try {
			ContentValues values = new ContentValues();
			values.put(HistoryJsonDbHelper.DBKey.TXT_TYPE.name(), key);
			values.put(HistoryJsonDbHelper.DBKey.TXT_ID.name(), key);
			values.put(HistoryJsonDbHelper.DBKey.TXT_JSON.name(), json);
			// insertData first deletes the rows with this TXT_ID, so each flag keeps one row.
			databasePage.insertData(key, values);
		} finally {
			databasePage.close();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean isOk = false;

		if (msg != null) {
			switch (msg.what) {
			case RESPONSE_STATUS_FAILED:
			case RESPONSE_STATUS_SUCCESS: {
				Bundle data = msg.getData();

				if (data.containsKey(BUNDLE_FLAG)) {
					String key = data.getString(BUNDLE_FLAG);

					if (msg.obj != null) {
						// Failed responses with a non-null obj are stored too, replacing the
						// earlier cached JSON for the flag.
						savePageData(context, key, (String) msg.obj);
					}

					if (map.containsKey(key)) {
						// A copy is sent because the Looper recycles the original message after
						// this method returns; the registration is then removed, so each caller
						// gets one response.
						map.get(key).sendMessage(Message.obtain(msg));

						map.remove(key);
					}
				}
			}
				break;
			case MSG_HISTORY_UPDATE:
			case MSG_HISTORY_CREAT: {
				Log.i(getClass().getSimpleName(),"ConnectTask.connect开始加载数据");
				Bundle data = msg.getData();
				excutorService.submit(ConnectStrThread.connect(data, handler));
			}
				break;
			}

			isOk = true;
		}

		return isOk;
	}

	public void setContext(Context context) {
		// The application context is kept so the singleton holds no Activity; savePageData uses it
		// later on the handler thread.
		this.context = context.getApplicationContext();
	}
}
