/*
 * Lets the user edit a share message, prefilled from share_app_content formatted with the app
 * name. The text is sent as plain text through the system chooser with ACTION_SEND.
 */
package com.bratanor.edusun.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;

/**
 * 分享：编辑推荐语后交给系统的分享面板（微博、短信、邮件等已安装的应用）
 */
public class WeiboShareActivity extends BaseActivity implements View.OnClickListener {

	private EditText edt_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_share);

		Button btn_back = (Button) findViewById(R.id.weibo_share_btn_back);
		Button btn_send = (Button) findViewById(R.id.weibo_share_btn_send);
		edt_content = (EditText) findViewById(R.id.weibo_share_content);
		edt_content.setText(getString(R.string.share_app_content, getString(R.string.app_name)));
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibo_share_btn_back:
			finish();
			break;
		case R.id.weibo_share_btn_send:
			share();
			break;
		default:
			break;
		}
	}

	private void share() {
		// The trimmed text is what gets sent, so input made only of whitespace counts as empty.
		String content = edt_content.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(this, "请输入分享内容", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		send.putExtra(Intent.EXTRA_TEXT, content);
		// Checks that an installed app handles a text/plain ACTION_SEND before opening the
		// chooser, so startActivity is never called when nothing can receive the share.
		if (send.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, "没有可以分享的应用", Toast.LENGTH_SHORT).show();
			return;
		}
		// createChooser shows the app picker on every share, even when the user has set a default
		// app.
		startActivity(Intent.createChooser(send, getString(R.string.share_app_title)));
	}
}
