/*
 * Runs the main screen of a TV story catalogue. On create it first checks the network. With a
 * connection it initialises shared app helpers, registers a user id from the IP and MAC addresses,
 * and builds five category buttons. It then requests the category list, and the arrival of that
 * list triggers the product request for the current category, which fills the grid. Switching
 * category goes through the activity's own Handler, with the category index as the message code.
 * Alongside this, an update check can lead to a dialog, an APK download, a signature check and an
 * install intent, and a promotional poster request runs in parallel.
 */
package com.edu.child.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.edu.api.GridViewDivideImage;
import com.edu.child.ebook.adapter.EBookAdapter;
import com.edu.child.ebook.bean.MyApkInfo;
import com.edu.child.ebook.bean.Productitem;
import com.edu.child.ebook.bean.Sign;
import com.edu.child.ebook.common.Common;
import com.edu.child.ebook.common.MediaPlayerHuanTV;
import com.edu.child.ebook.common.NetParam;
import com.edu.child.ebook.common.Pay;
import com.edu.child.login.HuanEduUC;
import com.edu.manager.NetworkConnectManager;
import com.edu.manager.UserActionData;
import com.edu.util.ContextUtil;
import com.edu.util.GlobalMethod;
import com.edu.util.UpdateTagSingleton;
import com.huan.edu.tvplayer.bean.MediaBean;
import com.huan.edu.tvplayer.util.Log_TvPlayer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;

import tv.huan.sdk.tj.external.TVProbe;

/**
 * The activity is its own Handler callback, so handler.sendEmptyMessage(index) comes back to
 * handleMessage on the main thread with index as msg.what.
 */
public class MainActivity extends Activity implements OnClickListener,OnItemClickListener, OnFocusChangeListener, Callback{
	
	private static final String TAG = "MainActivity";
	public static final String PAGE_NAME = "故事城";
	private Activity mContext;
	/**
	 * btnIDS and imgIDS are parallel arrays: index k pairs button k with image k and is also the
	 * category index used by currentPage and ebookTypes, so both arrays must keep the same length
	 * and order.
	 */
	private final int btnIDS[] = { 
			R.id.sound_nav_free,
			R.id.sound_nav_new,
			R.id.sound_nav_fairy_tale,
			R.id.sound_nav_baby,
			R.id.sound_nav_tradition,
	};
	private final int imgIDS[] = { 
			R.id.top_animal_free,
			R.id.top_animal_new,
			R.id.top_animal_fariy_tales,
			R.id.top_animal_baby,
			R.id.top_animal_tradition,
	};

	private GridViewDivideImage gridView;
	private View progressbar;
	/**
	 * Index of the selected category; it must stay between 0 and btnIDS.length - 1, because
	 * setTitleData and onItemClick call ebookTypes.get(currentPage) directly.
	 */
	public int currentPage = 0;
	private boolean isExit;
	private ArrayList<Sign> ebookTypes;
	/**
	 * Rebuilt by setPageData on every category load; onItemClick reads it by grid position, so its
	 * order must match the adapter's list.
	 */
	ArrayList<Productitem> ebookProducts = new ArrayList<Productitem>();
	private TextView versions_tv;
	/**
	 * Filled asynchronously by the user-centre callback and sent as "huanId" with each product
	 * request; a request made before the callback returns sends it as null.
	 */
	protected String eduId;
	private Handler handler = new Handler(this);
	/**
	 * Set in handleMessage when the requested category differs from the current one, and read by
	 * creatGridView to decide whether to move focus to the first grid item.
	 */
	private boolean changePage;
	
	
	private AlertDialog mainDialog = null;
	private Dialog dialog;
	/**
	 * Static list shared with the player: parserJSON clears it and refills it from each package's
	 * "info" array, and onItemClick passes it whole together with the clicked position.
	 */
	public static ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();
	/**
	 * Non-null while a download is running; both update-dialog buttons treat a null or cancelled
	 * handler as "idle", and it is reset to null when the download succeeds or fails.
	 */
	private HttpHandler downloadHttpHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "OnCreate");
		mContext = this;
		setContentView(R.layout.activity_cate_list);
		TVProbe.init(this);
		// Without a network only the alert is shown, and its confirm button finishes the activity,
		// so init, the update check and the poster request never run.
		if (!ContextUtil.isNetworkAvailable(this)) {
			ContextUtil.showAlertDialog(this, getString(R.string.network_info),
					getString(R.string.network_confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
						}
					});
		} else {
			//初始化更新tag compolraCollecttionIndex,QILOGO_LEVEL
			GlobalMethod.initUpdateTagCollboratLogoIndext(mContext);
			Common.getInstance().initApp(this);
			Common.getInstance().checkPayStatus(this);
			progressbar = findViewById(R.id.ebook_progressbar);
			// The caller can choose the starting category through a "BUNDLE" extra holding
			// "currentpage"; a missing key gives 0.
			Bundle bundle = getIntent().getBundleExtra("BUNDLE");
			
			if(bundle!=null){
				int page = bundle.getInt("currentpage",0);
				Log.i(TAG, "page ="+page);
				currentPage = page;
			}
			// eduId has no initial value, so this branch runs on each create. The callback stores
			// the id under the preference "eduId" and shows it up to the first underscore:
			// "123_ab" shows "ID:123", while "_ab" (underscore at index 0) shows "ID:_ab".
			if (TextUtils.isEmpty(eduId)) {
				String ip = GlobalMethod.getLocalIPAddress();
				String mac = GlobalMethod.getMacAddress(mContext);
				HuanEduUC.getInstance().initUserNotes(this,ip,mac,"audioStory");
				LogUtils.i("注册huanId");
				HuanEduUC.getInstance().getEduIdByMac(mContext, UpdateTagSingleton.getUPDATE_TAG(mContext), new HuanEduUC.UcCallback() {
					
					@Override
					public void postResult(int typeid, boolean result, String id_info) {
						LogUtils.i("story eduId = "+id_info);
						eduId = id_info;
						GlobalMethod.savePreference(mContext, "eduId", id_info);
						if(TextUtils.isEmpty(id_info)){
							((TextView)findViewById(R.id.is_login)).setText(R.string.is_not_login);
						}else{
							if(id_info.indexOf("_")>0){
								((TextView)findViewById(R.id.is_login)).setText("ID:"+id_info.substring(0,id_info.indexOf("_")));
							}else{
								((TextView)findViewById(R.id.is_login)).setText("ID:"+id_info);
							}
						}
					}
				});
			}
			// init must come after progressbar is looked up, because netDataRootClass inside init
			// makes it visible.
			init();
			//统计各页面用户存在标记
			UserActionData.addActionControl(this, "故事城初始化", PAGE_NAME, PAGE_NAME);
			//检测APK是否更新
			checkAppUpdate();
			//活动、促销信息
			setEventPlaningPoser();
		}
	}

	/**
	 * 活动、促销信息
	 */
	private void setEventPlaningPoser() {
		//执行网络请求，GO
		if(GlobalMethod.isNetworkAvailable(this)){
			// A POST with no parameters; failures are ignored and the screen works without the
			// poster.
			new HttpUtils().send(HttpMethod.POST, NetParam.URL.SERVER_URL + "/story_queryPosterByPid.ws",new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.i("Story poster="+responseInfo.result);
					String posterInfo = responseInfo.result;
					// The body is parsed only if it is non-empty and lacks the server's error
					// marker text; a non-empty "poster" URL then opens the poster dialog.
					if(!TextUtils.isEmpty(posterInfo) && !posterInfo.contains("访问出错")){
						JSONObject json = JSON.parseObject(posterInfo);
						if(json.containsKey("poster")){
							String url = json.getString("poster");
							if(!TextUtils.isEmpty(url))
								//执行获取活动、促销信息
								GlobalMethod.getEventPlaningPoster(MainActivity.this,url).show();
						}
					}
				}
				
			});
		}
	}

	/**
	 * 检测APK是否需要更新...
	 */
	private void checkAppUpdate(){
		//启动线程请求服务端...
		RequestParams params = new RequestParams();
		// The current update tag is sent as "versions", and the reply is parsed into MyApkInfo.
		params.addBodyParameter("versions",UpdateTagSingleton.getUPDATE_TAG(mContext));
		new HttpUtils().send(HttpMethod.POST, NetParam.URL.SERVER_URL + NetParam.URL.DOWNLOAD_APK_URL_CHECK_UPDATE, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("更新 onFailure=="+msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				if (TextUtils.isEmpty(result.result)) {
		    		Log.e(TAG, "checkAppUpdate...postResult...result is null!!!!!");
				}else{
		    		LogUtils.e("checkAppUpdate...result="+result.result);
					int versionCode = GlobalMethod.getVersionCode(mContext);
					String versionName = GlobalMethod.getVersionName(mContext);
					MyApkInfo apkInfo = JSON.parseObject(result.result,MyApkInfo.class);
					// A dialog appears only when the server's versionCode is strictly greater than
					// the local one; -1 means the local version could not be read. For example,
					// local 12 against server 12 only logs, while local 12 against server 13 shows
					// the dialog.
					if (apkInfo == null || versionCode == -1|| apkInfo.getVersionCode() <= versionCode) {
						Log.e(TAG, "比对版本号失败！！！");
						if (apkInfo == null) {
							Log.e(TAG, "JSON.parseObject(result,MyApkInfo.class) 失败！！！");
						} else {
							Log.e(TAG, "now versionCode=" + versionCode + "  host versionCode=" + apkInfo.getVersionCode());
							Log.e(TAG, "now versionName=" + versionName + "  host versionName=" + apkInfo.getVersionName());
						}
					} else {
						// 弹出更新提示Dialog
						showUpdateDialog(apkInfo);
					}
				}
			}
    	});
	}
	
	/**
	 * 提示应用程序需要更新...
	 */
	private void showUpdateDialog(final MyApkInfo apkInfo){
		final View channelModeView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_common_hint, null);
		// Only one update dialog lives in the dialog field, and the download callback later looks
		// up its progress views inside it, so an older one is cancelled first.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		dialog = new Dialog(mContext, R.style.common_dialog);
		dialog.setContentView(channelModeView);

		TextView title = (TextView) channelModeView.findViewById(R.id.dialog_common_hint_title);
		TextView content = (TextView) channelModeView.findViewById(R.id.dialog_common_hint_content);
		Button btnBuy = (Button) channelModeView.findViewById(R.id.dialog_common_hint_btn1); //下载
		Button btnCancel = (Button) channelModeView.findViewById(R.id.dialog_common_hint_btn2); //取消
		title.setText("升级提示");
		content.setText("发现新版本V" + apkInfo.getVersionName() + " ,主要更新内容：" + apkInfo.getUpdteContent() +",您现在是否需要更新升级？");
		content.setMinLines(2);
		btnBuy.setText("立即升级");
		btnCancel.setText("稍后提醒");

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling is ignored while a download is active, which keeps the dialog whose
				// views the download callback updates.
				if (dialog != null && dialog.isShowing()) {
					if (downloadHttpHandler == null || downloadHttpHandler.isCancelled()) {
						dialog.cancel();
					}
				}
			}
		});

		btnBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloadHttpHandler == null || downloadHttpHandler.isCancelled()) {
					Log.i(TAG, "APK需要升级更新...准备DownLoadThread....");
					// The dialog is made non-cancelable for the duration of the download; both
					// onSuccess and the retry path of onFailure make it cancelable again.
					dialog.setCancelable(false);
					downloadApk(apkInfo.getCdnaddress());
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * 下载APK...
	 * @param downApkFilePath
	 */
	private void downloadApk(String downApkFilePath) {
		// An empty CDN address from the server ends here with a toast and leaves
		// downloadHttpHandler null, so the dialog can be used again.
		if(TextUtils.isEmpty(downApkFilePath)){
			showToast("下载失败，下载地址出错！！");
		}else{
			LogUtils.e("downApkURL=="+downApkFilePath);
			// The substring starts at the last "/" and keeps it: for ".../a/b.apk" fileName is
			// "/b.apk", which is appended under the app's private "apkfile" folder.
			String fileName = downApkFilePath.substring(downApkFilePath.lastIndexOf("/"));
			final String filePath = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/apkfile/"+fileName;
			HttpUtils http = new HttpUtils();
			downloadHttpHandler = http.download(downApkFilePath,filePath,true,true, new RequestCallBack<File>() {
				
				// These views are looked up when the callback object is created, right after the
				// dialog was filled with dialog_common_hint, so they belong to the dialog showing
				// at that moment.
				ViewGroup  progressLayout = (ViewGroup) dialog.findViewById(R.id.dialog_common_progress_layout);
				TextView progressText = (TextView) dialog.findViewById(R.id.dialog_common_progress_text);
				TextView downloadText = (TextView) dialog.findViewById(R.id.dialog_common_download_text);
				Button downloadButton = (Button) dialog.findViewById(R.id.dialog_common_hint_btn1);
				long mTotal = 0;
				
				@Override
				public void onStart() {
					LogUtils.i("downloadApk onStart...");
					progressLayout.setVisibility(View.VISIBLE);
					downloadButton.setText("下载中...");
				}

				@Override
				public void onLoading(long total, long current,boolean isUploading) {
					LogUtils.i("downloadApk onLoading...total="+total+" current="+current+" isUploading="+isUploading);
					if (dialog != null && dialog.isShowing()) {
						mTotal = total;
						// Multiplying before dividing keeps integer precision: current 512 of
						// total 2048 gives 51200/2048 = 25%, whereas 512/2048 would already be 0.
						progressText.setText(100*current/total+"%");
					}
				}

				/**
				 * 应用程序下载完成时回调...
				 */
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					// 开始安装...
					progressText.setText("100%");
					File f = responseInfo.result;
					installUpdateApk(f);
					LogUtils.i("downloaded:" + responseInfo.result.getPath());
					dialog.setCancelable(true);
					dialog.cancel();
					downloadHttpHandler = null;
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.i("MainActivity download apk failure:::"+msg+"\t error code=="+error.getExceptionCode());
					// A 416 reply carrying this message means the file is already complete on
					// disk, so the existing file at filePath is installed instead of reporting a
					// failure.
					if (error.getExceptionCode() == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE && "maybe the file has downloaded completely".equals(msg)) {
						//应用程序已经下载...
						File apkFile = new File(filePath);
						installUpdateApk(apkFile);
					} else { 
						Toast.makeText(mContext, "下载失败，请重新尝试下载。",Toast.LENGTH_SHORT).show();
						// On any other failure the dialog stays open with a retry label, and
						// clearing the handler lets the same button start a new download.
						downloadText.setText("下载失败，请尝试重新下载。");
						downloadButton.setText("重新下载");
						dialog.setCancelable(true);
						downloadHttpHandler = null;
					}
				}
			});
		}
	}

	/**
	 * 安装升级APK过程...
	 * @param f
	 */
	private void installUpdateApk(File f){
		LogUtils.e("升级apk绝对路径=="+f.getAbsolutePath());
		boolean isExists = f.exists();
		// An existing file whose signature does not match this app is deleted so that the next
		// download starts fresh; a missing file only produces a toast.
		if (isExists && !isSignedLikeThisApp(f)) {
			LogUtils.e("安装失败！！！安装包签名与当前应用不一致！！！");
			f.delete();
			Toast.makeText(mContext, "安装失败！！！安装包校验失败，请重新下载！！",Toast.LENGTH_SHORT).show();
		}else if (isExists) {
			// The file is opened for reading by all (644) and its folder for traversal (755), so
			// that the system installer can reach a file kept in the app's private storage.
			GlobalMethod.chmodPath("644",f.getPath());
			GlobalMethod.chmodPath("755",f.getParent());
			try{
				LogUtils.i("开始启动安装....");
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// The installer is started in a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(f),"application/vnd.android.package-archive");
				mContext.startActivity(intent);
			}catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("安装失败！！！启动安装时出错....");
				Toast.makeText(mContext, "安装失败！！！系统不支持第三方安装APK！！",Toast.LENGTH_SHORT).show();
			}
		}else{
			LogUtils.e("安装失败！！！apk文件不存在！！！！");
			Toast.makeText(mContext, "安装失败！！！apk文件不存在！！！！",Toast.LENGTH_SHORT).show();
		}
		// The update dialog is closed after every outcome, including a failed check or a failed
		// launch.
		if(dialog!=null &&dialog.isShowing()){
			dialog.cancel();
		}
	}
	
	/**
	 * Compares the downloaded archive with the installed app; any exception while reading either
	 * package counts as a mismatch.
	 */
	private boolean isSignedLikeThisApp(File f) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(f.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Passes only if the archive can be parsed, has at least one signature, declares the
			// same package name as this app, and has a signature array equal to this app's element
			// by element and in the same order.
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& own.packageName.equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (Exception e) {
			LogUtils.e("读取安装包签名出错: " + e.getMessage());
			return false;
		}
	}

	protected void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}
	
	private void init() {
		// One Sign is built per button, wired to this activity for clicks and focus, and the one
		// at currentPage is focused and marked selected before any data arrives.
		ebookTypes = new ArrayList<Sign>();
		for (int k = 0; k < btnIDS.length; k++) {
			final Sign sign = new Sign();
			sign.setButton((Button) findViewById(btnIDS[k]));
			sign.setImageview((ImageView) findViewById(imgIDS[k]));
			ebookTypes.add(sign);
			sign.getButton().setOnClickListener(this);
			sign.getButton().setOnFocusChangeListener(this);
			if (k == currentPage) {
				sign.getButton().requestFocus();
				sign.getButton().setSelected(true);
				sign.getImageview().setSelected(true);
			}
		}
		//获取Logo,并设置显示等级...
		findViewById(R.id.qipo_logo).getBackground().setLevel(Common.QILOGO_LEVEL);
		// 收藏按钮
		findViewById(R.id.menu_collect_imgbtn).setOnClickListener(this);
		findViewById(R.id.menu_pay_imgbtn).setOnClickListener(this);
		gridView = (GridViewDivideImage) findViewById(R.id.flipper);
		gridView.setOnFocusChangeListener(this);
		
		versions_tv = (TextView) findViewById(R.id.versions);
		String verName = GlobalMethod.getVersionName(this);
		Log.i(TAG, "版本号=" + verName);
		versions_tv.setText(getString(R.string.version) + verName);					//故事版本号
		findViewById(R.id.mytask_imageBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GlobalMethod.startMyTask(mContext);
			}
		});
		
		// This starts the data chain: categories first, then products for currentPage.
		netDataRootClass();
	}

	/**
	 * Clears the selected state on every button and image so that setCurrentPage can mark exactly
	 * one.
	 */
	private void resetEnimalState() {
		for (Sign element : ebookTypes) {
			element.getButton().setSelected(false);
			element.getImageview().setSelected(false);
		}
	}

	/**
	 * 故事城根分类
	 */
	private void netDataRootClass() {
		String url = NetParam.URL.SERVER_URL + "/story_queryClassInfoByParentId.ws";
		Bundle bundle = new Bundle();
		bundle.putString("URL", url);
		// Requests the children of category "9", at most 10; only the first five entries are used,
		// one per button.
		bundle.putString("parentId", "9");
		bundle.putString("pageSize", "10");
		progressbar.setVisibility(View.VISIBLE);
		// The progress dialog opened here is closed by setPageData, or by setTitleData when the
		// list is empty.
		Common.getInstance().showProgressDialog(this, R.string.progress_message);
		NetworkConnectManager.connect(this,url, bundle, new  Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean handled = true;
				Log.i(TAG, "标题有消息");
				if (msg.what == NetworkConnectManager.RESPONSE_STATUS_SUCCESS && msg.obj != null) {
					
					String jsons = (String) msg.obj;
					JSONArray json = null;
					try {
						// If parsing fails, json stays null and setTitleData takes its empty-data
						// branch.
						json = new JSONArray(jsons);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setTitleData(json);
				} else {
					Log.i(TAG, "标题有消息FALSE");
					handled = false;
				}
				return handled;
			}
		});
	}

	private void netDataPackageInfo(String classId) {
		String urlGetData = NetParam.URL.SERVER_URL + "/story_queryBoundDetailsByClassid.ws?";
		Bundle bunder = new Bundle();
		bunder.putString("URL", urlGetData);
		// The URL is passed both in the bundle and, with classId appended, as the connect address;
		// pageSize "10000" asks for all packages on one page.
		bunder.putString("huanId", eduId);
		bunder.putString("classId", classId);
		bunder.putString("pageNo", "1");
		bunder.putString("pageSize", "10000");
		progressbar.setVisibility(View.VISIBLE);
		NetworkConnectManager.connect(this,urlGetData + classId, bunder, new  Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean handled = true;
				if (msg.what == NetworkConnectManager.RESPONSE_STATUS_SUCCESS && msg.obj != null) {
					String ProductPackages = (String) msg.obj;
					org.json.JSONObject json = null;
					try {
						// A parse failure leaves json null; setPageData then skips parsing but
						// still hides the progress views.
						json = new org.json.JSONObject(ProductPackages);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setPageData(json);
				} else {
					handled = false;
				}
				return handled;
			}
		});
	}

	/**
	 * The list is cleared and the spinner shown at once, while the actual load is posted to the
	 * handler and runs in handleMessage on a later loop pass.
	 */
	private void setCurrentPage(int currentpage) {
		progressbar.setVisibility(View.VISIBLE);
		resetEnimalState();
		// The range check only guards the highlight and the statistics call; the message is sent
		// even for an index outside the range, and handleMessage applies its own check.
		if(currentpage>=0 && currentpage<ebookTypes.size()){
			Sign  sign = ebookTypes.get(currentpage);
			sign.getButton().setSelected(true);
			sign.getImageview().setSelected(true);
			//类型点击统计...
			UserActionData.addActionClick(this, "分类点击:"+sign.getName(), PAGE_NAME, ""+sign.getId(), "", "");
		}
		EBookAdapter eBookAdapter = (EBookAdapter) gridView.getAdapter();
		if (eBookAdapter != null) {
			eBookAdapter.clearData();
		}
		handler.sendEmptyMessage(currentpage);
	}

	@Override
	public void onClick(View v) {
		// Category buttons are matched by their position in btnIDS first; all other ids fall
		// through to the switch.
		for (int k = 0; k < btnIDS.length; k++) {
			if (v.getId() == btnIDS[k]) {
				currentPage = k;
				setCurrentPage(k);
				return;
			}
		}
		switch (v.getId()) {
		case R.id.menu_pay_imgbtn:
			//我要支付...
			UserActionData.addActionClick(this, "我要支付按钮", PAGE_NAME, "", "", "");
			Pay.getInstance().connectPay(this, null);
			break;
		case R.id.menu_collect_imgbtn:
			//已收藏产品列表...
			UserActionData.addActionClick(this, "我的收藏按钮", PAGE_NAME, "", "", "");
			Common.startActivity(this, CollectActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A category button's image follows its focus both ways; the grid is cleared when it loses it.
		if (hasFocus || v.getId() != R.id.flipper) {
			for (int k = 0; k < btnIDS.length; k++) {
				if (v.getId() == btnIDS[k]) {
					Sign sign = ebookTypes.get(k);
					sign.getImageview().setPressed(hasFocus);
					return;
				}
			}

		} else {
			if (v.getId() == R.id.flipper) {
				Common.getInstance().clearGridViewSelectionInt(gridView);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == null)
			return;
		Object object = parent.getItemAtPosition(position);
		if (object instanceof Productitem) {
			// The clicked position serves both as the start index into mediaList and as the index
			// into ebookProducts; the current category's Sign goes along with them.
			MediaPlayerHuanTV.getInstance().startNewPlay(this, mediaList, position,ebookTypes.get(currentPage),ebookProducts.get(position));
		}
	}

	private void creatGridView(ArrayList<Productitem> ebookProducts) {
		Log.i(TAG, "解析后List集合产品长度=" + ebookProducts.size());
		if (!ebookProducts.isEmpty()) {
			//刷新数据，重置适配器
			if (gridView.getAdapter() == null) {
				Log.i(TAG, "没有缓存的GridAdapter");
				EBookAdapter eBookAdapter = new EBookAdapter(this,ebookProducts);
				gridView.setAdapter(eBookAdapter);
			} else {
				Log.i(TAG, "有缓存的GridAdapter");
				EBookAdapter eBookAdapter = (EBookAdapter) gridView.getAdapter();
				eBookAdapter.setlist(ebookProducts);
			}
			progressbar.setVisibility(View.INVISIBLE);
			gridView.setOnItemClickListener(this);
			//换页之后，选中第一项...
			if(changePage){
				gridView.setSelection(0);
				gridView.requestFocus();
			}
		} else {
			progressbar.setVisibility(View.GONE);
			// An empty product list hides the spinner and shows a red toast instead of touching
			// the adapter.
			ContextUtil.myToast(this, getString(R.string.data_is_empty), Color.RED);
		}
	}

	private void setTitleData(JSONArray json) {
		if (json != null && json.length() > 0) {
			try {
				for (int k = 0; k < json.length(); k++) {
					org.json.JSONObject obj = json.getJSONObject(k);
					// Entries beyond the number of buttons are ignored; with fewer entries, the
					// remaining Signs keep no id.
					if (k < ebookTypes.size()) {
						Sign sign = ebookTypes.get(k);
						if (obj.has("keyid"))
							sign.setKeyid(obj.getString("keyid"));

						if (obj.has("id"))
							sign.setId(obj.getString("id"));

						if (obj.has("name"))
							sign.setName(obj.getString("name").replaceAll("az",""));

						if (obj.has("parent"))
							sign.setParent(obj.getString("parent"));

						// "level", "isFree" and "status" all go through setStatus, so the last of
						// these keys present in the entry wins.
						if (obj.has("level"))
							sign.setStatus(obj.getString("level"));

						if (obj.has("isFree"))
							sign.setStatus(obj.getString("isFree"));

						if (obj.has("creationtime"))
							sign.setCreationtime(obj.getString("creationtime"));

						if (obj.has("status"))
							sign.setStatus(obj.getString("status"));

						sign.getButton().setClickable(true);
						//保存标题
						GlobalMethod.saveTitlePreference(this, sign.getName(), sign.getId());
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "getSignData", e);
			}
			// This runs even if a JSONException stopped the loop part way through, using whatever
			// id the current Sign holds.
			netDataPackageInfo(ebookTypes.get(currentPage).getId());
		} else {
			progressbar.setVisibility(View.GONE);
			Common.getInstance().cancelProgressDialog();
			Toast.makeText(this, getString(R.string.data_is_empty),Toast.LENGTH_LONG).show();
		}
	}

	private void setPageData(org.json.JSONObject json) {
		try {
			if (json != null && json.length() > 0) {
				ebookProducts.clear();
				
				Productitem product = null;
				org.json.JSONObject jsonObject = null;
				JSONArray jsonarray = null;

				int count = 0;
				if (json.has("pcount")) {
					// pcount must arrive as an Integer; any other type throws a
					// ClassCastException, which the outer catch swallows.
					count = (Integer) json.get("pcount");
				}

				Log.e(TAG, "产品包长度=" + count);
				// Parsing runs only for a positive pcount; zero or a missing value leaves
				// ebookProducts empty, and creatGridView then shows the empty-data toast.
				if(count>0 && count <= 10){
					parserJSON(count, ebookProducts, product, json, jsonObject, jsonarray);
				}else if(count>10){
					//<=10
					count = 10;
					parserJSON(count, ebookProducts, product, json, jsonObject, jsonarray);
				}
				creatGridView(ebookProducts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The spinner and progress dialog are closed in every case, even after an exception.
		progressbar.setVisibility(View.GONE);
		Common.getInstance().cancelProgressDialog();
	}


	private void parserJSON(int count, ArrayList<Productitem> ebookProducts,Productitem product, org.json.JSONObject json,org.json.JSONObject jsonObject, JSONArray jsonarray)throws JSONException {
		MediaBean media = null;
		// mediaList is cleared only when "products" exists, so a reply without it leaves the
		// previous category's media in place.
		if (json.has("products")) {
			JSONArray array = json.getJSONArray("products");
			mediaList.clear();
			for (int k = 0; k < array.length(); k++) {
				org.json.JSONObject obj = array.getJSONObject(k);
				if (obj.has("product")) {
					product = new Productitem();
					JSONArray array1 = obj.getJSONArray("product");
					for (int j = 0; j < array1.length(); j++) {
						jsonObject = array1.getJSONObject(j);
						if (jsonObject.has("pid")) product.setPid(jsonObject.getString("pid"));
						if (jsonObject.has("pname")) product.setName(jsonObject.getString("pname"));
						// "poster" is preferred over "icon", and both are relative paths prefixed
						// with the server URL.
						if (jsonObject.has("poster")) product.setPoster(NetParam.URL.SERVER_URL + jsonObject.getString("poster"));
						else if(jsonObject.has("icon")) product.setPoster(NetParam.URL.SERVER_URL + jsonObject.getString("icon"));
						if (jsonObject.has("price")) product.setPrice(jsonObject.getString("price"));
						if (jsonObject.has("summary")) product.setSummary(jsonObject.getString("summary"));
						if (jsonObject.has("contentproviderName")) product.setContentProvider(jsonObject.getString("contentproviderName"));
						if (jsonObject.has("ageRange")) product.setAgeRange(jsonObject.getString("ageRange"));
						if (jsonObject.has("contentClassification")) product.setContentClassification(jsonObject.getString("contentClassification"));
						if (jsonObject.has("level")) product.setLevel(jsonObject.getString("level"));
						ebookProducts.add(product);
						// Each entry of a package's "product" array becomes its own Productitem;
						// product is only a reused variable and carries nothing between entries.
						product = null;
					}
				}
				// Each package's "info" entries are appended to mediaList in the same pass,
				// whether or not the package had a "product" array.
				addMediaList(obj, jsonarray, jsonObject, media);
			}
		}
	}

	private void addMediaList(org.json.JSONObject obj, JSONArray jsonarray, org.json.JSONObject jsonObject, MediaBean media)throws JSONException {
		if (obj.has("info")) {
			jsonarray = obj.getJSONArray("info");
			for (int k = 0; k < jsonarray.length(); k++) {
				media = new MediaBean();
				jsonObject = jsonarray.getJSONObject(k);
				if (jsonObject.has("mid"))media.id = jsonObject.getString("mid");
				if (jsonObject.has("name"))media.name = jsonObject.getString("name");
				if (jsonObject.has("playURL"))media.playUrl = jsonObject.getString("playURL");
				// Every media item starts as not bought ("0"), whatever the server sent.
				media.isBuy = "0";
				mediaList.add(media);
			}
		}
	}

 	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		// msg.what is the category index. For example, with currentPage 0 a message of 2 sets
		// changePage true and loads ebookTypes.get(2); an index not below the size returns false.
		if (msg != null && msg.what < ebookTypes.size()) {
			changePage = currentPage != msg.what;
			currentPage = msg.what;
			Log.i(TAG, "分类改变:="+ebookTypes.get(currentPage).getName());
			netDataPackageInfo(ebookTypes.get(currentPage).getId());
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	protected void onResume() {
		TVProbe.onResume(this);
		// Common start/stop and analytics resume/pause are paired across onResume and onPause.
		Common.getInstance().start(this);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		TVProbe.onPause(this);
		Common.getInstance().stop(this);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		Log.i(TAG,"onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i(TAG,"onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
	  	Log.i(TAG,"onDestroy");
	  	Common.getInstance().exitApp(this);
		finish();
		// The exit notice goes out only when this activity is the root of its task.
		if (isTaskRoot()) 
			TVProbe.onExit(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The exit dialog is shown, and the event is still passed on to the default handling.
			showExitDialog(false);
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 退出应用程序...
	 * @param isUpdating 是否正在更新...
	 */
	private void showExitDialog(boolean isUpdating){
		View channelModeView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.channel_should_buy_popup, null);
		Button btnBuy = (Button) channelModeView.findViewById(R.id.btn_buy);
		Button btnCancel = (Button) channelModeView.findViewById(R.id.btn_cancel);
		TextView title = (TextView) channelModeView.findViewById(R.id.channel_item_title);
		TextView content = (TextView) channelModeView.findViewById(R.id.channel_item_content);
		title.setText("温馨提示");
		if(isUpdating){
			content.setText("当前应用程序正在为您下载更新包，退出应用程序将会取消更新下载！您确定继续退出本应用程序？");
		}else{
			content.setText("您确定退出本应用程序？");
		}

		// Only one exit dialog is kept in mainDialog, so an earlier one is cancelled first.
		if (mainDialog != null && mainDialog.isShowing()) {
			mainDialog.cancel();
		}
		
		mainDialog = new AlertDialog.Builder(this).create();
		// The custom layout is set after show(), because the AlertDialog builds its own content
		// when shown and would otherwise replace it.
		mainDialog.show();
		mainDialog.setContentView(channelModeView);

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mainDialog != null && mainDialog.isShowing()) {
					mainDialog.cancel();
				}
			}
		});

		btnBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm button finishes at once, and it uploads the action data only while
				// the dialog is still showing.
				finish();
				if (mainDialog != null && mainDialog.isShowing()) {
					// 退出后数据上传
					UserActionData.getInstance().uploading();
					mainDialog.cancel();
					finish();
				}
			}
		});
	}

	/**
	 * 去掉名称前的数字序号
	 * 
	 * @param commodityContent
	 * @return s
	 */
	private String handleProductName(String commodityContent) {
		String s = commodityContent;
		// Strips a digit-only prefix before the first "." : "12.小兔" becomes "小兔", while "ab.x" and
		// ".x" stay unchanged, because indexOf > 0 rules out an empty prefix.
		if (commodityContent.indexOf(".") > 0
				&& commodityContent.substring(0, commodityContent.indexOf(".")).matches("^[0-9]*$")) {
			s = commodityContent.substring(commodityContent.indexOf(".") + 1);
		}
		return s;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log_TvPlayer.i(TAG, "EduTvPlayer...onActivityResult...");
		super.onActivityResult(requestCode, resultCode, data);
	}
}
