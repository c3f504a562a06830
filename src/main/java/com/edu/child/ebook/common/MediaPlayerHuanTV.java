/*
 * Starts the shared TV player for a play list, closing any open progress dialog first. The intent
 * always carries the list and the start index. History upload data is added only when a product is
 * given, and class data only when a sign is given.
 */
package com.edu.child.ebook.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.edu.child.ebook.bean.Productitem;
import com.edu.child.ebook.bean.Sign;
import com.edu.util.GlobalMethod;
import com.edu.util.UpdateTagSingleton;
import com.huan.edu.tvplayer.EduPlayerActivity;
import com.huan.edu.tvplayer.bean.MediaBean;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class MediaPlayerHuanTV {

	public static final String TAG = MediaPlayerHuanTV.class.getSimpleName();
	private static MediaPlayerHuanTV instance = new MediaPlayerHuanTV();

    private String lastPlayName;
    private String lastPlayTime;

	private MediaPlayerHuanTV() {

	}

	public static MediaPlayerHuanTV getInstance() {
		return instance;
	}

	public void startNewPlay(Context packageContext,
			ArrayList<MediaBean> beanList, int postion, Sign sign, Productitem item) {
		Common.getInstance().cancelProgressDialog();
		Intent intent = new Intent(packageContext, EduPlayerActivity.class);
		intent.putParcelableArrayListExtra("playList", beanList);
		intent.putExtra("playIndex", postion);
		if (item != null) {// 是否要上报记录
			intent.putExtra("isUploadHistory", true);
			// versions is 0 when the update tag contains DOMY and 2 for any other tag.
			if (UpdateTagSingleton.getUPDATE_TAG(packageContext).contains("DOMY")) {// 多米
				intent.putExtra("versions", 0);
			} else {
				intent.putExtra("versions", 2);
			}
			// The stored eduId is sent as huanId, the same id that checkPayStatus uses.
			String eduId = GlobalMethod.getPreferences(packageContext, "eduId");
			LogUtils.i("player huanId = " + eduId);
			intent.putExtra("huanId", eduId);
			intent.putExtra("pid", item.getPid());
			intent.putExtra("pname", item.getName());
			intent.putExtra("clientCode", "audioStory");
		}

		// The player is started for a result with request code 0, from packageContext cast to
		// Activity, so the caller must pass an Activity.
		if (sign != null) {
			LogUtils.i("player TV classInfo is not null");
			intent.putExtra("classId", sign.getId());
			intent.putExtra("classNamess", sign.getName());
			intent.putExtra("classKeyId", sign.getKeyid());
		}
		((Activity) packageContext).startActivityForResult(intent, 0);
	}
}
