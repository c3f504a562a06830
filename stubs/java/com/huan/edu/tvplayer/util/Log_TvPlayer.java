/*
 * Plain stand-in for the TV player SDK's logger: writes to the Android log.
 */
package com.huan.edu.tvplayer.util;

import android.util.Log;

public class Log_TvPlayer {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
