/*
 * Collects user-behaviour records in memory and uploads them as one text log. registerDevices and
 * registerUser fill a shared base map once. Each addAction call or static helper queues a
 * per-event map, stamped with a time and a success status, on the single instance's pending list.
 * uploading() flattens each pending record in KeyStr column order, fills the columns an event
 * lacks from the base map, sends the text and empties the list. The register calls should come
 * before uploading, or the base columns come out empty.
 */
package com.edu.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.edu.child.ebook.R;
import com.edu.child.ebook.common.NetParam;
import com.edu.util.ConnectTask;
import com.edu.util.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;

import tv.huan.sdk.tj.external.TVProbe;

/**
 * 用户行为数据收集工具类
 * 
 * */
public final class UserActionData implements Handler.Callback {
	public static final String UPLOAD_URL = NetParam.URL.SERVER_URL + "/ws/forComposite/writeLog";// 数据上报地址
	private static final String TAG = UserActionData.class.getSimpleName();
	private static final String NULL="";
	/**
	 * Created when the class loads, and the constructor is private, so the static helpers and all
	 * getInstance() callers share one pending list and one base map.
	 */
	static UserActionData instance=new UserActionData();
	public static UserActionData getInstance() {
		return instance;
	}
	// 数据项
	private enum KeyStr {// 用户数据埋点字段
		/** 标题 */
		NAME,
		/** 动作发生时间 */
		TIME,
		/** 行为是否成功 */
		STATUS,
		/** 行为动作   点击、播放*/
		ACTION,
		/** 页面名称   书架、首页*/
		PAGE_NAME,
		/** 页面   URL*/
		PAGE_URL,
/** 基础数据************************************************************** */
		/** 客户端IP地址 */
		IP,
		/** 版本名称 */
		VERSION,
		/** 版本标识号 */
		VERSIONCODE,
		/** 屏幕分辨率 */
		SCREEN_SIZE,
		/** 设备型号 */
		DEVICESMODE,
		/** 用户号标识 */
		HUANID,
		/** 用户TOKEN */
		HUANTOKEN,
		/** 设备VID */
		DEVICE_ID,
		/** 点击类型 分类导航、产品包、末端*/
		TYPE,
		/** 分类ID */
		CLASS_ID,
		/** 产品包ID */
		PRODUCT_ID,
		/** 动画或视频ID */
		VIDEO_ID,
		/** 播放已播放时长   视频已播放时长秒*/
		PLAY_TIME,
		/** 支付时订单号 */
		PAY_ORDER_NUM,
		/** 支付说明 */
		PAY_DETAIL
		};

	/**
	 * @Description:行为类型变量
	 */
	public enum ActionType {
		/**动画片或视频分类导航*/
		TYP_CLASSIFICATION,
		/**产品包*/
		TYP_PRODUCTION_PACKAGE,
		/**动画片或视频*/
		TYP_MUSIC_VIDEO,
		/**关键词*/
		TYP_KEYWORDS,
		/**评点产品包购买*/
		TYP_ORDER,
		/**点读机购买产品包*/
		TYP_POINTVIEW_ORDER
	}

	/**
	 * Pending event records, one map per event, in the order they were added.
	 */
	private ArrayList<HashMap<KeyStr, String>> list = new ArrayList<HashMap<KeyStr, String>>();
	/**
	 * Device and user columns shared by every record; serialization reads a column here only when
	 * the event map lacks that key.
	 */
	private HashMap<KeyStr, String> baseMap = new HashMap<KeyStr, String>();
	private String huanID;// 用户号唯一标识
	private String huanToken;// 用户TOKEN
	private String ip;// IP地址
	private String version;// 版本
	private int versionCode;// 版本号
	private String devicesMode;// 设备类型
	private String screenSize;// 屏幕像素

	private UserActionData() {
	}

	/**
	 * @Description:注册设备数据
	 * @param activity
	 */
	public void registerDevices(Activity activity) {
		// Only NameNotFoundException is caught. If the package lookup fails, devicesMode is
		// already set but no base map entry is written, because the puts come after the lookup.
		try {
			devicesMode = Build.MODEL;// 设备型号
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					activity.getPackageName(), 0);
			version = packInfo.versionName;
			versionCode = packInfo.versionCode;
			ip = ContextUtil.getLocalIpAddress() ;// IP地址
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// For example, a 1920 by 1080 display gives "1920 × 1080".
			screenSize = dm.widthPixels + " × " + dm.heightPixels;// 屏幕像素

			baseMap.put(KeyStr.DEVICESMODE, devicesMode);
			// The VERSION column holds "Android-" plus the app name, not versionName. The version
			// goes into VERSIONCODE as name and code, so "1.2" and 12 give "1.2/12".
			baseMap.put(KeyStr.VERSION, "Android-"+activity.getString(R.string.app_name));
			baseMap.put(KeyStr.VERSIONCODE, version + "/" + versionCode);
			baseMap.put(KeyStr.IP, ip);
			baseMap.put(KeyStr.SCREEN_SIZE, screenSize);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * @Description:注册系统ID、token数据
	 * 
	 * @param huanID
	 * @param huanToken
	 * @param deviceID
	 */
	public void registerUser(String huanID, String huanToken, String deviceID) {
		// deviceID is kept only in the base map; a repeated call overwrites all three keys.
		try {
			this.huanID = huanID;
			this.huanToken = huanToken;

			baseMap.put(KeyStr.HUANID, this.huanID);
			baseMap.put(KeyStr.HUANTOKEN, this.huanToken);
			baseMap.put(KeyStr.DEVICE_ID, deviceID);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * @Description:添加动作 类型 type 标题 name 行为动作 action 页面名称 pagename
	 *                     页面url pageurl
	 * 
	 * @param type
	 * @param name
	 * @param action
	 * @param pagename
	 * @param pageurl
	 */
	public void addAction(ActionType type,String name, String action,
			String pagename, String pageurl,String classID,
			String productID,String videoID,String playTime,String payOrderNum,String payDetail) {
		// type must be non-null because name() is called on it. Every other argument may be null
		// and is stored as a present key, which serialization writes as an empty column.
		HashMap<KeyStr, String> map = new HashMap<KeyStr, String>();
		map.put(KeyStr.TYPE, type.name());
		map.put(KeyStr.NAME, name);
		map.put(KeyStr.ACTION, action);
		map.put(KeyStr.PAGE_NAME, pagename);
		map.put(KeyStr.PAGE_URL, pageurl);
		map.put(KeyStr.CLASS_ID, classID);
		map.put(KeyStr.PRODUCT_ID, productID);
		map.put(KeyStr.VIDEO_ID, videoID);
		map.put(KeyStr.PLAY_TIME, playTime);
		map.put(KeyStr.PAY_ORDER_NUM, payOrderNum);
		map.put(KeyStr.PAY_DETAIL, payDetail);
		addAction(map);

	}

	private void addAction(HashMap<KeyStr, String> map) {
		if (map != null) {
			// TIME and STATUS are set here for every event and overwrite any value the caller put;
			// a null map is ignored.
			map.put(KeyStr.TIME, ContextUtil.getTime("yyyy-MM-dd HH:mm:ss"));
			map.put(KeyStr.STATUS, "success");
			list.add(map);
		}
	}
	
	/**
	 * @Description:添加页面点击事件   作为一个工具类  让Activity某些事件调用
	 * 
	 * @param activity
	 * @param name 名称
	 * @param pagename 页面名称
	 * @param classID 动画分类ID
	 * @param productID 产品包ID
	 * @param videoID  视频ID
	 */
	public static void addActionClick(Context activity,String name,String pagename,String classID, String productID,String videoID){
		// The event goes to TVProbe with a count of 1 before it is queued. The label joins the
		// fields with "-", so a null field shows there as "null".
		TVProbe.onEvent(activity, "点击:" + name+"-"+pagename+"-"+classID+"-"+productID+"-"+videoID, 1L);
		
		HashMap<KeyStr, String> map = new HashMap<KeyStr, String>();
		// All three static helpers tag their records TYP_CLASSIFICATION whatever the event. Keys
		// they leave out, such as PAGE_URL, fall back to the base map and then to an empty column.
		map.put(KeyStr.TYPE, UserActionData.ActionType.TYP_CLASSIFICATION.name());
		map.put(KeyStr.ACTION, "click");
		map.put(KeyStr.NAME, name);
		map.put(KeyStr.PAGE_NAME, pagename);
		map.put(KeyStr.CLASS_ID, classID);
		map.put(KeyStr.PRODUCT_ID, productID);
		map.put(KeyStr.VIDEO_ID, videoID);
		
		UserActionData.getInstance().addAction(map);
	}
	
	/**
	 * @Description:添加页面操作事件   作为一个工具类  让Activity某些事件调用
	 * 
	 * @param activity
	 * @param action 动作
	 * @param name 名称
	 * @param pageName 页面名称
	 */
	public static void addActionControl(Context activity,String action, String name,String pageName){
		TVProbe.onEvent(activity, action+"-"+name+"-"+pageName, 1L);
		
		HashMap<KeyStr, String> map = new HashMap<KeyStr, String>();
		map.put(KeyStr.TYPE, UserActionData.ActionType.TYP_CLASSIFICATION.name());
		map.put(KeyStr.ACTION, action);
		map.put(KeyStr.NAME, name);
		map.put(KeyStr.PAGE_NAME, pageName);
		
		UserActionData.getInstance().addAction(map);
	}
	
	/**
	 * @Description:添加视频播放事件   作为一个工具类  让Activity某些事件调用
	 * 
	 * @param activity
	 * @param name 视频名称
	 * @param playTime 已经播放时长
	 */
	public static void addActionMediaPlayer(Context activity,String name,String playTime){
		TVProbe.onEvent(activity, "视频："+name+"-"+playTime, 1L);
		
		HashMap<KeyStr, String> map = new HashMap<KeyStr, String>();
		map.put(KeyStr.TYPE, UserActionData.ActionType.TYP_CLASSIFICATION.name());
		map.put(KeyStr.ACTION, "play");
		map.put(KeyStr.NAME, name);
		map.put(KeyStr.PLAY_TIME, playTime);
		
		UserActionData.getInstance().addAction(map);
	}

	/**
	 * @Description:数据上报方法
	 * 
	 */
	public void uploading() {
		// The pipe-separated toString() form is what gets sent, not toBIString().
		String uploadDATA=toString();
		// Each record is sent once: the next upload carries only the records added after this one.
		list.clear();
		// 上报数据含用户token，只记录长度
		Log.i(TAG, "uploadingDATA length="+uploadDATA.length());
		Bundle request = new Bundle();
		request.putString("URL", UPLOAD_URL);
		request.putString("log", uploadDATA);
		ConnectTask.connect(true, request, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only logs the result; returning false reports that this callback did not handle the
		// message.
		if (msg != null)
			Log.i(TAG, "result=" + msg.obj);
		return false;
	}

	/**
	 * Builds the same columns as toString() but prefixes each with its ordinal. A record becomes
	 * "{0=name,1=time,...,20=payDetail,}", keeping the comma before the brace, with nothing
	 * between records.
	 */
	public String toBIString() {
		StringBuffer result = new StringBuffer();
		KeyStr keyStr;
		if (!list.isEmpty()) {
			KeyStr[] kes = KeyStr.values();
			for (HashMap<KeyStr, String> map : list) {
				result.append("{");
				for (int keypos=0;keypos<kes.length;keypos++) {
					keyStr = kes[keypos];
					result.append(keypos);
					result.append("=");
					// A key present in the event map wins even when its value is null, so a null
					// event value gives an empty column, not the base map value.
					if (map.containsKey(keyStr)) {
						String value=map.get(keyStr);
						if(value==null){
							value=NULL;
						}
						result.append(value);
					} else {
						if (baseMap.containsKey(keyStr)) {
							String value=baseMap.get(keyStr);
							if(value==null){
								value=NULL;
							}
							result.append(value);
						}else{
							result.append(NULL);
						}
					}
					result.append(",");
				}
				result.append("}");
			}
		}
		return result.toString();
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		KeyStr keyStr;
		if (!list.isEmpty()) {
			KeyStr[] kes = KeyStr.values();
			for (HashMap<KeyStr, String> map : list) {
				for (int keypos=0;keypos<kes.length;keypos++) {
					keyStr = kes[keypos];
					if (map.containsKey(keyStr)) {
						String value=map.get(keyStr);
						if(value==null){
							value=NULL;
						}
						result.append(value);
					} else {
						if (baseMap.containsKey(keyStr)) {
							String value=baseMap.get(keyStr);
							if(value==null){
								value=NULL;
							}
							result.append(value);
						}else{
							result.append(NULL);
						}
					}
					result.append("|");

				}
				result.append("\n");
			}
		}
		return result.toString();
	}
}
