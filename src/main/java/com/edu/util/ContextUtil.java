/*
 * Stateless static helpers that wrap Android and java.net calls for user feedback, connectivity,
 * text styling, time formatting and external storage space. None of them keeps state, so each can
 * be called alone.
 */
package com.edu.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * 与 Context 相关的界面、网络和存储工具方法
 */
public final class ContextUtil {

	private ContextUtil() {
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static AlertDialog showAlertDialog(Context context, String message,
			String buttonText, DialogInterface.OnClickListener listener) {
		// show() is called before returning, so the dialog is already visible; the caller keeps
		// the result to dismiss it.
		return new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(buttonText, listener).show();
	}

	/**
	 * @param duration Toast 的显示时长
	 */
	public static void myToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 把 text 中的每个 target[i] 替换成 replace[i]，并将替换后的文字标成红色
	 */
	public static CharSequence replaceTargetAndRed(String text, String[] target, String[] replace) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// replace must have at least as many entries as target; target[i] pairs with replace[i].
		for (int i = 0; i < target.length; i++) {
			// Each search runs on the builder's current text, after earlier replacements, so span
			// positions match the text that is returned.
			int start = builder.toString().indexOf(target[i]);
			while (start >= 0) {
				builder.replace(start, start + target[i].length(), replace[i]);
				// Example: "a X b X" with target X and replace YY: X at 2 becomes YY, red over
				// 2..4, the search resumes at 4 and finds the next X at 7. Resuming after the
				// replacement means a replacement that contains its own target is not replaced
				// again.
				int end = start + replace[i].length();
				builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = builder.toString().indexOf(target[i], end);
			}
		}
		return builder;
	}

	/**
	 * @return 本机第一个非回环的 IPv4 地址，没有时为空字符串
	 */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are walked in enumeration order and the first non-loopback
			// IPv4 address wins, so on a device with several interfaces the result depends on that
			// order.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// A failed enumeration, such as getNetworkInterfaces returning null, is printed and
			// falls through to the empty string.
			e.printStackTrace();
		}
		return "";
	}

	public static String getTime(String format) {
		// format is a SimpleDateFormat pattern such as "yyyy-MM-dd", applied in the default locale
		// and time zone; an invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(format).format(new Date());
	}

	public static View findLayout(Context context, int layoutId) {
		// With a null root the view has no parent, and the layout_ attributes on its top element
		// are not turned into LayoutParams.
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @return SD 卡上的剩余空间，单位 MB
	 */
	public static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// getAvailableBytes counts the space apps can use, which can be less than the raw free
		// space.
		return byteToMb(stat.getAvailableBytes());
	}

	public static int byteToMb(long bytes) {
		// Integer division truncates: 1,572,864 bytes (1.5 MB) gives 1, and anything under 1 MB
		// gives 0.
		return (int) (bytes / 1024 / 1024);
	}
}
