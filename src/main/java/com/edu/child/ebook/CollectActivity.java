/*
 * Shows a user's play history, grouped by category, as a bookshelf grid, and plays a story when
 * one is picked. onCreate reads the stored id and, if it is present, loads the first tab. Each tab
 * click goes through setData, which requests the history. setPageData parses the reply into
 * Productitems and creatGridView shows them. Clicking a grid item stores it in playItem and
 * requests its media list. handleMessage, with this activity as the callback, turns that list into
 * MediaBeans and starts playback with playItem.
 */
package com.edu.child.ebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.child.ebook.adapter.MybookAdapter;
import com.edu.child.ebook.bean.CollectItem;
import com.edu.child.ebook.bean.Productitem;
import com.edu.child.ebook.common.Common;
import com.edu.child.ebook.common.MediaPlayerHuanTV;
import com.edu.child.ebook.common.NetParam;
import com.edu.manager.NetworkConnectManager;
import com.edu.manager.UserActionData;
import com.edu.util.ConnectTask;
import com.edu.util.ContextUtil;
import com.edu.util.GlobalMethod;
import com.huan.edu.tvplayer.bean.MediaBean;
import com.huan.edu.tvplayer.util.Log_TvPlayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.huan.sdk.tj.external.TVProbe;

public class CollectActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, Handler.Callback 
{
	public static final String TAG = "CollectActivity";
	public static final String PAGE_NAME = "我的书架";
	private GridView gridView;
	private String huanid;
	private View lastClickView;
	private ArrayList<MediaBean> medias = new ArrayList<MediaBean>();
	private Productitem playItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// permitAll lifts the StrictMode thread checks for the main thread; penaltyLog only logs.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.permitAll().penaltyLog().build());
		// 设置屏幕显示方式和内容显示方式
		setContentView(R.layout.collect_activity);
		findViewById(R.id.mybook_title_free).setOnClickListener(this);
		findViewById(R.id.mybook_title_baby).setOnClickListener(this);
		findViewById(R.id.mybook_title_tradition).setOnClickListener(this);
		findViewById(R.id.mybook_title_grow).setOnClickListener(this);
		findViewById(R.id.mybook_title_tale).setOnClickListener(this);
		findViewById(R.id.menu_pay_imgbtn).setOnClickListener(this);
		findViewById(R.id.menu_story_imgbtn).setOnClickListener(this);
		Drawable bm = new BitmapDrawable(GlobalMethod.readBitMap(this,// 图片
				R.drawable.mybook_shelf, 1));
		((LinearLayout) findViewById(R.id.shelf)).setBackgroundDrawable(bm);
		gridView = (GridView) findViewById(R.id.mybook_grid);
		gridView.setOnItemClickListener(this);
		// When the id is empty, nothing is loaded at startup, but tab clicks still call setData
		// with this value.
		huanid = GlobalMethod.getPreferences(CollectActivity.this, "eduId");
		if (TextUtils.isEmpty(huanid)) {
			((TextView) findViewById(R.id.is_login)).setText(R.string.is_not_login);
		} else {
			((TextView) findViewById(R.id.is_login)).setText("ID:"+huanid);
			// The first tab is loaded by default when a user id exists.
			setData(huanid, findViewById(R.id.mybook_title_free));
		} 
		
		UserActionData.addActionControl(this, "我的书架初始化", PAGE_NAME, PAGE_NAME);
	}
	/**
	 * 获取数据
	 */
	private void setData(String huanid, View v) {
		// Only setPageData closes this dialog, so a reply that never reaches it leaves the dialog
		// open.
		Common.getInstance().showProgressDialog(this,
				R.string.get_history_message);
		SharedPreferences preferences = getSharedPreferences("title",
				Activity.MODE_PRIVATE);
		// Every caller passes a tab view, and each must be a Button, because its text is the
		// lookup key.
		final Button button = (Button) v;
		// 按钮文字对应的Tag
		String classid = "90001";
		// The preference key is the button's visible text; when that text is not stored, the class
		// id stays at the default.
		if (preferences.contains(button.getText().toString())) {
			classid = preferences
					.getString(button.getText().toString(), "90001");
		}
		String URL = NetParam.URL.SERVER_URL
				+ "/story_queryPlayHistory.ws?";
		Bundle params = new Bundle();
		params.putString("URL", URL);
		params.putString("huanId", huanid);
		params.putString("classId", classid);
		params.putString("pageNo", "1");
		// A page size of 10000 asks for the whole history in a single page.
		params.putString("pageSize", "10000");
		// The class id is appended to the address; the same URL also travels in the params.
		NetworkConnectManager.connect(this, URL + classid, params, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Only RESPONSE_STATUS_SUCCESS with a non-null body counts as a response. Anything
				// else returns false, and the progress dialog stays open.
				if (msg.what == NetworkConnectManager.RESPONSE_STATUS_SUCCESS && msg.obj != null) {
					String historyStr = (String) msg.obj;
					JSONObject jsonProducts = null;
					// If parsing fails, jsonProducts stays null, and setPageData then shows the
					// "no records" toast for this tab.
					try {
						jsonProducts = new JSONObject(historyStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setPageData(jsonProducts, button);
				} else {
					return false;
				}
				return true;
			}
		});
	}

	private void setPageData(JSONObject productInfos, Button b) {
		// The grid holds only this tab's items, and none when the tab has no records.
		if (gridView.getAdapter() != null) {
			((MybookAdapter) gridView.getAdapter()).clear();
		}
		try {
			if (productInfos != null) {
				// An empty JSON object gets the same toast as a null one.
				if (productInfos.length() > 0) {
					ArrayList<Productitem> list_products = new ArrayList<Productitem>();
					// If "pcount" is missing or not an Integer, this throws. The catch below
					// swallows it, and the progress dialog is still closed.
					int pcount = (Integer) productInfos.get("pcount");
					Log.e(CollectActivity.TAG, "产品包长度=" + pcount);
					if (pcount>0) {
						// If pcount > 0 but "info" is absent, the empty list reaches
						// creatGridView, which leaves the cleared grid empty.
						if (productInfos.has("info")) {
							JSONArray jsonArray = productInfos
									.getJSONArray("info");
							for (int i = 0; i < jsonArray.length(); i++) {
								Log.e(CollectActivity.TAG, "开始解析产品包"
										+ i);
								Productitem productitem = new Productitem();
								JSONObject jsonItem = jsonArray
										.getJSONObject(i);
								if (jsonItem.has("pid")) {
									productitem.setPid(jsonItem
											.getString("pid"));
								}
								if (jsonItem.has("pname")) {
									productitem.setName(jsonItem
											.getString("pname"));
									Log.i(CollectActivity.TAG, "产品名字="
											+ jsonItem.getString("pname"));
								}
								// poster 和 icon 字段有一个字段就可以，两个都有则使用 poster
								if (jsonItem.has("poster")) {
									// Poster and icon values are relative paths, so the server URL
									// is prepended.
									productitem.setPoster(NetParam.URL.SERVER_URL
											+ jsonItem.getString("poster"));
								} else if (jsonItem.has("icon")) {
									productitem.setPoster(NetParam.URL.SERVER_URL
											+ jsonItem.getString("icon"));
								}
								if (jsonItem.has("price")) {
									productitem.setPrice(jsonItem
											.getString("price"));
								}
								if (jsonItem.has("summary")) {
									productitem.setSummary(jsonItem
											.getString("summary"));
								}
								if (jsonItem.has("contentproviderName")) {
									productitem.setContentProvider(jsonItem
											.getString("contentproviderName"));
								}
								if (jsonItem.has("ageRange")) {
									productitem.setAgeRange(jsonItem
											.getString("ageRange"));
								}
								if (jsonItem.has("contentClassification")) {
									productitem.setContentClassification(jsonItem
											.getString("contentClassification"));
								}
								if (jsonItem.has("level")) {
									productitem.setLevel(jsonItem
											.getString("level"));
								}
								// Each entry is added even when some fields are absent; those
								// fields stay unset on the Productitem.
								list_products.add(productitem);

							}
						}
						creatGridView(list_products);
					} else {
						ContextUtil.myToast(this, getString(R.string.not)
								+ b.getText().toString() + getString(R.string.noPlayer),
								Toast.LENGTH_SHORT);
					}
				} else {
					ContextUtil.myToast(this, getString(R.string.not)
							+ b.getText().toString() + getString(R.string.noPlayer),
							Toast.LENGTH_SHORT);
				}
			} else {
				ContextUtil.myToast(this, getString(R.string.not)
						+ b.getText().toString() + getString(R.string.noPlayer),
						Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The catch sits inside this method, so this line runs on every path, including parse
		// failures.
		Common.getInstance().cancelProgressDialog();
	}
	/**
	 * 根据返回的结果创建gridview
	 */
	private void creatGridView(ArrayList<Productitem> list_products) {
		Log.i(CollectActivity.TAG, "解析后List集合产品长度="
				+ list_products.size());
		// An empty result leaves the grid empty: setPageData has cleared it.
		if (!list_products.isEmpty()) {
			// The first load creates the adapter; later loads reuse it and replace its list
			// through setDataList.
			if (gridView.getAdapter() == null) {
				Log.i(CollectActivity.TAG, "没有缓存的GridAdapter");
				MybookAdapter mybookAdapter = new MybookAdapter(this,
						list_products);
				gridView.setAdapter(mybookAdapter);
			} else {
				Log.i(CollectActivity.TAG, "有缓存的GridAdapter");
				MybookAdapter mybookAdapter = (MybookAdapter) gridView
						.getAdapter();
				mybookAdapter.setDataList(list_products);
			}
			gridView.setOnItemClickListener(this);
		}
	}

	private void medias(ArrayList<CollectItem> histories) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid on return to this screen, for example after playback.
		if (gridView != null && gridView.getAdapter() != null) {
			MybookAdapter amybookAdapter = (MybookAdapter)gridView.getAdapter();
			amybookAdapter.notifyDataSetChanged();
		}
		// These analytics hooks are paired with the ones in onPause.
		TVProbe.onResume(this);  
		MobclickAgent.onResume(this);
	}

	
	@Override
	protected void onPause() {
		TVProbe.onPause(this);  
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * response onDestroy life cycle
	 */
	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}
	 
	/**
	 * （非 Javadoc）
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	     return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// The story button opens MainActivity and closes this screen. The pay button only closes
		// it. Each tab reloads the grid for its category and records a click.
		switch (v.getId()) {
		case R.id.menu_story_imgbtn:
			UserActionData.addActionClick(this, "故事城按钮", PAGE_NAME, "", "", "");
			Common.startActivity(this, MainActivity.class); 
			finish();
			break;
		case R.id.menu_pay_imgbtn:
			UserActionData.addActionClick(this, "我要支付按钮", PAGE_NAME, "", "", "");
			finish();
			break;
		case R.id.mybook_title_free: 
			setData(huanid, v);
			UserActionData.addActionClick(this, "最新故事", PAGE_NAME, "80005", "", "");
			break;
		case R.id.mybook_title_tale: 
			setData(huanid, v);
			UserActionData.addActionClick(this, "国学启蒙", PAGE_NAME, "80005", "", "");
			break;
		case R.id.mybook_title_baby: 
			setData(huanid, v);
			UserActionData.addActionClick(this, "睡前故事", PAGE_NAME, "80005", "", "");
			break;
		case R.id.mybook_title_tradition: 
			setData(huanid, v);
			UserActionData.addActionClick(this, "成语故事", PAGE_NAME, "80005", "", "");
			break;
		case R.id.mybook_title_grow: 
			setData(huanid, v);
			UserActionData.addActionClick(this, "童话寓言", PAGE_NAME, "80005", "", "");
			break;
		default:
			break;
		}
	} 
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 取该故事的媒体列表，回复到 handleMessage 后开始播放
		playItem = (Productitem) parent.getItemAtPosition(position);
		Bundle params = new Bundle();
		params.putString(NetParam.Key.URL, NetParam.URL.SERVER_URL + NetParam.URL.PLAYER);
		params.putString(NetParam.Key.PID, playItem.getPid());
		ConnectTask.connect(true, params, this);
	}

	private int invertedOrderPosition(int position) {
		return position;
	} 

	@Override
	public boolean handleMessage(Message msg) {
		// Replies that are not a JSONObject are not handled, and nothing plays.
		if (!(msg.obj instanceof JSONObject)) {
			return false;
		}
		JSONArray info = ((JSONObject) msg.obj).optJSONArray("info");
		// The list is reused across clicks, so it is cleared first and holds only the current
		// product's media.
		medias.clear();
		// A missing "info" array skips the loop, leaves medias empty, and returns false below
		// without starting playback.
		for (int k = 0; info != null && k < info.length(); k++) {
			JSONObject jsonObject = info.optJSONObject(k);
			MediaBean media = new MediaBean();
			media.id = jsonObject.optString("mid");
			media.name = jsonObject.optString("name");
			media.playUrl = jsonObject.optString("playURL");
			// Every media item is marked with "0" for isBuy, whatever the reply says.
			media.isBuy = "0";
			medias.add(media);
		}
		if (medias.isEmpty()) {
			return false;
		}
		// Playback always starts at the first media, index 0.
		MediaPlayerHuanTV.getInstance().startNewPlay(this, medias, 0, null, playItem);
		return true;
	} 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log_TvPlayer.i(TAG, "EduTvPlayer...onActivityResult...");
		switch (requestCode) {
		// Request code 0 only logs what the player returned: index, played time, duration and
		// name. Other codes are passed straight to the superclass.
		case 0:
			int position = data.getExtras().getInt("playIndex");
			long playedTime = data.getExtras().getLong("playedTime");
			long durationTime = data.getExtras().getLong("durationTime");
			MediaBean mediaBean = (MediaBean) data.getExtras().getParcelable("mediaObject");
			Log_TvPlayer.i(TAG, "position=" + position + " playedTime="
					+ playedTime + " durationTime" + durationTime + " name="
					+ mediaBean.name);
			break;
		default:
			break;
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

}
