/*
 * Closes itself right after creation and never shows a layout.
 */
package com.bratanor.edusun.login;

import android.os.Bundle;

import com.bratanor.edusun.base.BaseActivity;

public class NoticeActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
	
}
