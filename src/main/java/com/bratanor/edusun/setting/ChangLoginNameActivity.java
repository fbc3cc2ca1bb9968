/*
 * Lets the user edit their login name and submit it through UserInfoHelper, which reports the
 * outcome as Handler messages. Sending shows a loading dialog and hands the field text to the
 * helper. On success, the handler writes the new name into the local user record, saves it to the
 * "UserLoginCon" preferences and returns it to the caller as the "loginName" result extra. Other
 * outcomes dismiss the dialog and show a toast. Back navigation goes through a confirmation when
 * the field is not empty.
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
import com.bratanor.util.SharePreferenceUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.util.ToastUtil;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.xml.bean.UserInfo;

public class ChangLoginNameActivity extends Activity implements View.OnClickListener {

	private Button btn_back, btn_send;
	private EditText EdtuserName;
	private ImageView ImgDelete;
	private LoadingDialog mLoadingDialog = null;
	private UserInfo userInfo;
	/**
	 * Built in onCreate with the handler below, so every server reply arrives as a message with
	 * one of the helper's codes.
	 */
	private UserInfoHelper userInfoHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_login_name);
		userInfoHelper = new UserInfoHelper(handler);
		// The cached user record, later updated and saved when the server accepts the new name.
		userInfo = DbUtil.getInstance().getUserInfoById(
				StaticData.getInstance().getUserID());
		intView();
	}

	private void intView() {
		btn_back = (Button) findViewById(R.id.back_btn);
		btn_send = (Button) findViewById(R.id.sing_btn_send);
		EdtuserName = (EditText) findViewById(R.id.edt_user_info_loginname);
		ImgDelete = (ImageView) findViewById(R.id.delete_username);
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		ImgDelete.setOnClickListener(this);
		// Prefills the field only when a login name is stored; otherwise the field keeps its
		// layout default.
		if (!"".equals(userInfo.getLoginName())
				&& userInfo.getLoginName() != null) {
			EdtuserName.setText(userInfo.getLoginName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Leaving by the back button uses the same confirmation path as the system back key.
			showEditTip();
			break;
		case R.id.sing_btn_send:
			sendSing();
			break;
		case R.id.delete_username:
			EdtuserName.setText("");
			break;
		}
	}

	// 发送新的登入名到服务器端
	private void sendSing() {
		// An empty field is rejected locally and no request is made.
		String lona = EdtuserName.getText().toString();
		if (StringUtil.isEmpty(lona)) {
			ToastUtil.makeText(this, "登录名不能为空哦！", Toast.LENGTH_SHORT)
					.show();
		} else {
			// The dialog is created lazily on the first send and reused on later sends.
			if (mLoadingDialog == null) {
				mLoadingDialog = new LoadingDialog(this, getResources()
						.getString(R.string.main_send));
			}
			mLoadingDialog.show();
			// The result comes back asynchronously through handler, which dismisses the dialog.
			userInfoHelper.changeUserLoginName(lona);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage runs on the UI thread and may touch views.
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
				// Reads the field again when the reply arrives, so local data gets whatever the
				// field holds at that moment.
				userInfo.setLoginName(EdtuserName.getText().toString());
				DbUtil.getInstance().updateUserInfo(userInfo);
				Toast.makeText(ChangLoginNameActivity.this, "修改登录名成功！",
						Toast.LENGTH_SHORT).show();
				// Saves the new name under the "UserLoginCon" preferences, so the stored login id
				// matches the changed name.
				SharePreferenceUtil util= new SharePreferenceUtil(ChangLoginNameActivity.this, "UserLoginCon");
				util.setId(EdtuserName.getText().toString());
				Intent intent = new Intent();
				intent.putExtra("loginName", EdtuserName.getText().toString());
				// Hands the new name back to the starting activity before closing.
				ChangLoginNameActivity.this.setResult(RESULT_OK, intent);
				ChangLoginNameActivity.this.finish();
				break;
			case UserInfoHelper.SET_INFOMSG_FAIL:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				 Toast.makeText(ChangLoginNameActivity.this, "修改登录名失败...",
				 Toast.LENGTH_SHORT).show();
				break;
			// SET_LONA_EXITED (name taken) and SET_LONA_ONECE (name already changed once) keep
			// the user on the page without touching local data.
			case UserInfoHelper.SET_LONA_EXITED:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(ChangLoginNameActivity.this, "登录名已存在，请重新输入...",
						Toast.LENGTH_SHORT).show();
				break;
			case UserInfoHelper.SET_LONA_ONECE:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(ChangLoginNameActivity.this,
						"您的登录名已修改过一次，无法进行修改", Toast.LENGTH_SHORT).show();
				break;
			// MSG_OTHER shows whatever text the helper placed in msg.obj.
			case UserInfoHelper.MSG_OTHER:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(ChangLoginNameActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * With text in the field, the user must confirm with OK before leaving, and cancel keeps the
	 * page open; with an empty field the page closes at once.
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
		// The system back key goes through the same confirmation instead of closing directly.
		showEditTip();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog still on screen before the activity's window goes away.
		if (mLoadingDialog != null && mLoadingDialog.isShowing() == true) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		super.onDestroy();
	}
}
