/*
 * Static helpers for the story app covering device identity, version info, preferences, bitmap
 * decoding, file modes, the event poster dialog and the task screen. Most delegate to ContextUtil,
 * UpdateTagSingleton, BitmapLoadManager or Common. initUpdateTagCollboratLogoIndext fills
 * UpdateTagSingleton's cached tag and writes the shared static Common.QILOGO_LEVEL, so code that
 * reads either should run after it.
 */
package com.edu.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.edu.child.ebook.R;
import com.edu.child.ebook.TaskIntroduceActivity;
import com.edu.child.ebook.common.Common;
import com.edu.manager.BitmapLoadManager;

/**
 * 全局工具方法：设备信息、版本、偏好设置、活动海报和我的任务
 */
public final class GlobalMethod {
	private static final String TAG = GlobalMethod.class.getSimpleName();

	private GlobalMethod() {
	}

	/**
	 * 初始化更新 tag 与 Logo 显示等级，二者都来自 AndroidManifest 的 meta-data
	 */
	public static void initUpdateTagCollboratLogoIndext(Context context) {
		// The result is dropped; the call only fills the cache in UpdateTagSingleton.
		UpdateTagSingleton.getUPDATE_TAG(context);
		Bundle metaData = UpdateTagSingleton.getMetaData(context);
		if (metaData != null) {
			// The current QILOGO_LEVEL is the fallback, so a missing or non-int entry leaves it
			// unchanged.
			Common.QILOGO_LEVEL = metaData.getInt("QILOGO_LEVEL", Common.QILOGO_LEVEL);
		}
	}

	public static String getLocalIPAddress() {
		return ContextUtil.getLocalIpAddress();
	}

	public static String getMacAddress(Context context) {
		// The application context is used for WifiManager so the system service does not hold an
		// Activity.
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static boolean isNetworkAvailable(Context context) {
		return ContextUtil.isNetworkAvailable(context);
	}

	/** 用户中心登录时写入的也是这份默认偏好设置 */
	public static void savePreference(Context context, String key, String value) {
		// commit() writes synchronously and blocks until the disk write ends; getPreferences reads
		// these values back.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static String getPreferences(Context context, String key) {
		// An absent key reads as "".
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	/** 分类名称对应的分类 id，我的书架按标签文字查找 */
	public static void saveTitlePreference(Context context, String name, String id) {
		// Kept in a separate "title" preferences file keyed by category name, apart from the
		// default preferences.
		SharedPreferences preferences = context.getSharedPreferences("title", Context.MODE_PRIVATE);
		preferences.edit().putString(name, id).commit();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 marks a failed package lookup; getVersionName uses "" for the same case.
			return -1;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static Bitmap readBitMap(Context context, int resId, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 decodes at half width and height, a quarter of the pixels; 1 or less
		// decodes at full size.
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	public static void chmodPath(String mode, String path) {
		try {
			// waitFor blocks the calling thread until chmod exits; its exit code is ignored, and
			// exceptions are only logged.
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			Log.w(TAG, "chmod " + mode + " " + path, e);
		}
	}

	/**
	 * 活动、促销海报对话框，点击海报关闭
	 */
	public static Dialog getEventPlaningPoster(Activity activity, String url) {
		// The dialog is returned unshown; the caller decides when to show it.
		final Dialog dialog = new Dialog(activity, R.style.common_dialog);
		dialog.setContentView(R.layout.dialog_welcome_poster);
		ImageView poster = (ImageView) dialog.findViewById(R.id.image_welcomePoster);
		// Loading starts now, before the dialog is shown, and fills the ImageView when the image
		// arrives.
		BitmapLoadManager.startLoadImage(url, poster);
		poster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	public static void startMyTask(Context context) {
		// Goes through Common.startActivity; MainScreenJobsTest checks that the my-task button
		// ends up at TaskIntroduceActivity.
		Common.startActivity(context, TaskIntroduceActivity.class);
	}
}
