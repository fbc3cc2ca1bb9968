/*
 * Binds an email address to the current user's account in two steps. getCode checks the address
 * and asks UserInfoHelper to send a code, and commit sends the address with the typed code. Both
 * show one shared loading dialog. Replies come back as messages on handler, keyed by
 * UserInfoHelper constants; each reply handler dismisses the dialog. After a code is sent, a Timer
 * posts message 3 every second to count the code button down from 120. A successful bind saves the
 * address to the local database and opens UserInfosActivity with it.
 */
package com.bratanor.edusun.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.setting.model.UpdataUserInfo;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.xml.bean.UserInfo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetBoundEmailActivity extends Activity implements OnClickListener{
	private EditText edt_email,edt_code;
	private Button btn_back,btn_send,btn_getCode;
	private LoadingDialog mLoadingDialog = null;
	private TextView sendSucced;
	private UserInfoHelper userInfoHelper;
	private UpdataUserInfo updataUserInfo;
	private Timer timer;
	/**
	 * Seconds since the last code was sent. The Timer thread increments it, the main thread reads
	 * it for message 3, and clear resets it to 0.
	 */
	private int count = 0;
	
	private UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_bound_email);
		// Loaded once; case SET_INFOMSG_SUCCESS edits and saves this copy.
		userInfo = DbUtil.getInstance().getUserInfoById(StaticData.getInstance().getUserID());
		// handler is an instance-field initializer, so it already exists when onCreate passes it
		// here; the helper reports back through it.
		userInfoHelper = new UserInfoHelper(handler);
		intUI();
	}
	
	private void intUI(){
		btn_back = (Button) findViewById(R.id.back_btn);
		btn_send = (Button) findViewById(R.id.send);
		btn_getCode = (Button) findViewById(R.id.authcode_btn);
		edt_email = (EditText) findViewById(R.id.mobileEmail);
		edt_code = (EditText) findViewById(R.id.authcode);
		sendSucced = (TextView) findViewById(R.id.code_send_success);
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_getCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.send:
			commit();
			break;
		case R.id.authcode_btn:
			getCode();
			break;
		default:
			break;
		}
	}
	private void getCode(){
		final String account = edt_email.getText().toString();
		if(account == null || "".equals(account)){
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
			return;
		}
		//邮箱验证
		if(!emailValidation(account)){
			Toast.makeText(this, "邮箱格式有误！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is built lazily on first use and reused by getCode and commit. onDestroy
		// drops it.
		if(mLoadingDialog == null)
		    mLoadingDialog = new LoadingDialog(this, getResources().getString(R.string.main_send));
		mLoadingDialog.show();
		// The reply is asynchronous. The dialog stays up until a message reaches handler, and
		// hiding the keyboard does not wait for it.
		userInfoHelper.getCode(account, "2");
		hiddenInputEnabled();
	}
	
	private void commit(){
		final String account = edt_email.getText().toString();
		String code = edt_code.getText().toString();
		if(account == null || "".equals(account)){
			Toast.makeText(this, "请输入邮箱号", Toast.LENGTH_SHORT).show();
			return;
		}
		if(code == null || "".equals(code)){
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(account.equals(edt_email.getText().toString())){
			if(mLoadingDialog == null){
				mLoadingDialog = new LoadingDialog(this,	getResources().getString(R.string.main_send));
			}
			mLoadingDialog.show();
			userInfoHelper.changeUserTel(account, code);
		}else{
			Toast.makeText(this, "获取验证码的邮箱号错误！", Toast.LENGTH_SHORT).show();
		}
	}
	 Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UserInfoHelper.MSG_OTHER:
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					// Assumes MSG_OTHER always carries a non-null obj; a null obj would throw
					// here.
					Toast.makeText(SetBoundEmailActivity.this, msg.obj.toString() ,Toast.LENGTH_SHORT).show();
					break;
				case UserInfoHelper.SET_INFOMSG_FAIL:
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					// Status "1" to "5" each pick a toast. A null object or any other status
					// leaves only the dismissed dialog.
					updataUserInfo = (UpdataUserInfo)msg.obj;
					if (updataUserInfo != null) {
						if ("1".equals(updataUserInfo.getSTA())) {
							Toast.makeText(SetBoundEmailActivity.this, "失败!", Toast.LENGTH_SHORT).show();
						} else if ("2".equals(updataUserInfo.getSTA())) {
							Toast.makeText(SetBoundEmailActivity.this, "验证码已失效!", Toast.LENGTH_SHORT).show();
						} else if ("3".equals(updataUserInfo.getSTA())) {
							Toast.makeText(SetBoundEmailActivity.this, "验证码错误!", Toast.LENGTH_SHORT).show();
						} else if ("4".equals(updataUserInfo.getSTA())) {
							Toast.makeText(SetBoundEmailActivity.this, "该手机/邮箱已绑定过相同类型的角色,不能重复绑定!", Toast.LENGTH_SHORT).show();
						} else if ("5".equals(updataUserInfo.getSTA())) {
							Toast.makeText(SetBoundEmailActivity.this, "该手机/邮箱已绑定家长和教师角色，不能再绑定!", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case UserInfoHelper.SET_INFOMSG_SUCCESS:
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					// The address is read from the field again when the reply arrives, not taken
					// from the value passed in commit.
					userInfo.setEmail(edt_email.getText().toString());
					DbUtil.getInstance().updateUserInfo(userInfo);
					Toast.makeText(SetBoundEmailActivity.this, "绑定邮箱成功！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
			    	intent.putExtra("email", edt_email.getText().toString());
			    	intent.setClass(SetBoundEmailActivity.this, UserInfosActivity.class);
			    	startActivity(intent);
					finish();
					break;
				case 3:
					// countdown tick, 120 seconds in total
					btn_getCode.setText("验证码(" + String.valueOf(120 - count) + ")");
					// The first tick comes one second after startTimer, making count 1 and the
					// label 119. At the 120th tick the label shows 0 and clear re-enables the
					// button.
					if (count == 120) {
						clear();
					}
					break;
				case UserInfoHelper.GET_CODE_SUCCESS:
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					Toast.makeText(SetBoundEmailActivity.this, "发送验证码成功！", Toast.LENGTH_SHORT).show();
					// The button stays disabled until clear, so getCode cannot start a second
					// Timer while one is running.
					btn_getCode.setEnabled(false);
					startTimer();
					sendSucced.setText(getResources().getString(R.string.code_send_success_email)
									+ edt_email.getText().toString());
					sendSucced.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			};
		};
		private void startTimer(){
			timer = new Timer();
			TimerTask task = new TimerTask(){

				@Override
				public void run() {
					// Runs on the Timer's own thread, so it only bumps the counter and leaves view
					// changes to handler.
					count++;
					handler.sendEmptyMessage(3);
				}
		    	
		    };
		    // First run after 1000 ms, then every 1000 ms, until clear cancels it.
		    timer.schedule(task,1000,1000);
		}
		private void clear(){
			count = 0;
			// A cancelled java.util.Timer cannot schedule again, which is why startTimer creates a
			// new one each time.
			timer.cancel();
			btn_getCode.setEnabled(true);
			btn_getCode.setText(R.string.btn_authcode);
			sendSucced.setVisibility(View.INVISIBLE);
		}
		private boolean emailValidation(String email){
			Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
			Matcher m = p.matcher(email);
			return m.matches();
		}
		private void hiddenInputEnabled(){
			// peekDecorView gives null before the window is set up, and the token is null when
			// detached. In those cases the keyboard is left alone.
			View v = getWindow().peekDecorView();
			if (v != null && v.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
		@Override
		protected void onDestroy() {
			// A dialog still showing when the activity goes away would outlive its window, so it
			// is dismissed first.
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.onDestroy();
		}
}
