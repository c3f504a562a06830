/*
 * Plain stand-in for the TV player SDK's player screen (a renderer, not rebuilt here). It shows the
 * name and address of the item it was asked to play, plays nothing, and on closing returns the
 * extras a real player returns: playIndex, playedTime, durationTime and mediaObject.
 */
package com.huan.edu.tvplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import com.huan.edu.tvplayer.bean.MediaBean;

import java.util.ArrayList;

public class EduPlayerActivity extends Activity {
	private MediaBean media;
	private int playIndex;
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<MediaBean> playList = getIntent().getParcelableArrayListExtra("playList");
		playIndex = getIntent().getIntExtra("playIndex", 0);
		media = playList.get(playIndex);
		TextView text = new TextView(this);
		text.setText("正在播放: " + media.name + "\n" + media.playUrl);
		setContentView(text);
		startTime = SystemClock.elapsedRealtime();
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("playIndex", playIndex);
		data.putExtra("playedTime", SystemClock.elapsedRealtime() - startTime);
		data.putExtra("durationTime", 0L);
		data.putExtra("mediaObject", media);
		setResult(RESULT_OK, data);
		super.finish();
	}
}
