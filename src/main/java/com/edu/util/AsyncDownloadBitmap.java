/*
 * Downloads one image on a background thread, retrying up to three times, and shows it in the
 * given ImageView. Once the image is set, an optional handler receives the URL together with the
 * bitmap.
 */
package com.edu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AsyncDownloadBitmap extends AsyncTask<String, Integer, Bitmap>{
	private static final String TAG = AsyncDownloadBitmap.class.getSimpleName();
	private ImageView imgView;
	private Handler handler;
	private String url;
	/**
	 * @Description: 构造方法 
	 * 
	 * @param imgView 目标imageview
	 */
	public AsyncDownloadBitmap(ImageView imgView) {
		this.imgView= imgView;
	}
	
	/**
	 * These overload Object.equals rather than override it, so a caller can find a task by its
	 * target view or by its URL. The URL form returns false for an empty URL, and before
	 * doInBackground has stored one.
	 */
	public boolean equals(ImageView o){
		return imgView.equals(o);
	}
	
	public boolean equals(String url){
		if(TextUtils.isEmpty(url)||TextUtils.isEmpty(this.url)){
			return false;
		}
		return this.url.equals(url);
	}
	/**
	 * @Description:设置handler，用于返回bitmap
	 * @param handler
	 */
	public void setHandler(Handler handler){
		this.handler=handler;
	}
	
	@Override
	protected void onPreExecute() {
		
	}
	@Override
	protected Bitmap doInBackground(String... params) {
		this.url=params[0];
		Bitmap bm = null;
		InputStream is = null;
		 int time=0;
		 // 最多尝试3次
		 while(time<3&&(bm==null||bm.isRecycled())){
			 time++;
		        try {	  
		        	URL url_img = new URL(url);
					is=url_img.openStream();
		            //实例化Options对象  
		            BitmapFactory.Options opt = new BitmapFactory.Options();  

		        	bm = BitmapFactory.decodeStream(is,null,opt);
		        	
		        } catch (Throwable e) {
		            Log.w(TAG, "load time="+time+"Couldn't load bitmap from url: " + url, e);
		        } finally {
		            if (is != null) {
		                try {
		                    is.close();
		                } catch (IOException e) {
		                }
		            }
		        }
		 }
		 
		return bm;
	}
	@Override
	protected void onPostExecute(Bitmap result) {
		// Runs on the UI thread, and the handler is told only after the image was set.
		if(result!=null&&imgView!=null&&!result.isRecycled()){
			imgView.setImageBitmap(result);
			if(handler!=null){
				Message msg=Message.obtain();
				SimpleEntry<String, Bitmap> simpleEntry=new SimpleEntry<String, Bitmap>(url,result);
				msg.obj=simpleEntry;
				handler.sendMessage(msg);
			}
		}
	}
}
