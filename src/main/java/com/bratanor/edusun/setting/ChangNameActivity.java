/*
 * Lets the user edit their real name and submit it through UserInfoHelper, whose replies come back
 * as Handler messages. Sending validates that the field is not empty, shows a loading dialog and
 * passes the text to the helper. On success, the name is written into the locally cached user
 * record, saved to the database and returned as the "userName" result extra before the activity
 * closes. Failures dismiss the dialog and show a toast.
 */
package com.bratanor.edusun.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.util.StringUtil;
import com.bratanor.util.ToastUtil;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.xml.bean.UserInfo;

public class ChangNameActivity extends Activity implements View.OnClickListener {
	private Button btn_back, btn_send;
	private EditText EdtuserName;
	private ImageView ImgDelete;
	private LoadingDialog mLoadingDialog = null;

	private UserInfo userInfo;
	/**
	 * Constructed in onCreate with handler, so its results are delivered as messages handled
	 * below.
	 */
	private UserInfoHelper userInfoHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_username);
		userInfoHelper = new UserInfoHelper(handler);
		// Loaded before intView, which prefills the field from this record.
		userInfo = DbUtil.getInstance().getUserInfoById(
				StaticData.getInstance().getUserID());
		intView();
	}

	private void intView() {
		btn_back = (Button) findViewById(R.id.back_btn);
		btn_send = (Button) findViewById(R.id.sing_btn_send);
		EdtuserName = (EditText) findViewById(R.id.edt_user_info_name);
		ImgDelete = (ImageView) findViewById(R.id.delete_username);
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		ImgDelete.setOnClickListener(this);

		// Prefills only when a real name is stored; an empty or missing one leaves the field as
		// laid out.
		if (!"".equals(userInfo.getRealName())
				&& userInfo.getRealName() != null) {
			EdtuserName.setText(userInfo.getRealName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			showEditTip();
			break;
		case R.id.sing_btn_send:
			sendSing();// 发送请求
			break;
		case R.id.delete_username:
			EdtuserName.setText("");
			break;
		}
	}

	private void sendSing() {
		String rena = EdtuserName.getText().toString();
		// Blank input stops here with a toast, and no request is sent.
		if (StringUtil.isEmpty(rena)) {
			ToastUtil.makeText(this, "登录名不能为空哦！", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Created once on the first send and reused afterwards.
			if (mLoadingDialog == null) {
				mLoadingDialog = new LoadingDialog(this, getResources()
						.getString(R.string.main_send));
			}
			mLoadingDialog.show();
			userInfoHelper.changeUserName(rena);
		}
	}

	/**
	 * Created on the thread that builds the activity, so replies are handled on the UI thread and
	 * can update views and finish the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UserInfoHelper.SET_INFOMSG_SUCCESS:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				// Uses the field's text at reply time as the saved name, then saves the whole
				// record locally.
				userInfo.setRealName(EdtuserName.getText().toString());
				DbUtil.getInstance().updateUserInfo(userInfo);
				Intent intent = new Intent();
				intent.putExtra("userName", EdtuserName.getText().toString());
				// The caller receives the new name under "userName" with RESULT_OK.
				ChangNameActivity.this.setResult(RESULT_OK, intent);
				ChangNameActivity.this.finish();
				break;
			case UserInfoHelper.SET_INFOMSG_FAIL:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(ChangNameActivity.this, "修改姓名失败..",
						Toast.LENGTH_SHORT).show();
				break;
			// MSG_OTHER shows whatever text the helper placed in msg.obj.
			case UserInfoHelper.MSG_OTHER:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(ChangNameActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Asks for confirmation before closing only when the field still holds text; OK finishes the
	 * activity, and an empty field finishes it without asking.
	 */
	private void showEditTip() {
		if (StringUtil.isEmpty(EdtuserName.getText().toString()) == false) {
			new ConfirmDialog(this).setTitle("提示")
					.setContent(getString(R.string.edit_content))
					.setConfirm_cancel("取消").setConfirm_ok("确定")
					.setCancelables(false).setCancelListener(null)
					.setOkListener(new ConfirmDialog.ConfirmOkListener() {

						@Override
						public void onConfirmOkClick() {
							finish();
						}
					}).show();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through the same confirmation as the on-screen back button.
		showEditTip();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing is dismissed before teardown so it does not outlive its window.
		if (mLoadingDialog != null && mLoadingDialog.isShowing() == true) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		super.onDestroy();
	}

}
