/*
 * Plain stand-in for the TVProbe analytics SDK (not served by any registry): it only writes each
 * call to the Android log and sends nothing.
 */
package tv.huan.sdk.tj.external;

import android.content.Context;
import android.util.Log;

public class TVProbe {
	private static final String TAG = "TVProbe";

	public static void init(Context context) {
		Log.d(TAG, "init " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onExit(Context context) {
		Log.d(TAG, "onExit " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event, long count) {
		Log.d(TAG, "onEvent " + event + " x" + count);
	}
}
