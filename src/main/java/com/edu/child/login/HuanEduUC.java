/*
 * Runs a TV-side account login and registration flow against user-center HTTP endpoints, all state
 * held in one shared singleton. initUserNotes is expected to run first, since it alone sets the
 * MAC, client IP and version that later requests and QR payloads read. login then either replays
 * saved credentials silently or opens a dialog that toggles between LOGIN and REGISTER forms. Each
 * network call runs in an AsyncTask whose background half posts form fields through getResult and
 * whose main-thread half parses the reply, saves eduId to default SharedPreferences, swaps the
 * single dialog field and reports to the UcCallback.
 */
package com.edu.child.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.child.ebook.R;
import com.edu.child.ebook.common.Common;
import com.edu.child.ebook.common.NetParam;
import com.edu.util.HttpUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for every login-form button and as cancel listener for the login and
 * failure dialogs, so onClick routes purely by view id.
 */
public final class HuanEduUC implements View.OnClickListener,DialogInterface.OnCancelListener{
	
	private static final String TAG = HuanEduUC.class.getSimpleName();
	
	/**
	 * Read once when the singleton is built; sent as deviceType in every request and embedded in
	 * every QR payload.
	 */
	String DevicesInfo=Build.MODEL.trim();
	
	Context mContext;
	String mMac;
	String mUserIp;
	String mVersions;
	/**
	 * Timestamp behind the QR code currently on screen; scannedResult sends it back, so it must
	 * still match the code the user scanned, and each setStatus redraw replaces it.
	 */
	String mSignId;
	
	/**
	 * Eagerly created and shared by every caller, so overlapping flows overwrite each other's
	 * fields.
	 */
	static HuanEduUC instance= new HuanEduUC();
    
    private HuanEduUC() {}
    
    public static HuanEduUC getInstance(){
        return instance;
    }
    
    enum Status{
    	EMPTY,
    	LOGIN,
    	REGISTER
    }
    
    /**
     * Starts as REGISTER, so the first form shown opens on registration unless a silent login
     * already switched it to LOGIN; the value survives across rebuilt dialogs.
     */
    Status currentStatus=Status.REGISTER;    
    
    String userName;
    String password;
    /**
     * Stays "" until a successful reply, and callbacks on failure paths pass whatever value it
     * last held.
     */
    String eduId="";
    
    public void initUserNotes(final Context context,String userIp,String mac,String versions){
    	mContext = context;
    	mUserIp = userIp;
    	mMac=mac;
    	mVersions = versions;
    	// Nothing is done with the reply; any exception is printed and the task returns "".
    	new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... params) {
				String result="";		
				try{
					Bundle param=new Bundle();
					param.putString("versions", versions);
					param.putString("mac", mac);		
					param.putString("deviceType", DevicesInfo);
					param.putString("clientIp", userIp);
					// true selects POST, turning each Bundle entry into a form field.
					result=getResult(true,UcUrl.USER_SAVE_NOTES,param);
				} catch (Exception e){
					e.printStackTrace();
				}
	            return result;
			}
			@Override
			protected void onPostExecute(String result){
			}
		}.execute("");
    }
    /**
     * 查询本机 MAC 对应的 eduId，在主线程回调
     */
    public void getEduIdByMac(Context context, final String versions, final UcCallback callback){
    	mContext = context;
    	new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... params) {
				String result="";
				try{
					Bundle param=new Bundle();
					// Reads mMac from initUserNotes rather than a parameter, so it is still null
					// if that method has not run.
					param.putString("mac", mMac);
					param.putString("versions", versions);
					param.putString("deviceType", DevicesInfo);
					result=getResult(true,UcUrl.USER_GET_EDUID_BY_MAC,param);
				} catch (Exception e){
					e.printStackTrace();
				}
	            return result;
			}
			@Override
			protected void onPostExecute(String result){
				// Success here means only a non-empty reply; the raw body is passed as eduid with
				// flag 0, and an exception yields "" and therefore false.
				callback.postResult(0, !TextUtils.isEmpty(result), result);
			}
		}.execute("");
    }
    UcCallback mCallback;
    boolean isSilent= false;
    /**
     * Needs mContext from an earlier init call. With both saved credentials non-empty it logs in
     * silently behind a progress dialog, where success skips the success dialog but failure still
     * shows the failure dialog.
     */
    public void login(UcCallback callback){
		mCallback=callback;
    	// savePreference does nothing while prefs is null, so results are only persisted after
    	// this assignment.
    	prefs=PreferenceManager.getDefaultSharedPreferences(mContext);
    	userName = prefs.getString("userName", "");
    	password = prefs.getString("password", "");
    	if(!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(password)){
    		isSilent = true;
    		currentStatus = Status.LOGIN;
    		connectLogin();
    	}else{
    		isSilent = false;
    		creatLoginDialog().show();
    	}
	}
	
    /**
     * One slot for whatever dialog is showing; every show helper dismisses the previous one before
     * replacing it, keeping a single dialog on screen.
     */
    Dialog dialog;
    TextView title;
    TextView QRInfo_tv;
    ImageView QR_iv;
    Button confirmBtn;
    Button cancelBtn;
    Button goBtn;
    Button scannedBtn;
    
	/**
	 * Builds a fresh dialog each time and rebinds the widget fields; they must be assigned before
	 * setStatus, which reads them to fill texts and draw the QR code.
	 */
	private Dialog creatLoginDialog(){
		dialog = new Dialog(mContext, R.style.huan_edu_uc_dialog);		
		dialog.setContentView(R.layout.huan_edu_uc_login);
		
		title=(TextView)dialog.findViewById(R.id.huan_edu_uc_login_title);
		QRInfo_tv=(TextView)dialog.findViewById(R.id.huan_edu_uc_QRInfo_tv);
		QR_iv=(ImageView)dialog.findViewById(R.id.huan_edu_uc_QR_iv);
		confirmBtn=(Button)dialog.findViewById(R.id.huan_edu_uc_login_confirm_btn);
		cancelBtn=(Button)dialog.findViewById(R.id.huan_edu_uc_login_cancel_btn);
		goBtn=(Button)dialog.findViewById(R.id.huan_edu_uc_login_go_btn);	
		scannedBtn=(Button)dialog.findViewById(R.id.huan_edu_uc_scanned_btn);
		
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		goBtn.setOnClickListener(this);
		scannedBtn.setOnClickListener(this);
		
		dialog.setOnCancelListener(this);
		setStatus(currentStatus);
		return dialog;
	}
	
	/**
	 * The progress dialog replaces the form, discarding typed text; a failure later rebuilds the
	 * form through creatLoginDialog.
	 */
	private void creatProgressDialog(){
    	ProgressDialog progress = new ProgressDialog(mContext);
    	if(dialog != null){
    		dialog.dismiss();
    	}
    	progress.show();
    	dialog = progress;
    }
	
	/**
	 * In silent mode the old dialog is only dismissed; the pay-status check below runs in both
	 * modes.
	 */
	private void showSucceedAlertDialog(){
		if(dialog != null){
    		dialog.dismiss();
    	}
		if(!isSilent){
			dialog = new Dialog(mContext, R.style.huan_edu_uc_dialog);		
			dialog.setContentView(R.layout.huan_edu_uc_info);
			
			TextView title=(TextView) dialog.findViewById(R.id.huan_edu_uc_info_title);
			TextView responseTitle=(TextView) dialog.findViewById(R.id.huan_edu_uc_info_response_title);
			TextView info=(TextView) dialog.findViewById(R.id.huan_edu_uc_info_response_info);
			
			// EMPTY has no case, leaving the layout's default texts.
			switch(currentStatus){
				case LOGIN:
					title.setText(R.string.huan_edu_uc_login_title);
					
					responseTitle.setText(R.string.huan_edu_uc_success_login_response_title);
					info.setText(R.string.huan_edu_uc_success_login_response_info);
				break;
				case REGISTER:
					title.setText(R.string.huan_edu_uc_register_title);
					
					responseTitle.setText(R.string.huan_edu_uc_success_register_response_title);
					info.setText(R.string.huan_edu_uc_success_register_response_info);
				break;
			}
			
			View confirmBtn=dialog.findViewById(R.id.huan_edu_uc_info_confirm_btn);	
			confirmBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});		
			dialog.show();
		}
		
		//查询支付状态
		Common.getInstance().checkPayStatus(mContext);
	}
	
	/**
	 * Set from the reply by connectLogin and connectRegister to -1, -2 or 0, and read here to
	 * choose the failure message.
	 */
	private int loginFlag=0;
	
	/**
	 * Its OK button reopens the form in currentStatus; cancelling it goes through onCancel, which
	 * finishes the host Activity.
	 */
	private void showFailedAlertDialog(){
		if(dialog != null){
    		dialog.dismiss();
    	}
		dialog = new Dialog(mContext, R.style.huan_edu_uc_dialog);		
		dialog.setContentView(R.layout.huan_edu_uc_info);
		
		TextView title=(TextView) dialog.findViewById(R.id.huan_edu_uc_info_title);
		TextView responseTitle=(TextView) dialog.findViewById(R.id.huan_edu_uc_info_response_title);
		TextView info=(TextView) dialog.findViewById(R.id.huan_edu_uc_info_response_info);
		
		switch(currentStatus){
			case LOGIN:
				title.setText(R.string.huan_edu_uc_login_title);
				
				responseTitle.setText(R.string.huan_edu_uc_error_login_response_title);
				if(loginFlag==-1){
					info.setText(R.string.huan_edu_uc_error_login_pwd);
				}else if(loginFlag==-2){
					info.setText(R.string.huan_edu_uc_error_login_username);
				}else{
					info.setText(R.string.huan_edu_uc_error_login);
				}
			break;
			case REGISTER:
				title.setText(R.string.huan_edu_uc_register_title);
				
				responseTitle.setText(R.string.huan_edu_uc_error_register_response_title);
				if(loginFlag==-1){
					info.setText(R.string.huan_edu_uc_error_register_response_info);
				}else if(loginFlag==-2){
					info.setText(R.string.huan_edu_uc_error_register_phone_exist);
				}
			break;
		}
		
		View confirmBtn=dialog.findViewById(R.id.huan_edu_uc_info_confirm_btn);	
		confirmBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				creatLoginDialog().show();
			}
		});	
		dialog.setOnCancelListener(this);
		dialog.show();
		
	}
	
	/**
	 * Does nothing while dialog is null. Otherwise switches the form's rows, labels and focus
	 * chain for the requested mode and redraws the QR code with a new signId; currentStatus is
	 * updated only after the widgets are changed.
	 */
	private void setStatus(Status status){
		if(dialog!=null){
			switch(status){
		    	case REGISTER:
		    		dialog.findViewById(R.id.huanuc_register_confirm_row).setVisibility(View.VISIBLE);
		    		((TextView)dialog.findViewById(R.id.huan_edu_uc_pwd_label)).setText(R.string.huan_edu_uc_password_label);
		    		title.setText(R.string.huan_edu_uc_register_title);
		    		QRInfo_tv.setText(R.string.huan_edu_uc_register_qrinfo);
					confirmBtn.setText(R.string.huan_edu_uc_register_btn);
					goBtn.setText(R.string.huan_edu_uc_goto_login_btn);				
					
					EditText user_edit =(EditText)dialog.findViewById(R.id.huan_edu_uc_user_edit);
					EditText password_edit =(EditText)dialog.findViewById(R.id.huan_edu_uc_password_edit);
					EditText password_confirm_edit =(EditText)dialog.findViewById(R.id.huan_edu_uc_password_confirm_edit);
					password_edit.setNextFocusDownId(R.id.huan_edu_uc_password_confirm_edit);
					password_confirm_edit.setNextFocusDownId(R.id.huan_edu_uc_login_confirm_btn);
					// Both password boxes are pre-filled with the last password, which login sets
					// to "" when none is saved.
					password_edit.setText(password);
					password_confirm_edit.setText(password);
					user_edit.requestFocus();
										
					try{
						//获取二维码数据
						mSignId=getTime();
						// Yields text of the form <URL>?mac=<mMac>&signId=<17-digit
						// time>&versions=<mVersions>&deviceType=<model>, with the values appended
						// unencoded.
						String QR_Contents=UcUrl.USER_2QR_REGISTER+"?"
								   +"mac="+mMac+"&"
					               +"signId="+mSignId+"&"
							       +"versions="+mVersions+"&"
					               +"deviceType="+DevicesInfo;
						//生成二维码
						Bitmap qrBitmap = encodeAsBitmap(QR_Contents, 160, 160);
						Drawable drawable = new BitmapDrawable(qrBitmap);
						QR_iv.setBackgroundDrawable(drawable);		
					}catch(WriterException e){
						e.printStackTrace();
					}
		    	
		    		break;
		    	case LOGIN:
		    		dialog.findViewById(R.id.huanuc_register_confirm_row).setVisibility(View.GONE);
		    		((TextView)dialog.findViewById(R.id.huan_edu_uc_pwd_label)).setText(R.string.huan_edu_uc_password_input_label);
		    		title.setText(R.string.huan_edu_uc_login_title);
		    		QRInfo_tv.setText(R.string.huan_edu_uc_login_qrinfo);
					confirmBtn.setText(R.string.huan_edu_uc_login_btn);
					goBtn.setText(R.string.huan_edu_uc_goto_register_btn);
					
					EditText user_edit2=(EditText)dialog.findViewById(R.id.huan_edu_uc_user_edit);
					EditText password_edit2=(EditText)dialog.findViewById(R.id.huan_edu_uc_password_edit);
					
					password_edit2.setNextFocusDownId(R.id.huan_edu_uc_login_confirm_btn);
					
					user_edit2.setText(userName);
					
					if(!TextUtils.isEmpty(userName)){
						password_edit2.requestFocus();	
					}else{
						user_edit2.requestFocus();	
					}
					try{
						//获取二维码数据
						mSignId=getTime();
						String QR_Contents=UcUrl.USER_2QR_LOGIN+"?"
								   +"mac="+mMac+"&"
					               +"signId="+mSignId+"&"
							       +"versions="+mVersions+"&"
					               +"deviceType="+DevicesInfo;
						//生成二维码
						Bitmap qrBitmap=encodeAsBitmap(QR_Contents, 160, 160);
						Drawable drawable=new BitmapDrawable(qrBitmap);
						QR_iv.setBackgroundDrawable(drawable);		
					}catch(WriterException e){
						e.printStackTrace();
					}
		    		break;
		    }
			currentStatus=status;
		}
	}
	
	/**
	 * Pattern yyyyMMddHHmmssSSS gives a 17-digit string down to milliseconds in the device's time
	 * zone.
	 */
	private String getTime(){
		SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String time=sdf.format(new Date());
		return time;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
    	case R.id.huan_edu_uc_login_confirm_btn:
    		// Goes to the private login(Status) overload, which validates the form, not to
    		// login(UcCallback).
    		login(currentStatus);
    		break;
    	case R.id.huan_edu_uc_login_cancel_btn:
    		if(dialog!=null){
    			dialog.cancel();
    		}
    		break;
    	// Toggles mode on the existing dialog without rebuilding it; a new QR code and signId are
    	// produced each time.
    	case R.id.huan_edu_uc_login_go_btn:
    		switch(currentStatus){
	    		case LOGIN:
	    			setStatus(Status.REGISTER);
	    		break;
	    		case REGISTER:
	    			setStatus(Status.LOGIN);
	    		break;
	    		default:
    		}
    		break;
    	case R.id.huan_edu_uc_scanned_btn:
    		scannedResult();
    		break;
    	default:
		}
	}
	
	/**
	 * Shows the progress dialog before the request; mSignId is read on the background thread.
	 */
	private void scannedResult(){
		creatProgressDialog();
		//扫码成功,获取返回数据:eduId|电话号码
		new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... params) {
				String result="";		
				try{
					Bundle param=new Bundle();
					param.putString("signId", mSignId);
					result=getResult(true,UcUrl.USER_2QR_GET_RESULT,param);
				} catch (Exception e) { 
					e.printStackTrace();
				}
	            return result;
			}
			@Override
			protected void onPostExecute(String result){
				Log.i(TAG, "scannedResult...result="+result);
				boolean isSucceed=false;
				// Reply handling: empty or "-1" shows the info2 toast, "-2" shows the info1 toast,
				// anything else is parsed as JSON with eduId and phone. On success only eduId is
				// saved, not the credentials, so a later login() is silent only if credentials
				// were stored earlier.
				if(!TextUtils.isEmpty(result)&&   !"-1".equals(result)){
					if(!"-2".equals(result)){
			    		try{
			    			JSONObject json=new JSONObject(result);
							eduId=json.getString("eduId");
							userName=json.getString("phone");
							savePreference("eduId", eduId);
							isSucceed=true;
			    		}catch(JSONException e){
			    			e.printStackTrace();
			    		}
					}else{
						// dialog is the progress dialog at this point, used only for its context.
						Toast.makeText(dialog.getContext(),R.string.huan_edu_uc_error_2qr_info1, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(dialog.getContext(),R.string.huan_edu_uc_error_2qr_info2, Toast.LENGTH_SHORT).show();
				}
				// Flag 1 marks a register-side result and 0 a login-side one; EMPTY keeps 0.
				int what=0;
				switch(currentStatus){
		    		case REGISTER:
		    			what=1;
		    		break;
		    		case LOGIN:
		    			what=0;
		    		break;
					default:
				}
				
				// The callback fires only on success; failure silently reopens the form, whereas
				// connectLogin and connectRegister call back in both outcomes.
				if(isSucceed){
					showSucceedAlertDialog();
					if(mCallback!=null){
			    		mCallback.postResult(what, isSucceed,eduId);
					}
				}else{
					//登陆失败
					dialog.dismiss();
					creatLoginDialog().show();
				}
			}
		}.execute("");
	}
	
	/**
	 * Checks in order: both fields non-empty, user name exactly 11 characters matching a 1
	 * followed by ten digits ("13800000000" passes, "23800000000" fails), and for REGISTER a
	 * trimmed password of 6 to 11 characters plus a matching confirmation. Each failure shows a
	 * toast and leaves the dialog open; EMPTY does nothing.
	 */
	private void login(Status status){
		EditText user_edit=(EditText) dialog.findViewById(R.id.huan_edu_uc_user_edit);
		EditText password_edit=(EditText)dialog.findViewById(R.id.huan_edu_uc_password_edit);
		
		if(TextUtils.isEmpty(user_edit.getText())||TextUtils.isEmpty(password_edit.getText())){
			Toast.makeText(dialog.getContext(),R.string.huan_edu_uc_error_info, Toast.LENGTH_SHORT).show();
			return;
		}
		// Trimmed values go into the fields the background tasks read.
		userName = user_edit.getText().toString().trim();
		password = password_edit.getText().toString().trim();
		
		if(userName.length()!=11){
			Toast.makeText(dialog.getContext(),R.string.huan_edu_uc_error_phone_info, Toast.LENGTH_SHORT).show();
			return;
		}else{
			String regular = "[1]{1}[0-9]{10}";
			if(!userName.matches(regular)){
				Toast.makeText(dialog.getContext(),R.string.huan_edu_uc_error_phone_format, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		if(status == Status.REGISTER){
			if(!(password.length()>=6&&password.length()<=11)){
				Toast.makeText(dialog.getContext(),R.string.huan_edu_uc_error_password_info, Toast.LENGTH_SHORT).show();
				return;
			}
			
			EditText password_confirm_edit=(EditText)dialog.findViewById(R.id.huan_edu_uc_password_confirm_edit);
			// The confirmation is compared as typed against the trimmed password, so extra spaces
			// around it make it mismatch.
			if(TextUtils.isEmpty(password_confirm_edit.getText())||!password_confirm_edit.getText().toString().equals(password)){
				Toast.makeText(dialog.getContext(),R.string.huan_edu_uc_error_pwd_confirm_info, Toast.LENGTH_SHORT).show();
				return;
			}else{
				connectRegister();
			}
		}else if(status == Status.LOGIN){
			connectLogin();
		}
	}
	/**
	 * Posts phone, password, versions and deviceType; unlike connectLogin it sends no mac.
	 */
	private void connectRegister(){
		creatProgressDialog();
		new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... params) {
				String result="";		
				try{
					Bundle param=new Bundle();
					param.putString("phone", userName);
					param.putString("password", password);
					param.putString("versions", mVersions);
					param.putString("deviceType", DevicesInfo);
					result=getResult(true,UcUrl.USER_REGISTER_EDUID,param);
				} catch (Exception e) { 
					e.printStackTrace();
				}
	            return result;
			}
			@Override
			protected void onPostExecute(String result){ 
				Log.i(TAG, "connectRegister...result="+result);
				boolean isSucceed=false;
				// Reset first so a flag left from an earlier attempt cannot choose the message for
				// this one.
				loginFlag=0;
				// An empty reply or unparsable JSON leaves loginFlag at 0 and isSucceed false.
				if(!TextUtils.isEmpty(result)){
					if("-1".equals(result)){
						loginFlag=-1;
					}else if("-2".equals(result)){
						loginFlag=-2;
					}else{
						try{
			    			JSONObject json=new JSONObject(result);
							eduId=json.getString("eduId");
							
							savePreference("userName", userName);
							savePreference("password", password);
							savePreference("eduId", eduId);
							isSucceed=true;
			    		}catch(JSONException e){
			    			e.printStackTrace();
			    		}
					}
				}
				if(isSucceed){
					showSucceedAlertDialog();
				}else{
					showFailedAlertDialog();
				}
				// Runs after the result dialog is shown, on both outcomes, with flag 1; eduId may
				// still hold a value from an earlier run.
				if(mCallback!=null){
					mCallback.postResult(1, isSucceed,eduId);
				}
			}
		}.execute("");
	}
	/**
	 * Shared by silent and manual login; adds mac and a fixed loginType of "Tv" to the
	 * credentials.
	 */
	private void connectLogin(){
		creatProgressDialog();
		new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... params) {
				String result="";		
				try{
					Bundle param=new Bundle();
					param.putString("userName", userName);
					param.putString("password", password);
					param.putString("versions", mVersions);
					param.putString("mac", mMac);
					param.putString("deviceType", DevicesInfo);	
					param.putString("loginType","Tv");
					result=getResult(true,UcUrl.USER_LOGIN,param);
				}catch(Exception e){
					e.printStackTrace();
				}
	            return result;
			}
			@Override
			protected void onPostExecute(String result){ 
				Log.i(TAG, "connectLogin...result="+result);
				boolean isSucceed=false;
				loginFlag=0;
				if(!TextUtils.isEmpty(result)){
					// On success the credentials are saved too, which is what lets the next
					// login() call run silently.
					if("-1".equals(result)){//帐号或者密码错误
						loginFlag=-1;
					}else if("-2".equals(result)){//手机号不存在
						loginFlag=-2;
					}else{
						try{
			    			JSONObject json=new JSONObject(result);
							eduId=json.getString("eduId");
							savePreference("userName", userName);
							savePreference("password", password);
							savePreference("eduId", eduId);		
							isSucceed=true;
			    		}catch(JSONException e){
			    			e.printStackTrace();
			    		}
					}
				}
				if(isSucceed){
					showSucceedAlertDialog();
				}else{
					showFailedAlertDialog();
				}
				if(mCallback!=null){
					mCallback.postResult(0, isSucceed,eduId);
				}
			}
		}.execute("");
	}
	
	/**
	 * Hints are built only when the content needs UTF-8; otherwise null hints leave charset and
	 * margin to library defaults. Modules are copied row by row at offset y * width, set ones as
	 * opaque black and the rest as opaque white, into an ARGB_8888 bitmap.
	 */
	private Bitmap encodeAsBitmap(String contents, int desiredWidth, int desiredHeight) throws WriterException {
	    Map<EncodeHintType,Object> hints = null;
	    String encoding = guessAppropriateEncoding(contents);
	    if (encoding != null) {
	      hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
	      hints.put(EncodeHintType.CHARACTER_SET, encoding);
	      hints.put(EncodeHintType.MARGIN, 1);
	    }
	    MultiFormatWriter writer = new MultiFormatWriter();
	    BitMatrix result = writer.encode(contents, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight, hints);
	    int width = result.getWidth();
	    int height = result.getHeight();
	    int[] pixels = new int[width * height];
	    for (int y = 0; y < height; y++) {
	      int offset = y * width;
	      for (int x = 0; x < width; x++) {
	        pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
	      }
	    }

	    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	    return bitmap;
	  }

	  /**
	   * Returns "UTF-8" as soon as any character exceeds 0xFF, otherwise null.
	   */
	  private String guessAppropriateEncoding(CharSequence contents) {
	    // Very crude at the moment
	    for (int i = 0; i < contents.length(); i++) {
	      if (contents.charAt(i) > 0xFF) {
	        return "UTF-8";
	      }
	    }
	    return null;
	  }
	  
	  private SharedPreferences prefs=null;
	  
	  /**
	   * commit writes synchronously on the calling thread, here the main thread.
	   */
	  private void savePreference(String preferenceKey, String preferenceValue) {
		  if(prefs!=null){
			  SharedPreferences.Editor edit = prefs.edit();
			  edit.putString(preferenceKey, preferenceValue);
			  edit.commit();
		  }
	  }
	  
	/**
	 * POST turns each Bundle key into a form pair in keySet order; GET hands the Bundle to
	 * HttpUtil unchanged. Exceptions propagate to the calling task, which prints them and returns
	 * "".
	 */
	private String getResult(boolean isPost,String url,Bundle param)throws Exception{
		String result;
		if(isPost){
			ArrayList<NameValuePair> list=new ArrayList<NameValuePair>();
			if(param!=null){
				for(String key:param.keySet()){
					list.add(new BasicNameValuePair(key,param.getString(key)));
				}
			}
			result=HttpUtil.doPost(mContext, url, list);
		}else{
			result=HttpUtil.doGet(mContext, url, param);
		}
		return result;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(mContext!=null&& mContext instanceof Activity){
			if(mCallback!=null){
				mCallback.postResult(1, false,eduId);
			}
			((Activity) mContext).finish();
		}
	}
	
    /**
     * registerFlag is 1 for register-side results and 0 for login-side ones; eduid may be a stale
     * or raw value depending on the caller.
     */
    public interface UcCallback {
        public void postResult(int registerFlag,boolean isLoginSucceed,String eduid);
    }

    /**
     * 用户中心的请求地址，NetParam.updateHuanUCURL 可以改写它们
     */
    public static class UcUrl {
        /**
         * Copied from NetParam when UcUrl is first initialized; the fields are not final, so later
         * assignments apply to requests and QR codes built after them.
         */
        public static String
                USER_SAVE_NOTES = NetParam.UcUrl.USER_SAVE_NOTES,
                USER_REGISTER_EDUID = NetParam.UcUrl.USER_REGISTER_EDUID,
                USER_LOGIN = NetParam.UcUrl.USER_LOGIN,
                USER_2QR_LOGIN = NetParam.UcUrl.USER_2QR_LOGIN,
                USER_2QR_REGISTER = NetParam.UcUrl.USER_2QR_REGISTER,
                USER_2QR_GET_RESULT = NetParam.UcUrl.USER_2QR_GET_RESULT,
                USER_GET_EDUID_BY_MAC = NetParam.UcUrl.USER_GET_EDUID_BY_MAC;
    }
}
