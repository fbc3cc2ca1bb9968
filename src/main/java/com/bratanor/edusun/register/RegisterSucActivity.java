/*
 * Success screen opened by RegisterCodeActivity with the login, account and password extras. On
 * creation it shows the registered login name and requests user details for the current user ID,
 * storing them in the local database when the response carries the expected marker. The home
 * button saves the account, password and user ID to the UserLoginCon preferences and moves on to
 * TbCacheActivity. The back key is consumed, so the user leaves only through the buttons.
 */
package com.bratanor.edusun.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.addclass.AddClassActivity;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.login.TbCacheActivity;
import com.bratanor.edusun.login.model.LoginUserInfo;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.SharePreferenceUtil;
import com.bratanor.xml.bean.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册成功界面
 * 
 * 
 */
public class RegisterSucActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_homepage;
	private Button btn_joinclass;
	private TextView loginname;
	private LoginUserInfo login;
	private String accounts = "";
	private String password = "";
	private SharePreferenceUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_suc);
		login = (LoginUserInfo) getIntent().getSerializableExtra("login");
		accounts = getIntent().getStringExtra("account");
		password = getIntent().getStringExtra("password");

		initUI();
		saveUserInfo();
	}

	private void initUI() {
		loginname = (TextView) findViewById(R.id.loginname);
		btn_homepage = (Button) findViewById(R.id.go_to_homepage);
		btn_joinclass = (Button) findViewById(R.id.join_class);

		btn_homepage.setOnClickListener(this);
		btn_joinclass.setOnClickListener(this);
		util = new SharePreferenceUtil(this, "UserLoginCon");
		if (login != null) {
			// Reads the first entry of the login's list, so a non-null login must carry at least
			// one entry.
			String name = login.getList().get(0).getLoginName();
			if (!"".equals(name) && name != null) {
				loginname.setText("\u606d\u559c\u7528\u6237\u540d\u4e3a " + name + " \u6ce8\u518c\u6210\u529f\uff01");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.join_class:
			startActivity(new Intent(RegisterSucActivity.this,
					AddClassActivity.class));
			break;
		case R.id.go_to_homepage:
			goTbCacheActivity();

			break;

		}

	}

	private void goTbCacheActivity() {
		// The credentials are written before TbCacheActivity starts, and finish keeps this screen
		// off the back stack.
		util.setId(accounts);
		util.setPasswd(password);
		util.setUserId(StaticData.getInstance().getUserID());

		Intent intent = new Intent();
		intent.setClass(RegisterSucActivity.this, TbCacheActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("login", login);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();

	}

	/**
	 * Request keyed by the user ID from StaticData; the listener does nothing on start and acts
	 * only on completion.
	 */
	private void saveUserInfo() {
		Map<String, String> param = new HashMap<String, String>();
		// 账号ID
		param.put("UID", StaticData.getInstance().getUserID());

		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ResponseBean bean) {

				// indexOf greater than 0 means the quoted marker appears after the first
				// character. Only then is bean.success parsed into UserInfo objects and added
				// through DbUtil.
				if (bean.ret != null
						&& bean.ret.indexOf("\"\u8bf7\u6c42\u6210\u529f\"") > 0) {
					List<UserInfo> list = bean.resolveToListByGson(
							bean.success, UserInfo.class);
					DbUtil.getInstance().addUserInfo(list);
				}
			}
		};
		EduSunApp.getInstance().mHttpFactory
				.helper(param, listener, "EDU1101");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for KEYCODE_BACK consumes the key, and every other key falls through to
		// the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 屏蔽返回键
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
