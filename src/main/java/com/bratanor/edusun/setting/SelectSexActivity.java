/*
 * Lets the user switch their gender between two options and saves the choice. The current user's
 * record is read through DbUtil to mark the current value. A tap sends the change through
 * UserInfoHelper. Only its success reply writes the new value into the local record and database,
 * returns it to the caller as the "gender" extra with RESULT_OK, and closes the screen.
 */
package com.bratanor.edusun.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.xml.bean.UserInfo;

public class SelectSexActivity extends Activity implements View.OnClickListener {

	private RelativeLayout layout_boy, layout_girl;
	private Button btn_back;
	private ImageView Img_boy, Img_girl;
	private String gender;
	private UserInfo userInfo;
	Boolean flag = true;
	private UserInfoHelper userInfoHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_sex);
		userInfoHelper = new UserInfoHelper(handler);
		userInfo=DbUtil.getInstance().getUserInfoById(StaticData.getInstance()
				.getUserID());
		intUI();
	}

	private void intUI() {
		btn_back = (Button) findViewById(R.id.back_btn);
		layout_boy = (RelativeLayout) findViewById(R.id.user_sex_boy);
		layout_girl = (RelativeLayout) findViewById(R.id.user_sex_girl);
		Img_boy = (ImageView) findViewById(R.id.user_sex_boy_img);
		Img_girl = (ImageView) findViewById(R.id.user_sex_girl_img);
		layout_boy.setOnClickListener(this);
		layout_girl.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// Gender 0 marks the boy option; any other value marks the girl option.
		if (userInfo.getGender()==0) {
			Img_girl.setVisibility(View.INVISIBLE);
			Img_boy.setVisibility(View.VISIBLE);
		} else {
			Img_girl.setVisibility(View.VISIBLE);
			Img_boy.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_sex_boy:
			Img_girl.setVisibility(View.INVISIBLE);
			Img_boy.setVisibility(View.VISIBLE);
			// Kept as a string because it is sent as-is and parsed back to an int on success; a
			// later tap overwrites it, so the success reply saves whichever choice was tapped
			// last.
			gender = "0";
			userInfoHelper.changeUserGend(gender);
			break;
		case R.id.user_sex_girl:
			Img_girl.setVisibility(View.VISIBLE);
			Img_boy.setVisibility(View.INVISIBLE);
			gender = "1";
			userInfoHelper.changeUserGend(gender);
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}

	/**
	 * Built in a field initializer, which runs before onCreate, so it already exists when it is
	 * passed to UserInfoHelper. A failure only toasts, leaving the local record unchanged even
	 * though the check mark has already moved.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case UserInfoHelper.SET_INFOMSG_SUCCESS:
				userInfo.setGender(Integer.parseInt(gender));
				DbUtil.getInstance().updateUserInfo(userInfo);
				Intent intent = new Intent();
				intent.putExtra("gender", gender);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case UserInfoHelper.SET_INFOMSG_FAIL:
				Toast.makeText(SelectSexActivity.this, "修改性别失败..", Toast.LENGTH_SHORT).show();
				break;
			case UserInfoHelper.MSG_OTHER:		
				Toast.makeText(SelectSexActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				
				break;
			default:
				break;
			}
		};
	};
}
