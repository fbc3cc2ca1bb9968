/*
 * Screen without a layout that runs right after a user is chosen. It turns on saved-password and
 * auto-login in the preferences, then reads the last sync status from that user's database to
 * choose between the full and the incremental path. Finally it forwards the LoginUserInfo to
 * MainActivity. It relies on StaticData already holding the user id, which SaveLoginInfo sets
 * before this screen is launched. On the incremental path, if no user record is stored, it deletes
 * that user's database and returns to LoginActivity.
 */
package com.bratanor.edusun.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.login.model.LoginUserInfo;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.util.AllUtill;
import com.bratanor.util.LogUtil;
import com.bratanor.util.SharePreferenceUtil;
import com.bratanor.util.StaticValue;
import com.bratanor.xml.bean.UserInfo;

import java.io.File;

public class TbCacheActivity extends BaseActivity {
	private static final String TAG = TbCacheActivity.class.getSimpleName();

	private LoginUserInfo login;
	private SharePreferenceUtil util;
	private String[] time = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		login = (LoginUserInfo) getIntent().getSerializableExtra("login");
		util = new SharePreferenceUtil(TbCacheActivity.this, "UserLoginCon");
		// With both flags on, the next WelcomeLoginActivity start logs in automatically with the
		// stored id and password.
		util.setIsSavePassword(true);
		util.setIsAutoLogin(true);
		time = new String[2];
		// The array from getLastStatus replaces the one just allocated. Its first slot must not be
		// null, or equals throws, and the value "0" selects the full-sync path.
		time = DbUtil.getDatabase(TbCacheActivity.this, StaticData.getInstance().getUserID()).getLastStatus(0);
		if(time[0].equals("0")){
			LogUtil.d(TAG,"全同步");
			// The path is the SD card path plus eduSun/<userId>/photo; for example, user id 42
			// gives <sdcard>eduSun/42/photo. It is deleted on the full-sync path.
			String filePath = AllUtill.getSDCardPath()+"eduSun/"+StaticData.getInstance().getUserID()+"/photo";
			File file = new File(filePath); 
			if(file.exists()){  
	            file.delete();     
	        }
			util.setIsFirst(false);
		}else{
			LogUtil.d(TAG,"增同步");
			UserInfo userInfo = DbUtil.getInstance().getUserInfoById(StaticData.getInstance().getUserID());
			if (userInfo == null) {
				// The database name is DB_NAME followed by the user id, so only this user's
				// database is removed. The return stops onCreate so that MainActivity is never
				// started on this path.
				deleteDatabase(StaticValue.DB_NAME + StaticData.getInstance().getUserID());
				Toast.makeText(EduSunApp.context, "获取信息失败，请重新登录！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(TbCacheActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		}
		
		printLog();
		// This local util shadows the field but opens the same "UserLoginCon" file. It stores the
		// saved id and password together with a head URL built from the file-server host, the port
		// and the head path.
		SharePreferenceUtil util = new SharePreferenceUtil(
				TbCacheActivity.this, "UserLoginCon");
		util.setUserPasswordAndheadurl(util.getId(), util.getPasswd(),
				"http://" + StaticData.getInstance().GetFileServerIP() + ":"
						+ StaticData.getInstance().getFSPT()
						+ StaticData.getInstance().getHeadUrl());

		Intent intent = new Intent();// 创建意图对象
		intent.setClass(TbCacheActivity.this, MainActivity.class); // 给意图对象赋参数
		Bundle bundle = new Bundle();
		bundle.putSerializable("login", login);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Logs the server and user values from StaticData for debugging. The password is always
	 * masked.
	 */
	private void printLog() {
		LogUtil.d(TAG, "XmppServerIP=" + StaticData.getInstance().GetIMIP());
		LogUtil.d(TAG, "XmppServerPort=" + StaticData.getInstance().GetIMPT());
		LogUtil.d(TAG, "FileServerIP="
				+ StaticData.getInstance().GetFileServerIP());
		LogUtil.d(TAG,
				"FileServerPort=" + StaticData.getInstance().getFSPT());
		LogUtil.d(TAG, "ServerDM=" + StaticData.getInstance().GetDM());
		LogUtil.d(TAG, "ServerUPSP=" + StaticData.getInstance().GetUPSP());
		LogUtil.d(TAG, "ServerDESP=" + StaticData.getInstance().GetDESP());
		LogUtil.d(TAG, "scID=" + StaticData.getInstance().getScID());
		LogUtil.d(TAG,
				"loginName=" + StaticData.getInstance().getLoginName());
		LogUtil.d(TAG, "userID=" + StaticData.getInstance().getUserID());
		LogUtil.d(TAG, "userPW=***");
		LogUtil.d(TAG, "userName=" + StaticData.getInstance().getUserName());
		LogUtil.d(TAG, "userType=" + StaticData.getInstance().getRoleType());
		LogUtil.d(TAG, "role=" + StaticData.getInstance().getRoleId());
	}
}
