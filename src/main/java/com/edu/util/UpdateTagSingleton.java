/*
 * Reads the application's manifest meta-data and caches the UPDATE_TAG string in a static field on
 * first use. Later calls return the cache without asking the package manager again. GlobalMethod
 * reads other keys through getMetaData.
 */
package com.edu.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 渠道更新标识：读取 AndroidManifest 中 application 的 meta-data "UPDATE_TAG"
 */
public final class UpdateTagSingleton {
	private static String UPDATE_TAG;

	private UpdateTagSingleton() {
	}

	public static synchronized String getUPDATE_TAG(Context context) {
		if (UPDATE_TAG == null) {
			Bundle metaData = getMetaData(context);
			// A missing bundle or key caches "", so the lookup is not repeated.
			UPDATE_TAG = metaData == null ? "" : metaData.getString("UPDATE_TAG", "");
		}
		return UPDATE_TAG;
	}

	static Bundle getMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
