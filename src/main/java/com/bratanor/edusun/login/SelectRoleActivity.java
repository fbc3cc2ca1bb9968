/*
 * Shows the two accounts returned by one login as tappable avatars so the user can pick which role
 * to continue with. onCreate reads the LoginUserInfo, account and password from the launching
 * intent, sets up the shared image loader, and intUI labels both heads and loads their images. A
 * tap stores the chosen entry through SaveLoginInfo, writes the credentials and the chosen id to
 * the "UserLoginCon" preferences, and hands off to TbCacheActivity. The back key is swallowed so
 * the user cannot return to the login screen.
 */
package com.bratanor.edusun.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.file.FileLoad;
import com.bratanor.edusun.login.model.LoginUserInfo;
import com.bratanor.edusun.login.model.UserList;
import com.bratanor.util.SharePreferenceUtil;
import com.bratanor.widget.RoundedImageView;

import java.util.List;

public class SelectRoleActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = SelectRoleActivity.class.getSimpleName();

	private LoginUserInfo login;

	private String accounts;
	private String password;

	private RoundedImageView img1;
	private RoundedImageView img2;
	private TextView tv1;
	private TextView tv2;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private SharePreferenceUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_role);
		FileLoad.stopLoadServiceImmediately();

		login = (LoginUserInfo) getIntent().getSerializableExtra("login");
		accounts = getIntent().getStringExtra("account");
		password = getIntent().getStringExtra("password");

		util = new SharePreferenceUtil(SelectRoleActivity.this, "UserLoginCon");

		// The ImageLoader singleton is configured only once, so this step runs only if no other
		// screen has initialised it yet.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this).build();
			ImageLoader.getInstance().init(config);
		}

		// RGB_565 stores 2 bytes per pixel where ARGB_8888 stores 4, which halves bitmap memory
		// for the head images. Images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();

		intUI();
	}

	private void intUI() {
		tv1 = (TextView) findViewById(R.id.select_row_role1);
		tv2 = (TextView) findViewById(R.id.select_row_role2);
		img1 = (RoundedImageView) findViewById(R.id.login_head1);
		img2 = (RoundedImageView) findViewById(R.id.login_head2);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		// The list must hold at least two entries, or list.get(1) throws. When login is null, the
		// labels and images keep their layout defaults.
		if (login != null) {
			List<UserList> list = login.getList();
			String url1 = "http://" + login.getFSIP() + ":" + login.getFSPT()
					+ list.get(0).getHeadUrl();
			String url2 = "http://" + login.getFSIP() + ":" + login.getFSPT()
					+ list.get(1).getHeadUrl();
			imageLoader.displayImage(url1, img1, options);
			imageLoader.displayImage(url2, img2, options);
			String roleType = list.get(0).getRoleType() ;
			//判断第一个用户如果是老师，然后再用另外一个则给与角色显示和排序
			if("2".equals(roleType)){
				tv1.setText("  我是老师  ");
				tv2.setText("  我是家长  ");
			}else {
				tv1.setText("  我是家长  ");
				tv2.setText("  我是老师  ");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// login_head1 maps to index 0 and login_head2 to index 1, the same indices used for the
		// images, so the stored entry matches the tapped picture. SaveLoginInfo runs before
		// navigation so that StaticData already holds the chosen user id when TbCacheActivity
		// opens that user's database.
		switch (v.getId()) {
		case R.id.login_head2:
			new SaveLoginInfo().saveLoginXMPP(login, 1, password);
			goTbCacheActivity(accounts, password, login.getList().get(1).getId());
			break;
		case R.id.login_head1:
			new SaveLoginInfo().saveLoginXMPP(login, 0, password);
			goTbCacheActivity(accounts, password, login.getList().get(0).getId());
			break;
		default:
			break;
		}
	}

	/**
	 * 拦截物理返回键，不再返回登录界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns true without calling super, which consumes the event. All other
		// keys get the default handling.
		boolean rt = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键
			break;
		default:
			rt = super.onKeyDown(keyCode, event);
			break;
		}

		return rt;
	}

	/**
	 * WelcomeLoginActivity reads these preference values back on a later start to log in
	 * automatically and to pick the matching entry. finish removes this screen from the back
	 * stack.
	 */
	private void goTbCacheActivity(String loginname, String pwd, String id) {

		util.setId(loginname);
		util.setPasswd(pwd);
		util.setUserId(id);
		Intent intent = new Intent();// 创建意图对象
		intent.setClass(SelectRoleActivity.this, TbCacheActivity.class); // 给意图对象赋参数
		Bundle bundle = new Bundle();
		bundle.putSerializable("login", login);
		intent.putExtras(bundle);
		startActivity(intent);// 通过Intent对象启动另外一个Activity
		finish();

	}
}
