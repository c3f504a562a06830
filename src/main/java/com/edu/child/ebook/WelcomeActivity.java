/*
 * Shows a welcome image, or skips straight to MainActivity when Common.isFirst(this, "story") is
 * false. Clicking the image opens MainActivity. Both paths finish this activity, so Back does not
 * return to it.
 */
package com.edu.child.ebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.edu.child.ebook.common.Common;

public class WelcomeActivity extends Activity implements View.OnClickListener{

	private ImageButton image_welcome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		initView(); 
		// The return stops onCreate here once the activity is finishing; initView has already run.
		if (!Common.getInstance().isFirst(this, "story")) {
			Common.startActivity(this, MainActivity.class); 
			finish();
			return;
		}
	}

	/**
	 * 初始化界面
	 */
	
	private void initView() {
		image_welcome = (ImageButton) findViewById(R.id.welcom_iamge);
		image_welcome.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcom_iamge:
			Common.startActivity(this, MainActivity.class); 
			finish();
			break;

		default:
			break;
		}
	}
}
