/*
 * Shows the signed-in user's profile screen and links to its related screens. The name, signature
 * and avatar are read from the local database for the user ID held in StaticData. The view lookups
 * in initView run in onCreate before onResume, which matters because onResume writes into those
 * fields through newMsg and showUser. The profile is redrawn on every resume and again whenever a
 * GroupEvent arrives, so it follows database changes made elsewhere.
 */
package com.bratanor.edusun.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseEventActivity;
import com.bratanor.edusun.eventbus.GroupEvent;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.LogUtil;
import com.bratanor.widget.MarqueeText;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

/**
 * 我的
 * 
 * */
public class MyActivity extends BaseEventActivity implements View.OnClickListener {
	private static final String TAG = SettingActivity.class.getSimpleName();

	private RoundedImageView iv_head;// 自定义的圆角图片
	private ImageView iv_set_new; // 图片显示红色圆点
	private TextView tv_name; // 姓名
	private MarqueeText tv_sing; // 个性签名（跑马灯显示）
	private ImageLoader mImageLoader; // 头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		initView();
	}

	@Override
	protected void onResume() {
		// Both refreshes run on every resume, so the red dot and the profile reflect state that
		// changed while another screen was in front.
		newMsg();
		showUser();
		super.onResume();
	}

	/**
	 * 初始化所有界面控件并实现其点击事件
	 * */
	private void initView() {
		iv_head = (RoundedImageView) findViewById(R.id.my_iv_photo);
		iv_set_new = (ImageView) findViewById(R.id.my_iv_set_new);
		tv_name = (TextView) findViewById(R.id.my_tv_name);
		tv_sing = (MarqueeText) findViewById(R.id.my_tv_sing);

		iv_head.setBorderWidth(5);
		mImageLoader = new ImageLoader(this, 6);
		
		RelativeLayout pay = (RelativeLayout) findViewById(R.id.my_layout_pay);
		RelativeLayout share = (RelativeLayout) findViewById(R.id.my_layout_share);
		// When the role type is exactly the string "2", the pay entry is hidden. It still gets a
		// click listener below, which only matters while it is visible.
		String roleType = StaticData.getInstance().getRoleType();
		if("2".equals(roleType)) {
			pay.setVisibility(View.GONE);
		}
		
		findViewById(R.id.my_layout_info).setOnClickListener(this);
		pay.setOnClickListener(this);
		share.setOnClickListener(this);
		findViewById(R.id.my_layout_set).setOnClickListener(this);
		findViewById(R.id.my_bonus).setOnClickListener(this);
		findViewById(R.id.my_collection).setOnClickListener(this);
	}

	/**
	 * 显示当前用户的姓名、头像和签名（本地数据库中的，修改资料后回到此界面即更新）
	 */
	private void showUser() {
		UserInfo info = DbUtil.getInstance().getUserInfoById(StaticData.getInstance().getUserID());
		// If there is no stored record for the current ID, the views keep whatever they showed
		// before.
		if (info == null) {
			return;
		}
		tv_name.setText(info.getRealName());
		tv_sing.setText(info.getSignature());
		// The small head drawable is passed along with the URL for the avatar view.
		mImageLoader.DisplayImage(info.getHeadUrl(), R.drawable.icon_head_small, iv_head);
	}

	/**
	 * 登录后的同步写入了自己的资料时再显示一次
	 */
	public void onEventMainThread(GroupEvent event) {
		// The event's content is not read; any GroupEvent just triggers a fresh database read.
		showUser();
	}

	/**
	 * 显示红色圆点的状态
	 */
	private void newMsg() {
		// Reads a static flag on MainActivity, so the dot only changes when this screen resumes,
		// not at the moment the flag is set.
		if (MainActivity.newVersion) {
			iv_set_new.setVisibility(View.VISIBLE);
		} else {
			iv_set_new.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each entry starts its screen with an empty intent and expects no result back; profile
		// changes show up through onResume instead.
		switch (v.getId()) {
		case R.id.my_layout_info: {
			Intent intent = new Intent(MyActivity.this, UserInfosActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.my_layout_pay: {
			Intent intent2 = new Intent(MyActivity.this, PayActivity.class);
			startActivity(intent2);
		}
			break;
		case R.id.my_layout_share: {
			Intent intent3 = new Intent(MyActivity.this, WeiboShareActivity.class);
			startActivity(intent3);
		}
			break;
		case R.id.my_layout_set: {
			Intent intent4 = new Intent(MyActivity.this, SettingActivity.class);
			startActivity(intent4);
		}
			break;
		case R.id.my_bonus:
			startActivity(new Intent(MyActivity.this, MyBonusActivity.class));
			break;
		case R.id.my_collection:
			startActivity(new Intent(MyActivity.this, MycollectionActivity.class));
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		LogUtil.d(TAG,"MyActivity>>>destroy");
		super.onDestroy();
	}
}
