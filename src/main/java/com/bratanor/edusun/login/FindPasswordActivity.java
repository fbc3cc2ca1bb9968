/*
 * Runs a two-step password reset through LoginHelper. getCode records the account and requests a
 * code with step "1". submit checks the form and sends the account, new password and code with
 * step "2". LoginHelper reports every result as a message to the handler. The handler starts a
 * countdown on the code button, shows failure texts, and closes the screen on success. In the
 * change flow (flag 3) the account field is locked to the logged-in name, and on success the new
 * password is also written to StaticData and the "UserLoginCon" preferences.
 */
package com.bratanor.edusun.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.util.SharePreferenceUtil;
import com.bratanor.util.Utils;

/**
 * 找回密码(flag为2，从登录界面进入)和修改密码(flag为3，从设置界面进入，账号为当前登录账号)。
 * 第一步向账号(手机号/邮箱)发送验证码，第二步凭验证码设置新密码。
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	/** 从设置界面修改密码 */
	private static final int FLAG_CHANGE = 3;
	/** 验证码重新获取的等待秒数 */
	private static final int CODE_WAIT = 120;

	/**
	 * Read once in onCreate. Any value other than 3 runs the find-password flow.
	 */
	private int flag;
	private EditText edt_account;
	private EditText edt_code;
	private EditText edt_password;
	private EditText edt_repassword;
	private Button btn_code;
	private TextView tv_sendSuccess;
	private LoginHelper loginHelper;
	/** 获取验证码时的账号，提交时必须一致 */
	private String codeAccount = "";
	private String newPassword = "";
	/**
	 * Seconds left before the code button is enabled again. countDown decrements it once per tick.
	 */
	private int count;

	/**
	 * Created as a field of the activity, so its messages are handled on the main thread. That
	 * thread is where LoginHelper's results touch the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LoginHelper.VACD_SUCCESS:// 验证码已发送
				tv_sendSuccess.setText(getString(R.string.code_send_success) + codeAccount);
				tv_sendSuccess.setVisibility(View.VISIBLE);
				btn_code.setEnabled(false);
				// post rather than postDelayed, so the first tick runs at once. With 120 the
				// button shows 120, then 119 a second later, down to 1. On the next tick count is
				// 0 and the button is enabled again, about 120 seconds after the first tick.
				count = CODE_WAIT;
				handler.post(countDown);
				break;
			case LoginHelper.REG_SUCCESS:// 密码已修改
				// Only the change flow updates stored credentials. In the find flow the user may
				// not be logged in, so nothing is saved.
				if (flag == FLAG_CHANGE) {
					// 自动登录使用保存的密码，需同步为新密码
					StaticData.getInstance().setUserPWD(newPassword);
					new SharePreferenceUtil(FindPasswordActivity.this, "UserLoginCon")
							.setPasswd(newPassword);
				}
				Toast.makeText(FindPasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case LoginHelper.REG_FAIL:
				Toast.makeText(FindPasswordActivity.this, failMessage((String) msg.obj),
						Toast.LENGTH_SHORT).show();
				break;
			case LoginHelper.MSG_OTHER:// 网络等错误
				Toast.makeText(FindPasswordActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** 验证码倒计时 */
	private Runnable countDown = new Runnable() {
		@Override
		public void run() {
			// Reposts itself every second while count is positive. The else branch ends the chain,
			// because no further post is made.
			if (count > 0) {
				btn_code.setText("验证码(" + count + ")");
				count--;
				handler.postDelayed(this, 1000);
			} else {
				btn_code.setEnabled(true);
				btn_code.setText(R.string.btn_authcode);
				tv_sendSuccess.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		// With no "flag" extra the default is 2, so the login screen can start this activity
		// without extras.
		flag = getIntent().getIntExtra("flag", 2);
		loginHelper = new LoginHelper(handler);

		TextView title = (TextView) findViewById(R.id.find_pwd_title);
		edt_account = (EditText) findViewById(R.id.find_pwd_account);
		edt_code = (EditText) findViewById(R.id.find_pwd_code);
		edt_password = (EditText) findViewById(R.id.find_pwd_password);
		edt_repassword = (EditText) findViewById(R.id.find_pwd_repassword);
		btn_code = (Button) findViewById(R.id.find_pwd_btn_code);
		tv_sendSuccess = (TextView) findViewById(R.id.find_pwd_send_success);
		findViewById(R.id.find_pwd_btn_back).setOnClickListener(this);
		findViewById(R.id.find_pwd_btn_submit).setOnClickListener(this);
		btn_code.setOnClickListener(this);

		if (flag == FLAG_CHANGE) {
			// 修改当前账号的密码
			title.setText("修改密码");
			edt_account.setText(StaticData.getInstance().getLoginName());
			edt_account.setEnabled(false);
		} else {
			title.setText("找回密码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_pwd_btn_back:
			finish();
			break;
		case R.id.find_pwd_btn_code:
			getCode();
			break;
		case R.id.find_pwd_btn_submit:
			submit();
			break;
		}
	}

	/**
	 * 第一步：请求发送验证码
	 */
	private void getCode() {
		String lona = edt_account.getText().toString().trim();
		if ("".equals(lona)) {
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Stored before the request is answered, so a failed send still makes submit accept this
		// account.
		codeAccount = lona;
		loginHelper.findPassword(lona, "", "", "1");
	}

	/**
	 * 第二步：凭验证码设置新密码
	 */
	private void submit() {
		String lona = edt_account.getText().toString().trim();
		String vacd = edt_code.getText().toString().trim();
		String pwd = edt_password.getText().toString();
		String repwd = edt_repassword.getText().toString();
		if ("".equals(lona)) {
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
		} else if (!lona.equals(codeAccount)) {
			Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
		} else if ("".equals(vacd)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (pwd.length() < 6) {
			Toast.makeText(this, "密码不能少于6个字符", Toast.LENGTH_SHORT).show();
		} else if (Utils.containWhiteSpace(pwd)) {
			Toast.makeText(this, "密码中有空格，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(repwd)) {
			Toast.makeText(this, "确认密码错误，请重新输入！", Toast.LENGTH_SHORT).show();
		} else if (Utils.isLegal(pwd, this)) {
			// Kept so the REG_SUCCESS branch can save the exact password that was sent.
			newPassword = pwd;
			loginHelper.findPassword(lona, pwd, vacd, "2");
		}
	}

	/**
	 * 服务器返回状态码对应的提示
	 */
	private String failMessage(String sta) {
		// Maps the server's status string to a message. Any other value, including null, falls
		// back to the generic failure text.
		if ("3".equals(sta)) {
			return "验证码无效";
		} else if ("4".equals(sta)) {
			return "验证码不正确";
		} else if ("6".equals(sta)) {
			return "发送验证码失败";
		} else if ("7".equals(sta)) {
			return "发送短信数已达上限";
		}
		return "修改密码失败";
	}

	@Override
	protected void onDestroy() {
		// Stops the self-reposting countdown, which would otherwise keep updating views of a
		// destroyed activity for up to 120 seconds.
		handler.removeCallbacks(countDown);
		super.onDestroy();
	}
}
