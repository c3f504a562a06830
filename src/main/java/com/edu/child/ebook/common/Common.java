/*
 * Holds app-wide state and helpers behind one eagerly created instance: a shared User, a single
 * progress dialog with a timeout handler, and a first-run flag. initApp registers the device once
 * per process. checkPayStatus asks the pay server whether the stored eduId has bought the product
 * PARENT_ID and writes the answer into the shared User. Static helpers start activities, check
 * JSON arrays, and read a per-key first-launch flag.
 */
package com.edu.child.ebook.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.edu.child.ebook.R;
import com.edu.manager.UserActionData;
import com.edu.util.ContextUtil;
import com.edu.util.GlobalMethod;
import com.edu.util.HttpUtil;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
	public static final boolean TAG_DEV_PANDA = false;
	/**
	 * The device-model flags are computed once, when the class loads, from the Build.MODEL prefix.
	 */
	public static final boolean TAG_DEV_MUIBOX = Build.MODEL.startsWith("MiBOX");
	public static final boolean TAG_DEV_iS = Build.MODEL.startsWith("IP840");
	public static final String PARENT_ID = "80005";
	public static final boolean IS_FREE = true;//是否全部免费的电子书（随便展示数据给所有用户看）
	public static final boolean TAG_SHOW_MODE = false;//true:数据修改的展示模式
	protected static final String TAG = Common.class.getSimpleName();
	
	private static Common instance = new Common();
	public static int QILOGO_LEVEL = 2;//0:进入即消失; 1: 玩两遍消失; 2:教育玩策略, 3. 一直显示
	public static boolean IS_STOP_PAY = false; //进入学习产品, 是否停用支付功能: true:停用; false:开启
	private ProgressDialog progressDialog;
	private Handler canelProgressHandler;
	private User user = new User();
	/**
	 * Lives on the singleton, so initApp does its work only on the first call in a process.
	 */
	private boolean isFirstRun = true;

	public void initApp(Activity context) {
		if(isFirstRun){
			isFirstRun = false;
			UserActionData.getInstance().registerDevices(context);
			UserActionData.addActionControl(context, "应用初始化", "首页", "首页");
		}
	}
	
	public void exitApp(Activity context) {
		
	}
	
	public void start(Activity context) {
		Log.w(TAG, "start("+ context.getClass().getSimpleName() + ") ");
	}
	
	public void stop(Activity context) {
		
		Log.w(TAG, "stop("+ context.getClass().getSimpleName() + ") ");
	}
	
	public static void startActivity(Context packageContext, Class<?> cls) {
		
		startActivity(packageContext, cls, null);
	}

    /**
     * 这个方法是判断设置是否第一次
     * @param con
     * @param key_id
     * @return
     */
    public boolean isFirst(Context con, String key_id) {

        // Each key_id names its own preferences file, so every key tracks its first launch on its
        // own; the first call returns true and stores false, and later calls return false.
        SharedPreferences shared = con.getSharedPreferences(key_id, Context.MODE_PRIVATE);
        boolean isFirst = shared.getBoolean("isFrist", true);
        if(isFirst){
            Log.e("Welcome", "首次");
            //当第一次启动之后就把"isFrist" = false保存到SharedPreferences里面去
            SharedPreferences.Editor edit = shared.edit();
            edit.putBoolean("isFrist", false);
            edit.commit();
        }
        Log.e("Welcome", "首次+1");
        return isFirst;
    }
	
	/**
	 * 通过反射清除 GridView 的选中位置
	 * @param view
	 */
	public void clearGridViewSelectionInt(View view) {
		try{
			// setSelectionInt is not public, so it is found among GridView's declared methods and
			// made accessible; -1 means no selected position. Any failure is only printed.
			Class<GridView> c = GridView.class;
			Method[] methods = c.getDeclaredMethods();
			for (Method method : methods) {
				if ("setSelectionInt".equals(method.getName())) {
					method.setAccessible(true);
					method.invoke(view,-1);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * 按类名启动本应用包名下的 Activity
     * @param context
     * @param activity
     */
    public void trunActivity(Context context,String activity){
        Intent in= new Intent();
        // The class name is the package name followed directly by activity, so activity must start
        // with a dot; for example, package com.a plus ".Main" gives com.a.Main.
        in.setClassName(context,context.getPackageName()+activity);
        Log.e(TAG,"包名="+context.getPackageName());
        context.startActivity(in);
    }
	
	public static void startActivity(Context packageContext, Class<?> cls, Bundle bundle) {
		
		Intent intent = new Intent();
		// CLEAR_TOP brings back an existing instance of cls in the task and finishes the
		// activities above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(packageContext, cls);
		if (bundle != null) {
			// The optional bundle travels nested under the single extra key BUNDLE, so the target
			// must read it from there.
			intent.putExtra("BUNDLE", bundle);
		}
		packageContext.startActivity(intent);
	}

	
	public static Common getInstance() {
		return instance;
	}

	public static boolean hasJSONArray(JSONObject json, String keyName) throws JSONException {
    	boolean resultBoolean = false;
    	// True only when the key exists and holds a non-empty JSONArray; a null json or a missing
    	// key gives false.
    	if(json != null && json.has(keyName)) {
			Object valueObj = json.get(keyName);
			resultBoolean = valueObj != null && valueObj instanceof JSONArray && ((JSONArray) valueObj).length()>0;
    	}
    	return resultBoolean;
    }


    public static User getUser(){
		return Common.getInstance().user;
	}
    
    public void showProgressDialog(final Context context,int sMsgId) {
    	// Only one dialog exists at a time: a call while one is showing does nothing, and a hidden
    	// leftover is cancelled before a new one is made.
    	if(progressDialog != null){
    		if(progressDialog.isShowing()){
    			return ;
    		} else {
    			progressDialog.cancel();
    			progressDialog = null;
    		}
    	}
    	
    	try{
        	// The dialog is indeterminate and the user cannot cancel it, so only
        	// cancelProgressDialog or the timeout closes it.
        	ProgressDialog progressTmp = ProgressDialog.show(context, null, context.getResources().getString(sMsgId), true,false); 
        	
        	if(canelProgressHandler == null) {
        		// The handler is created once and reused; its callback closes a dialog still
        		// showing when message 100 arrives and tells the user that loading failed.
        		canelProgressHandler = new Handler(new Handler.Callback(){
        			@Override
        			public boolean handleMessage(Message msg) {
						boolean handleMessage = false;
        				if(progressDialog != null){
        					if(progressDialog.isShowing()){
        						progressDialog.cancel();
        						progressDialog = null;
                            	ContextUtil.showToast(context, R.string.progress_fail_message);
                            	Log.d(Common.class.getSimpleName(), "progressDialog - cancel");
								handleMessage = true;
        					}
        				}
						return handleMessage;
        			}
        		});
        	}
        	progressDialog = progressTmp;
        	
        	// Restarts the 10000 ms timer, so each new dialog gets a full ten seconds before the
        	// timeout closes it.
        	canelProgressHandler.removeMessages(100);
        	canelProgressHandler.sendEmptyMessageDelayed(100, 10000);
        }catch(Exception e){
        	Log.e(Common.class.getSimpleName(), "showProgressDialog - 加载进度条 创建失败!",e);
        	// Dropping the handler makes the next call build a fresh one.
        	canelProgressHandler = null;
        }
     }

	/**
	 * cancel progress bar for reloading
	 */
	public void cancelProgressDialog() {
		if (progressDialog != null) {
			// A dialog that is not showing is left in place; the next showProgressDialog cancels
			// it.
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
				progressDialog = null;
				if (canelProgressHandler != null) {
					canelProgressHandler.removeMessages(100);
				}
			}
		}
	}
    
    public void checkPayStatus(Context context)  {
    	 getUser().setPay(false);
		 // The user is marked CHECKING until the server answers; if the request throws, that
		 // status stays.
		 getUser().setPayStatus(User.PAY_STATUS.CHECKING);
		 String eduId  = GlobalMethod.getPreferences(context, "eduId");
		 // Without a stored eduId there is no account to ask about, so the result is NOPAY at
		 // once.
		 if(TextUtils.isEmpty(eduId)){
			 getUser().setPay(false);		
			 getUser().setPayStatus(User.PAY_STATUS.NOPAY);
		 } else {
			Bundle params = new Bundle();
			params.putString("huanId", eduId);
			params.putString("productType", "GOODSTYPE_01");
			params.putString("productId", Common.PARENT_ID);
			String url  = NetParam.URL.PRE_URL_FOR_PAY + "checkProductStatus";
			try {
				String result = HttpUtil.doGet(context, url, params);
				Log.d(TAG, "播放权限 验证状态:" + result + " (0代表已支付并具有播放权限)  user id:" + params.getString("huanId"));
				if (!TextUtils.isEmpty(result)) {
					// Reply mapping: "0" gives paid and SUCCESS, "-1" gives TIMEOUT, and any other
					// text or an empty reply gives NOPAY.
					if (result.equals("0")) {
						getUser().setPay(true);
						getUser().setPayStatus(User.PAY_STATUS.SUCCESS);
					} else {
						getUser().setPay(false);
						getUser().setPayStatus(result.equals("-1") ? User.PAY_STATUS.TIMEOUT : User.PAY_STATUS.NOPAY);
					}
				} else {
					getUser().setPay(false);
					getUser().setPayStatus(User.PAY_STATUS.NOPAY);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
}
