/*
 * Registration screen that asks for a verification code for an email or phone account, checks the
 * form and submits it through LoginHelper, whose results come back as Handler messages. A
 * successful send disables the code button and starts a Timer whose ticks post message 3 back to
 * the same handler for a 120-second countdown. A successful registration leads straight to a login
 * with the entered password. A successful login saves the login data and hands the account,
 * password and LoginUserInfo to RegisterSucActivity. The RTYP extra from the launching intent is
 * passed unchanged into both register calls.
 */
package com.bratanor.edusun.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.login.LoginHelper;
import com.bratanor.edusun.login.SaveLoginInfo;
import com.bratanor.edusun.login.model.LoginUserInfo;
import com.bratanor.edusun.setting.AgreementActivity;
import com.bratanor.util.StringUtil;
import com.bratanor.util.ToastUtil;
import com.bratanor.util.Utils;
import com.bratanor.widget.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册信息验证码获取界面
 * 
 * 
 */
public class RegisterCodeActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_back;
	private Button btn_code;
	private Button btn_send;
	/**
	 * Number of countdown ticks since the code was sent; the Timer thread increments it and clear
	 * resets it to 0.
	 */
	private int count = 0;
	/**
	 * A new Timer is made by each startTimer call, and only clear cancels it, when the countdown
	 * reaches 120.
	 */
	private Timer timer;
	private CheckBox cb;
	private EditText account;
	private EditText codeNum;
	private EditText registerName;
	private EditText RegisterPwd;
	private EditText sureRegisterPwd;
	private InputMethodManager manager;
	private TextView sendSucced;
	/**
	 * Account-type value from the RTYP extra, forwarded to both register calls.
	 */
	private String rtyp;
	/**
	 * Account taken from the REG_SUCCESS payload; MSG_SUCCESS later forwards it to the success
	 * screen.
	 */
	private String lona = "";
	private String password;
	private TextView tv_agreement;
	private LoginHelper loginHelper;
	private LoginUserInfo login;
	private LoadingDialog mLoadingDialog = null;

	/**
	 * Created on the main thread with no Looper argument, so LoginHelper results and timer ticks
	 * are both handled on that thread, where views may be changed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code sent: the button stays disabled until the countdown ends, so no second code can
			// be requested during it.
			case LoginHelper.VACD_SUCCESS:
				sendSucced.setText(getResources().getString(
						R.string.code_send_success)
						+ account.getText().toString());
				sendSucced.setVisibility(View.VISIBLE);
				btn_code.setEnabled(false);
				startTimer();
				break;
			case LoginHelper.REG_FAIL:
				// The payload is a status string; each known value maps to its own toast, and any
				// other value, null or empty shows nothing.
				String sta = (String) msg.obj;
				if (!"".equals(sta) && sta != null) {
					if ("1".equals(sta)) {
						Toast.makeText(RegisterCodeActivity.this, "\u6ce8\u518c\u5931\u8d25", Toast.LENGTH_SHORT)
								.show();
					} else if ("3".equals(sta)) {
						Toast.makeText(RegisterCodeActivity.this, "\u9a8c\u8bc1\u7801\u65e0\u6548", Toast.LENGTH_SHORT)
								.show();
					} else if ("4".equals(sta)) {
						Toast.makeText(RegisterCodeActivity.this, "\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e", Toast.LENGTH_SHORT)
								.show();
					} else if ("5".equals(sta)) {
						Toast.makeText(RegisterCodeActivity.this,
								"\u5df2\u5b58\u5728\u76f8\u540c\u7528\u6237\u7c7b\u578b(\u6559\u5e08\u6216\u5bb6\u957f)\u7684\u7528\u6237", Toast.LENGTH_SHORT).show();
					} else if ("6".equals(sta)) {
						Toast.makeText(RegisterCodeActivity.this, "\u53d1\u9001\u9a8c\u8bc1\u7801\u5931\u8d25", Toast.LENGTH_SHORT)
								.show();
					} else if ("7".equals(sta)) {
						Toast.makeText(RegisterCodeActivity.this, "\u53d1\u9001\u77ed\u4fe1\u6570\u5df2\u8fbe\u4e0a\u9650",
								Toast.LENGTH_SHORT).show();
					} else if ("8".equals(sta)) {
						Toast.makeText(RegisterCodeActivity.this,
								"\u8be5\u5e10\u53f7\u5df2\u5b58\u5728\u5bb6\u957f\u548c\u6559\u5e08\u89d2\u8272\uff0c\u4e0d\u80fd\u518d\u6ce8\u518c", Toast.LENGTH_SHORT).show();
					} else if ("10".equals(sta)) {
						Toast.makeText(RegisterCodeActivity.this, "\u540d\u5b57\u8fc7\u957f", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case LoginHelper.REG_SUCCESS:
				// The payload is the account name, and it is used with the current password field
				// to log in at once; a successful login is handled by MSG_SUCCESS below.
				lona = (String) msg.obj;
				password = RegisterPwd.getText().toString();
				if (!"".equals(lona) && lona != null) {
					loginHelper.login(lona, password);
				}

				break;
			case LoginHelper.MSG_SUCCESS:
				password = RegisterPwd.getText().toString();
				// The payload is the logged-in user; it is saved with the password before the
				// success screen opens, and finish drops this screen from the back stack.
				login = (LoginUserInfo) msg.obj;
				if (login != null) {
					new SaveLoginInfo().saveLoginXMPP(login, 0, password);
					Intent intent = new Intent();
					intent.setClass(RegisterCodeActivity.this,
							RegisterSucActivity.class);
					Bundle bundle = new Bundle();
					// This reads the field set in REG_SUCCESS, so it relies on that message having
					// been handled first.
					bundle.putString("account", lona);
					bundle.putString("password", RegisterPwd.getText()
							.toString());
					bundle.putSerializable("login", login);
					intent.putExtras(bundle);
					startActivity(intent);

					finish();
				}
				break;
			// Timer tick: the label shows the seconds left, e.g. after 5 ticks 120 - 5 = 115, and
			// at count 120 clear restores the button.
			case 3:

				btn_code.setText("\u9a8c\u8bc1\u7801("
						+ String.valueOf(120 - count) + ")");
				if (count >= 120) {
					clear();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_code);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The launching intent must carry extras; RegisterRoleActivity supplies RTYP as 6 or 8.
		rtyp = getIntent().getExtras().getString("RTYP");
		// LoginHelper reports every outcome through this handler, so it is built before any button
		// listener is attached.
		loginHelper = new LoginHelper(handler);

		initUI();
	}

	private void initUI() {

		tv_agreement = (TextView) findViewById(R.id.agreement);

		sendSucced = (TextView) findViewById(R.id.code_send_success);

		account = (EditText) findViewById(R.id.mobileEmail);
		codeNum = (EditText) findViewById(R.id.authcode);
		registerName = (EditText) findViewById(R.id.registerName);
		RegisterPwd = (EditText) findViewById(R.id.registerPwd);
		sureRegisterPwd = (EditText) findViewById(R.id.registerRepwd);
		btn_back = (Button) findViewById(R.id.back_btn);
		btn_code = (Button) findViewById(R.id.authcode_btn);
		btn_send = (Button) findViewById(R.id.register_btn);

		btn_back.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		tv_agreement.setOnClickListener(this);

		cb = (CheckBox) findViewById(R.id.cb);
		// The register button follows the checkbox: it is enabled only while the box is ticked.
		cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				btn_send.setEnabled(isChecked);

			}
		});
		getFocus();
	}

	/**
	 * Attaches a watcher to the password field that warns at 16 characters and strips a trailing
	 * ideograph.
	 */
	private void getFocus() {
		RegisterPwd.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String getContent = RegisterPwd.getText().toString().trim();
				// The warning fires only when the trimmed length is exactly 16, and the cursor is
				// kept at the end.
				if (getContent.length() == 16) {
					Toast.makeText(RegisterCodeActivity.this, "\u6700\u591a\u8f93\u516516\u4e2a\u5b57\u7b26!",
							Toast.LENGTH_LONG).show();
					RegisterPwd
							.setSelection(RegisterPwd.getText().length());
				}
				if (s.length() != 0) {
					// Only the final character is tested, against checkChar's range.
					char chars = s.charAt(s.length() - 1);
					boolean flag = checkChar(chars);
					selectionStart = RegisterPwd.getSelectionStart();
					selectionEnd = RegisterPwd.getSelectionEnd();
					if (flag) {
						// Removes the character before the cursor plus any selection; setText then
						// runs this watcher again on the shorter text.
						s.delete(selectionStart - 1, selectionEnd);
						RegisterPwd.setText(s);
						RegisterPwd.setSelection(s.length());
						Toast.makeText(RegisterCodeActivity.this, "\u8bf7\u8f93\u5165\u5b57\u7b26\uff01", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.authcode_btn:
			getCode();
			break;
		case R.id.register_btn:
			Submit();
			break;
		case R.id.agreement:
			startActivity(new Intent(RegisterCodeActivity.this,
					AgreementActivity.class));
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	protected void getCode() {
		// This local lona hides the field of the same name; the field is set only by REG_SUCCESS.
		String lona = account.getText().toString();
		if (lona == null || "".equals(lona)) {
			Toast.makeText(RegisterCodeActivity.this, "\u8bf7\u8f93\u5165\u8d26\u53f7", Toast.LENGTH_SHORT).show();
		} else {
			// Either pattern is enough. This call passes an empty name, password and code with a
			// final argument of 1, while Submit passes 2.
			if (emailValidation(lona) || checkPhone(lona)) {
				loginHelper.register("", "", lona, rtyp, "", "1");
				hiddenInputEnabled();
			} else {
				Toast.makeText(RegisterCodeActivity.this, "\u8d26\u53f7\u683c\u5f0f\u6709\u8bef\uff01", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void startTimer() {
		// schedule(task, 1000, 1000) ticks first after one second and then every second, so 120
		// ticks last about two minutes.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				count++;
				// The TimerTask runs off the main thread, so it only counts and posts message 3,
				// and the handler updates the button.
				handler.sendEmptyMessage(3);
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * 提交注册信息
	 */
	protected void Submit() {
		String lona = account.getText().toString();
		String vacd = codeNum.getText().toString();
		String pwd = RegisterPwd.getText().toString();
		String repwd = sureRegisterPwd.getText().toString();
		String rena = registerName.getText().toString();

		if (emailValidation(lona) || checkPhone(lona)) {

		} else {

		}

		// Checks run in this order: account, code and name present; password present, at least 6
		// characters and accepted by Utils.isLegal; confirmation present and equal; no whitespace.
		// The first failure shows its toast and stops.
		if (lona == null || "".equals(lona)) {
			Toast.makeText(RegisterCodeActivity.this, "\u8bf7\u8f93\u5165\u8d26\u53f7", Toast.LENGTH_SHORT).show();
		} else {
			if (vacd == null || "".equals(vacd)) { // 验证码输入不能为空
				Toast.makeText(RegisterCodeActivity.this, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801", Toast.LENGTH_SHORT).show();
			} else {
				if (StringUtil.isEmpty(rena)) {
					ToastUtil.makeText(this, "\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (pwd == null || "".equals(pwd)) {// 密码输入不能为空
					Toast.makeText(RegisterCodeActivity.this, "\u8bf7\u8f93\u5165\u5bc6\u7801", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Example: a 5-character password gets the too-short toast, while a
					// 6-character one goes on to Utils.isLegal.
					if (pwd.length() >= 6) {
						if (!Utils.isLegal(pwd, this)) {
							return;
						}
						if (repwd == null || "".equals(repwd)) {// 密码确认不能为空
							Toast.makeText(RegisterCodeActivity.this, "\u8bf7\u8f93\u5165\u786e\u8ba4\u5bc6\u7801",
									Toast.LENGTH_SHORT).show();
						} else {
							if (!pwd.equals(repwd)) {// 两次密码输入不一致
								Toast.makeText(RegisterCodeActivity.this,
										"\u786e\u8ba4\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01", Toast.LENGTH_SHORT).show();
							} else {
								// 验证正确,防止密码中有空格
								if (Utils.containWhiteSpace(pwd)) {
									Toast.makeText(RegisterCodeActivity.this,
											"\u5bc6\u7801\u4e2d\u6709\u7a7a\u683c\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", Toast.LENGTH_SHORT)
											.show();
									return;
								}
								if (lona.equals(account.getText().toString())) {
									// Full registration with a final argument of 2; the handler's
									// REG_SUCCESS case then logs in with the returned account.
									loginHelper.register(rena, pwd, lona, rtyp,
											vacd, "2");
								} else {
									Toast.makeText(RegisterCodeActivity.this,
											"\u83b7\u53d6\u9a8c\u8bc1\u7801\u7684\u624b\u673a\u53f7/\u90ae\u7bb1\u53f7\u9519\u8bef\uff01", Toast.LENGTH_SHORT).show();
								}
							}
						}
					} else {
						Toast.makeText(RegisterCodeActivity.this, "\u5bc6\u7801\u4e0d\u80fd\u5c11\u4e8e6\u4e2a\u5b57\u7b26",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * 点击屏幕，自动隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that reach the activity, not those a view consumes, hide the keyboard, and
		// only while a focused view is attached to a window.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 重置
	 */
	private void clear() {
		// Zeroing count makes the next countdown start again from 120, and cancelling the Timer
		// stops any further ticks.
		count = 0;
		timer.cancel();
		btn_code.setEnabled(true);
		btn_code.setText(R.string.btn_authcode);
		sendSucced.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
	}

	private void hiddenInputEnabled() {
		// peekDecorView returns null before the window's view exists, and then nothing is hidden.
		View v = getWindow().peekDecorView();
		if (v != null && v.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Accepts exactly 11 digits: 13, 17, 18 or 19 followed by any digit, or 15 followed by a digit
	 * other than 4, then 8 more digits. For example, a number starting 138 with 8 more digits
	 * matches, while one starting 154 does not.
	 */
	private boolean checkPhone(String phone) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * 判断email地址是否合理
	 */
	public boolean emailValidation(String email) {
		// Requires a local part of letters, digits, _, - or ., then either a bracketed
		// dotted-number prefix or dot-ended domain labels, and a last part of 2 to 4 letters or 1
		// to 3 digits, with an optional closing bracket.
		boolean isValid = true;
		// 1、检查email地址
		Pattern p1 = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m1 = p1.matcher(email);
		isValid = m1.matches();
		return isValid;
	}

	/**
	 * 中文汉字范围
	 * 
	 */
	public boolean checkChar(char xx) {
		// True for U+4E00 to U+9FBB, which lies inside the CJK Unified Ideographs block; the
		// password watcher uses it to reject such characters.
		if (xx >= '\u4e00' && xx <= '\u9fbb')
			return true;
		else
			return false;
	}

}
