/*
 * Splash screen that decides, 200 ms after creation, whether to show the guide pager, log in
 * automatically, or open the login screen. onCreate clears the StaticData file, builds a
 * LoginHelper that reports through handler, and marks the app as first run when the installed
 * version name is newer than the saved one. Auto-login sends the saved id and password. On
 * success, the entry that matches the saved user id is stored with SaveLoginInfo and the flow
 * moves on to TbCacheActivity. A failure or a network error shows a toast and falls back to
 * LoginActivity.
 */
package com.bratanor.edusun.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.login.model.LoginUserInfo;
import com.bratanor.edusun.login.model.UserList;
import com.bratanor.util.LogUtil;
import com.bratanor.util.NetworkCheck;
import com.bratanor.util.SharePreferenceUtil;

public class WelcomeLoginActivity extends BaseActivity {

	private final static String TAG = WelcomeLoginActivity.class.getSimpleName();

	private SharePreferenceUtil util;
	private LoginHelper loginHelper;
	private LoginUserInfo login;
	private static final int CHECK_NEW = 0x1111;
	/**
	 * The Handler is created without a looper argument, so it binds to the main thread that builds
	 * this activity, and its toasts and navigation run on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LoginHelper.MSG_SUCCESS: // 登录成功
				login = (LoginUserInfo) msg.obj;
				if (login != null) {
					// With several entries, the one whose id equals the user id saved by
					// SelectRoleActivity is stored. If none matches, nothing is stored, but
					// goTbCacheActivity still runs.
					if (login.getList().size() > 1) {
						for (int i = 0; i < login.getList().size(); i++) {
							if (util.getUserId().equals(
									login.getList().get(i).getId())) {
								new SaveLoginInfo().saveLoginXMPP(login, i,
										util.getPasswd());
								break;
							}
						}
					} else {
						new SaveLoginInfo().saveLoginXMPP(login, 0,
								util.getPasswd());
					}
					goTbCacheActivity(); 
				}
				break;
			// STA values "1" to "4" each map to a toast. Any other value, or a null login, shows
			// no toast, but the user is still sent to the login screen.
			case LoginHelper.MSG_FAIL: // 登录失败
				login = (LoginUserInfo) msg.obj;
				if (login != null) {
					if ("1".equals(login.getSTA())) {
						Toast.makeText(WelcomeLoginActivity.this, "用户名不存在!",
								Toast.LENGTH_SHORT).show();
					} else if ("2".equals(login.getSTA())) {
						Toast.makeText(WelcomeLoginActivity.this, "密码不正确 !",
								Toast.LENGTH_SHORT).show();
					} else if ("3".equals(login.getSTA())) {
						Toast.makeText(WelcomeLoginActivity.this, "用户状态不可用!",
								Toast.LENGTH_SHORT).show();
					} else if ("4".equals(login.getSTA())) {
						Toast.makeText(WelcomeLoginActivity.this, "其他错误",
								Toast.LENGTH_SHORT).show();
					}
				}
				goLoginActivity();
				break;
			// msg.obj must be non-null here, because toString is called on it.
			case LoginHelper.MSG_OTHER: // 网络错误
				Toast.makeText(WelcomeLoginActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				goLoginActivity();
				break;
			}
		}
	};

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_login);
		EduSunApp.getInstance().deleteStaticDataFile();
		util = new SharePreferenceUtil(WelcomeLoginActivity.this,
				"UserLoginCon");
		loginHelper = new LoginHelper(handler);

		// setIsFirst runs before the flag is read, so an upgrade detected on this launch takes
		// effect at once. On a first run, auto-login is switched off so the user signs in by hand
		// after the guide.
		setIsFirst();
		if(util.getisFirst()){
			util.setIsFirst(true);
			util.setIsAutoLogin(false);
		}
		initView();
	}

	public void initView() {
		mHandler = new Handler();
		// The check runs 200 ms after onCreate on the main thread and reads the preferences at
		// that moment. The first-run case takes priority over auto-login.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (util.getisFirst()) {
					goGPSActivity();
					LogUtil.d(TAG, "第一次进入导航界面");
				} else if (util.getIsAutoLogin()) {
					LogUtil.d(TAG, "自动登录进入到主界面");
					if (NetworkCheck.checkNetwork(WelcomeLoginActivity.this)) {
						loginHelper.login(util.getId(), util.getPasswd());
					} else {
						goLoginActivity();
					}
				} else {
					LogUtil.d(TAG, "进入到登录界面");
					goLoginActivity();
				}
			}
		}, 200L);

	}

	public void goGPSActivity() {
		Intent intent = new Intent(this, Viewpager.class);
		startActivity(intent);
		// The flag is cleared as soon as the pager starts, so the guide shows only once per
		// detected upgrade.
		util.setIsFirst(false);
		finish();
	}

	public void goLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	public void goMainActivity() {
		Intent intent = new Intent(this, TbCacheActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * When no version is saved yet, it only records the current one and leaves the first-run flag
	 * as it is. A newer version, such as "1.10" after "1.9", sets the flag and saves the new
	 * version. An older or equal version changes nothing.
	 */
	private void setIsFirst() {
		String oldVersion = util.getVersion();
		String newVersion = getVersion();
		if (!"".equals(oldVersion)) {
			if (0 != newVersion.compareToIgnoreCase(oldVersion)) {
				// 比较大小
				if (compareVersion(newVersion, oldVersion) > 0) {
					util.setIsFirst(true);
					util.setVersion(newVersion);
				}
			}
		} else {
			util.setVersion(newVersion);
		}
	}

	/**
	 * Compares the dot-separated parts as numbers, counting a missing part as 0. So "1.2" equals
	 * "1.2.0", and "1.10" against "1.9" compares 10 with 9 and returns a positive value. A part
	 * that is not numeric falls back to a case-insensitive string comparison, so "2b" is greater
	 * than "2a".
	 */
	private int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			try {
				c = Integer.valueOf(sa.trim()).compareTo(Integer.valueOf(sb.trim()));
			} catch (NumberFormatException e) {
				c = sa.compareToIgnoreCase(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Returns an empty string if the package lookup fails. setIsFirst then compares against that
	 * empty value.
	 */
	private String getVersion() {

		String version = "";
		try {
			PackageInfo pginfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			version = pginfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	/**
	 * No "login" extra is attached, so on this path TbCacheActivity and MainActivity receive a
	 * null LoginUserInfo.
	 */
	private void goTbCacheActivity() {

		Intent intent = new Intent(WelcomeLoginActivity.this,
				TbCacheActivity.class);
		startActivity(intent);
		finish();
	}
}
