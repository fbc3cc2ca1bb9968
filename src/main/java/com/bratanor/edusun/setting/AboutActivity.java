/*
 * Shows the About screen: the app's version name taken from the package manager, a back button
 * that closes the screen, and two rows that each open PrivacyActivity. Each row passes a page
 * address under the "flag" extra and a heading under the "title" extra, and the two rows differ
 * only in those values.
 */
package com.bratanor.edusun.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Views are looked up only after setContentView has inflated the layout, so this call must
		// stay after it.
		intUI();
	}

	private Button btn_back;
	private RelativeLayout privacy, function;

	private void intUI()
	{
		btn_back = (Button) findViewById(R.id.setting_about_btn_return);
		privacy = (RelativeLayout) findViewById(R.id.privacy);
		function = (RelativeLayout) findViewById(R.id.down);
		btn_back.setOnClickListener(this);
		privacy.setOnClickListener(this);
		function.setOnClickListener(this);

		mVersion = (TextView) findViewById(R.id.version);
		try
		{
			// Reads this app's own package record; only versionName is used, shown with a V
			// prefix, so a version name of 2.1.0 is displayed as V2.1.0.
			PackageInfo pginfo = getPackageManager().getPackageInfo(getPackageName(), 16384);

			mVersion.setText("V" + pginfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the lookup fails, the label is cleared rather than letting the exception escape
			// onCreate.
			mVersion.setText(null);
		}
	}

	private TextView mVersion;

	@Override
	public void onClick(View v)
	{
		// Stays null for the back button and for unknown ids, so neither of those paths starts an
		// activity.
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.setting_about_btn_return:
			finish();
			break;
		// This row and the privacy row both reuse PrivacyActivity, which receives the page to load
		// through the "flag" extra.
		case R.id.down:// 功能与介绍
			String url2 = "http://www.school-app.example/eduCore/care!appPrivacyPolicy";
			intent = new Intent();
			intent.setClass(this, PrivacyActivity.class);
			intent.putExtra("title", "功能与介绍");
			intent.putExtra("flag", url2);
			startActivity(intent);
			break;
		case R.id.privacy://隐私与政策
			String url1 = "http://www.school-app.example/web/pages/common/app_tems_ser.jsp";
			intent = new Intent();
			intent.setClass(this, PrivacyActivity.class);
			intent.putExtra("flag", url1);
			intent.putExtra("title", "隐私与政策");
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
