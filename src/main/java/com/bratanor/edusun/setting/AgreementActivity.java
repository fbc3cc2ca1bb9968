/*
 * Shows the agreement layout without a title bar; its back button finishes the screen.
 */
package com.bratanor.edusun.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		findViewById(R.id.agreement_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
