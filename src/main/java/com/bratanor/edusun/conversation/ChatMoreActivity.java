/*
 * Shows a chat partner's name and avatar, taken from the UserInfo passed as the "info" extra. Taps
 * on the back button and on the profile, record and background rows each open or close a screen.
 * onCreate builds the image loader before initView, because initView uses it to draw the avatar.
 * The background screen is started for a result so that its result codes can close this screen
 * too. onDestroy clears the loader's cache.
 */
package com.bratanor.edusun.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

public class ChatMoreActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in onCreate before initView runs. onDestroy clears its cache and then drops it.
	 */
	private ImageLoader imageloader;

	private Button back_btn;
	private RoundedImageView head_img = null;
	private TextView name_tv;
	private RelativeLayout lay_info = null;
	private RelativeLayout lay_record = null;
	private RelativeLayout lay_bg = null;

	/**
	 * Read from the "info" extra in initView and may stay null when that extra is absent. The
	 * background and record branches of onClick check for null before reading the id.
	 */
	private UserInfo userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_more);

		imageloader = new ImageLoader(this, 6);
		initView();
	}

	public void initView() {
		back_btn = (Button) findViewById(R.id.more_back_btn);
		lay_info = (RelativeLayout) findViewById(R.id.more_lay_info);
		lay_record = (RelativeLayout) findViewById(R.id.more_lay_record);
		lay_bg = (RelativeLayout) findViewById(R.id.more_lay_bg);

		head_img = (RoundedImageView) findViewById(R.id.chat_more_head);
		name_tv = (TextView) findViewById(R.id.chat_more_name);

		back_btn.setOnClickListener(this);
		lay_info.setOnClickListener(this);
		lay_record.setOnClickListener(this);
		lay_bg.setOnClickListener(this);

		userInfo = (UserInfo) getIntent().getSerializableExtra("info");
		if (userInfo != null) {
			String name = userInfo.getRealName();
			// For role 3 the name shown is the first student's real name, not the user's own. For
			// example, a role-3 user with students [A, B] displays A's name.
			if (userInfo.getRoleId() == 3) {
				name = userInfo.getStudents().get(0).getRealName();
			}
			name_tv.setText(name);
			// The role-based default image is set first as a placeholder. It is replaced only when
			// a non-empty head URL is loaded.
			imageloader.setDefaultImage(head_img, userInfo.getRoleId());
			if (!StringUtil.isEmpty(userInfo.getHeadUrl())) {
				imageloader.DisplayImage(userInfo.getHeadUrl(), head_img);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.more_back_btn:
			finish();
			break;
		case R.id.more_lay_info:
			Intent intent_info = new Intent(this, DetailActivity.class);
			intent_info.putExtra("type", 4);
			intent_info.putExtra("userId", userInfo.getId());
			startActivity(intent_info);
			break;
		case R.id.more_lay_bg:
			Intent intent_bg = new Intent(this, ChatMoreBackgroundActivity.class);
			// An empty string is sent when there is no user or no id, so the target always
			// receives a non-null "id" extra.
			intent_bg.putExtra("id", (userInfo == null || StringUtil.isEmpty(userInfo.getId())) ? "" : userInfo.getId());
			startActivityForResult(intent_bg, 3);
			break;
		case R.id.more_lay_record:
			Intent intent_record = new Intent(this, ChatMoreRecordActivity.class);
			intent_record.putExtra("id", userInfo == null || StringUtil.isEmpty(userInfo.getId()) ? "" : userInfo.getId());
			intent_record.putExtra("messageType", 2);
			startActivity(intent_record);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 3 matches the background screen started in onClick. Result code 1 or 2 from
		// it closes this screen as well, and any other result leaves it open.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		case 3:
			if (resultCode == 1) {
				finish();
			} else if (resultCode == 2) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The cache is cleared before the reference is dropped, so the loaded images go with the
		// screen.
		if (null != imageloader) {
			imageloader.clearCache();
		}
		imageloader = null;
		super.onDestroy();
	}
}
