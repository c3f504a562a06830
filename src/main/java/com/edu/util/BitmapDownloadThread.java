/*
 * Downloads and decodes one image on its own thread in a single attempt, with no retry. It then
 * hands the bitmap to up to two handlers: one gets the target object with the bitmap, the other
 * the URL with the bitmap. The target can be of any type; it is only passed along.
 */
package com.edu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * @Description: 根据URL下载Bitmap线程
 */
public class BitmapDownloadThread<V> extends Thread {
	private static final String TAG = BitmapDownloadThread.class.getSimpleName();
	/**
	 * Shared by every instance and reset by each constructor. An inSampleSize of 0 is treated as
	 * 1, so images decode at full size in RGB_565, two bytes per pixel.
	 */
	private static BitmapFactory.Options options = new BitmapFactory.Options();
	private V imgView;
	private Handler handler;
	private Handler savehandler;
	private String url;
	private int time = 0;// 加载次数
	/**
	 * @Description:构造方法 
	 * @param imgView imageView 或者 BitmapCache
	 * @param url 图片URL地址
	 */
	public BitmapDownloadThread(V imgView, String url) {
		options.inSampleSize = 0;
		options.inPurgeable = true; // 同时设置才会有效
        options.inInputShareable = true; // 当系统内存不够时候图片自动被回收
        options.inPreferredConfig = Bitmap.Config.RGB_565;
		this.imgView = imgView;
		this.url = url;
	}
	
	public V getTargetView(){
		return imgView;
	}
	
	public boolean equalsURL(String url){
		if(TextUtils.isEmpty(url)||TextUtils.isEmpty(this.url)){
			return false;
		}
		return this.url.equals(url);
	}
	/**
	 * @Description:设置handler，用于返回bitmap
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public void setSaveHandler(Handler savehandler) {
		this.savehandler = savehandler;
	}

	@Override
	public void run() {
		// time is logged before it is incremented, so the first run logs 0 here and 1 in the
		// warning.
		Log.i("BitmapDownloadThread", "load 次数="+time+"; url:" + url);
		time++;
		Bitmap bm = null;
		InputStream is = null;
		try {
			URL url_img = new URL(url);
			is = url_img.openStream();
			 if(is!=null){
				 bm = BitmapFactory.decodeStream(is, null, options);
				 if(bm!=null && !bm.isRecycled()){
					 post(bm);
				 }
			 }else{
				 Log.i("BitmapDownloadThread", "下载图片输入流为空");
			 }
		} catch (Throwable e) {
			Log.w(TAG, "load time=" + time + "Couldn't load bitmap from url: "
					+ url, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	protected void post(Bitmap result) {
		if (result != null && imgView != null) {
			if (handler != null) {
				// Each handler gets its own Message, because a Message can be sent only once;
				// nothing is sent when the target is null.
				Message msg = Message.obtain();
				SimpleEntry<V, Bitmap> simpleEntry = new SimpleEntry<V, Bitmap>(
						imgView, result);
				msg.obj = simpleEntry;
				handler.sendMessage(msg);
			}
			if (savehandler != null) {
				Message msg = Message.obtain();
				SimpleEntry<String, Bitmap> simpleEntry = new SimpleEntry<String, Bitmap>(
						url, result);
				msg.obj = simpleEntry;
				savehandler.sendMessage(msg);
			}
		}
	}
}
