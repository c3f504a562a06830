/*
 * Shows the task introduction screen by inflating activity_taskintroduce; it adds no key handling,
 * so the inherited Activity back behaviour closes it.
 */
package com.edu.child.ebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * 我的任务：显示任务介绍，返回键关闭
 */
public class TaskIntroduceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskintroduce);
	}
}
