/*
 * Login screen: it prefills the last saved account, password and avatar from preferences,
 * validates the input, and hands the credentials to LoginHelper. LoginHelper reports back through
 * the activity's Handler, and the handler picks the next screen. An account with several roles
 * goes to role selection. An account with one role has its login info saved and goes to
 * TbCacheActivity. The accounts and password fields are filled on the login click and read again
 * once the reply arrives, so they must stay unchanged in between.
 */
package com.bratanor.edusun.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.login.model.LoginUserInfo;
import com.bratanor.edusun.register.RegisterRoleActivity;
import com.bratanor.util.LogUtil;
import com.bratanor.util.NetworkCheck;
import com.bratanor.util.SharePreferenceUtil;
import com.bratanor.util.Utils;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.ConfirmDialog.ConfirmOkListener;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.widget.RoundedImageView;

public class LoginActivity extends BaseActivity implements OnClickListener {
	private final static String TAG = LoginActivity.class.getSimpleName();
	private static final String PATH = "/data/data/";
	private Button btn_register;// 注册按钮
	private Button btn_clearaccount;
	private Button btn_clearpassword;
	private Button btn_login;// 登录按钮
	private TextView tv_forgetPassword;// 找回密码按钮
	private EditText edt_account;
	private EditText edt_password;
	private RoundedImageView iv_head;
	private String accounts = "";
	private String password = "";
	private String headurl = "";
	private LoadingDialog mLoadingDialog = null;
	private PopupWindow accoutnlist;// 存放账号密码的list
	private ListView list;// 存放用户ID
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private LoginHelper loginHelper;// 登录帮助类
	private LoginUserInfo login;// 用户类
	private SharePreferenceUtil util;
	private View parent;

	/**
	 * Created on the main thread, so LoginHelper's replies run here on the UI thread. The cases
	 * are the LoginHelper result codes, plus what 0, whose obj is an account id.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Fills both fields for the chosen id from stored preferences and reloads its
				// avatar.
				String id = (String) msg.obj;
				edt_account.setText(id);
				edt_password.setText(util.getPassword(id));
				showHead(id);
				break;
			case LoginHelper.MSG_SUCCESS:// 帐号密码正确
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				hiddenInputEnabled();
				login = (LoginUserInfo) msg.obj;
				if (null != login) {
					// A list of more than one entry means a role must still be picked. The
					// credentials and the parsed user travel along in the Bundle, and this screen
					// closes.
					if (login.getList().size() > 1) {
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this,
								SelectRoleActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("account", accounts);
						bundle.putString("password", password);
						bundle.putSerializable("login", login);
						intent.putExtras(bundle);
						LoginActivity.this.startActivity(intent);
						finish();
					} else {
						// A single-role account is saved with index 0 before navigating.
						// goTbCacheActivity then reads the user id from StaticData.
						new SaveLoginInfo().saveLoginXMPP(login, 0, password);
						goTbCacheActivity();
					}
				}
				break;
			case LoginHelper.MSG_FAIL:// 帐号密码不一致
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				login = (LoginUserInfo) msg.obj;
				if (null != login) {
					// STA codes 1 to 4 each map to a toast. Any other code closes the dialog
					// silently.
					if ("1".equals(login.getSTA())) {
						Toast.makeText(LoginActivity.this, "用户名不存在!", Toast.LENGTH_SHORT).show();
					} else if ("2".equals(login.getSTA())) {
						Toast.makeText(LoginActivity.this, "密码不正确 !", Toast.LENGTH_SHORT).show();
					} else if ("3".equals(login.getSTA())) {
						Toast.makeText(LoginActivity.this, "用户状态不可用!", Toast.LENGTH_SHORT).show();
					} else if ("4".equals(login.getSTA())) {
						Toast.makeText(LoginActivity.this, "其他错误", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case LoginHelper.MSG_OTHER:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				// For MSG_OTHER, obj is the server's error text.
				Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		LogUtil.d(TAG, "onCreate");
		// Clears cached static data so nothing from a previous session survives into this login.
		EduSunApp.getInstance().deleteStaticDataFile();// 登录之前清除数据
		// ImageLoader is a process-wide singleton, so it is configured only on the first launch.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this).build();
			ImageLoader.getInstance().init(config);
		}
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		// Binding the helper to this handler routes every login result back into handleMessage.
		loginHelper = new LoginHelper(handler);
		mLoadingDialog = new LoadingDialog(this, R.layout.login_tips_loading,
				getResources().getString(R.string.login_wait));
		// Must come last, because InitUI calls showHead, which needs imageLoader and options
		// already set.
		InitUI();

	}

	private void InitUI() {
		btn_register = (Button) findViewById(R.id.register_btn);
		edt_account = (EditText) findViewById(R.id.login_accounts);
		edt_password = (EditText) findViewById(R.id.login_password);
		btn_login = (Button) findViewById(R.id.login_btn);
		tv_forgetPassword = (TextView) findViewById(R.id.forget_password_btn);
		iv_head = (RoundedImageView) findViewById(R.id.login_head);
		btn_clearaccount = (Button) findViewById(R.id.login_clearaccount);
		btn_clearpassword = (Button) findViewById(R.id.login_clearpassword);
		int width = getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = getWindowManager().getDefaultDisplay()
				.getHeight();
		// The avatar is a square a quarter of the screen width, centred horizontally. With a width
		// of 1080 it is 270 px, and the left margin is 540 − 135 = 405, so its centre sits at 540.
		// A height of 1920 gives a top margin of 320.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 4, width / 4);
		params.setMargins(width / 2 - width / 8, height / 6, 0, 0);
		iv_head.setLayoutParams(params);
		iv_head.setBorderWidth(8);
		
		// The clear button shows only while the field has focus and is non-empty. Focusing either
		// field also closes the account popup.
		edt_account.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if ("".equals(edt_account.getText().toString())) {
						btn_clearaccount.setVisibility(View.GONE);
					} else {
						btn_clearaccount.setVisibility(View.VISIBLE);
					}
					if (accoutnlist != null && accoutnlist.isShowing()) {
						accoutnlist.dismiss();
					}
				} else {
					btn_clearaccount.setVisibility(View.GONE);
				}
			}
		});
		edt_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String loginName = edt_account.getText().toString();
				// Emptying the account also empties the password, so a stored password never stays
				// beside a different account.
				if ("".equals(loginName)) {
					btn_clearaccount.setVisibility(View.GONE);
					edt_password.setText("");
				} else {
					if (edt_account.hasFocus()) {
						btn_clearaccount.setVisibility(View.VISIBLE);
					} else {
						btn_clearaccount.setVisibility(View.GONE);
					}
				}

			}
		});
		edt_password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if ("".equals(edt_password.getText().toString())) {
						btn_clearpassword.setVisibility(View.GONE);
					} else {
						btn_clearpassword.setVisibility(View.VISIBLE);
					}
					if (accoutnlist != null && accoutnlist.isShowing()) {
						accoutnlist.dismiss();
					}
				} else {
					btn_clearpassword.setVisibility(View.GONE);
				}

			}
		});

		edt_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(edt_password.getText().toString())) {
					btn_clearpassword.setVisibility(View.GONE);
				} else {
					if (edt_password.hasFocus()) {
						btn_clearpassword.setVisibility(View.VISIBLE);
					} else {
						btn_clearpassword.setVisibility(View.GONE);
					}
				}

			}
		});
		btn_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_forgetPassword.setOnClickListener(this);
		btn_clearaccount.setOnClickListener(this);
		btn_clearpassword.setOnClickListener(this);
		// Preferences named "UserLoginCon" hold the last successful account, password and avatar
		// URLs per id.
		util = new SharePreferenceUtil(this, "UserLoginCon");
		edt_account.setText(util.getId());
		edt_password.setText(util.getPasswd());
		showHead(util.getId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When there is no network, the prompt is delayed by 1000 ms on a fresh main-thread
		// handler. Confirming opens the general settings on SDK levels above 10, otherwise the
		// wireless settings.
		if (!NetworkCheck.checkNetwork(this)) {// 网络不可用
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					new ConfirmDialog(LoginActivity.this).setTitle("提示")
							.setContent(getString(R.string.network))
							.setConfirm_cancel("取消").setConfirm_ok("确定")
							.setCancelables(false).setCancelListener(null)
							.setOkListener(new ConfirmOkListener() {
								@Override
								public void onConfirmOkClick() {//确定网络设置
									if (Build.VERSION.SDK_INT > 10) {
										startActivity(new Intent(
												Settings.ACTION_SETTINGS));
									} else {
										startActivity(new Intent(
												Settings.ACTION_WIRELESS_SETTINGS));
									}
								}
							}).show();
				}
			}, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the popup and the loading dialog so that no window outlives the activity.
		if (accoutnlist != null) {
			if (accoutnlist.isShowing()) {
				accoutnlist.dismiss();
			}
			accoutnlist = null;
		}
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;

		}
		super.onDestroy();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		}
		return super.onTouchEvent(event);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_clearaccount:// 清楚账号密码
			edt_account.setText("");
			edt_password.setText("");
			break;
		case R.id.login_clearpassword:// 清楚密码
			edt_password.setText("");
			break;
		case R.id.login_btn:// 用户登录
			accounts = edt_account.getText().toString();
			password = edt_password.getText().toString();
			// An empty account or password only shows a tip. Both values must also pass
			// Utils.isLegal before a request is sent.
			if (accounts.length() == 0 || password.length() == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.login_tip), Toast.LENGTH_SHORT).show();
			} else if (Utils.isLegal(accounts, this)
					&& Utils.isLegal(password, this)) {
				// The loading dialog stays up until one of the MSG_ results dismisses it.
				mLoadingDialog.show();
				loginHelper.login(accounts, password);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.register_btn:// 用户注册
			startActivity(new Intent(this, RegisterRoleActivity.class));
			break;
		case R.id.forget_password_btn:// 找回密码
			findPassword();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Back press ends the whole process, not just this screen.
		finish();
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	/**
	 * 找回密码
	 */
	private void findPassword() {
		Intent intent = new Intent();
		// flag 2 is the only extra FindPasswordActivity receives from here.
		intent.putExtra("flag", 2);
		intent.setClass(this, FindPasswordActivity.class);
		startActivity(intent);
	}

	/*
	 * 隐藏软键盘
	 */
	private void hiddenInputEnabled() {
		// peekDecorView does not create the decor view. Having a window token means the window is
		// attached, so the keyboard can be hidden.
		View v = getWindow().peekDecorView();
		if (v != null && v.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	private void showHead(String id) {
		// The default image is set first, so a previous account's avatar never lingers while the
		// new one loads. An empty stored URL keeps the default.
		iv_head.setImageResource(R.drawable.icon_head_big);
		String url = util.getHeadurl(id);// 获取路径
		if (!"".equals(util.getHeadurl(id))) {
			imageLoader.displayImage(url, iv_head, options);
		} else {
			iv_head.setImageResource(R.drawable.icon_head_big);
		}
	}
    //  登录成功转跳到 TbCacheActivity
	private void goTbCacheActivity() {
		// 存放账号密码
		util.setId(accounts);
		// The account and password saved here become the prefill shown on the next launch of this
		// screen.
		util.setPasswd(password);
		util.setUserId(StaticData.getInstance().getUserID());
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, TbCacheActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("login", login);
		intent.putExtras(bundle);
		LoginActivity.this.startActivity(intent);
		finish();
	}
}
