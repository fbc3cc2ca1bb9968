/*
 * Settings screen: it toggles sound and vibration alerts stored in DataCache, shows the app
 * version and the local cache size, and opens the password, about, feedback and chat-background
 * screens. Clearing the chat list, chat records or cached files, and logging out, each go through
 * a confirmation sheet or dialog first. The version check and logout do their work off the main
 * thread and report back through the shared handler, whose message codes select the UI outcome.
 * The field ret carries the parsed server version from the request callback to that handler.
 */
package com.bratanor.edusun.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.data.DataCache;
import com.bratanor.data.FileCacheUtil;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.conversation.ChatMoreBackgroundActivity;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.login.FindPasswordActivity;
import com.bratanor.edusun.login.LoginActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.DialogUtils;
import com.bratanor.util.JsonUtil;
import com.bratanor.util.LogUtil;
import com.bratanor.util.SharePreferenceUtil;
import com.bratanor.util.ToastUtil;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.widget.SingleActionSheet;
import com.bratanor.widget.UpdateDialog;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = SettingActivity.class.getSimpleName();

	private CheckBox cb_newmag, cb_newmagVibration;
	private Button exit_btn;
	private DialogUtils dialogUtils;
	private TextView tv_version;
	private ImageView img_version;
	/**
	 * Latest version entry parsed from the update response; it is written on the request's worker
	 * thread before the handler message is sent, then read by handler cases 2 and 5.
	 */
	private Version ret;
	private FileCacheUtil fileCache;// 缓存相关
	/**
	 * Logout progress dialog; loginOut creates it lazily, and it is set back to null whenever it
	 * is dismissed, so the next logout builds a fresh one.
	 */
	private LoadingDialog mLoadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The "DOWN_LOAD" preferences are cleared in the update callback when no newer version
		// exists, so sp must be assigned here before upDate can run.
		sp = getSharedPreferences("DOWN_LOAD", MODE_PRIVATE);
		initView();
	}

	@Override
	protected void onResume() {
		// MainActivity.newVersion is read on every resume, so a flag set after this screen was
		// created still swaps the version text for the new-version image.
		if (MainActivity.newVersion) {
			img_version.setVisibility(View.VISIBLE);
			tv_version.setVisibility(View.GONE);
		} else {
			img_version.setVisibility(View.GONE);
			tv_version.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	private void initView() {
		exit_btn = (Button) findViewById(R.id.set_exit);
		exit_btn.setOnClickListener(this);
		cb_newmag = (CheckBox) findViewById(R.id.set_cb_sound);
		cb_newmag.setOnCheckedChangeListener(this);
		cb_newmagVibration = (CheckBox) findViewById(R.id.set_cb_vibration);
		cb_newmagVibration.setOnCheckedChangeListener(this);
		// Only an explicit "0" unchecks a box; a missing or other value keeps the checked state
		// the layout gives. The listener is already attached, so unchecking here fires
		// onCheckedChanged, which writes "0" back again.
		if ("0".equals(DataCache.getCache(this, "isSound"))) {
			cb_newmag.setChecked(false);
		}
		if ("0".equals(DataCache.getCache(this, "isVibration"))) {
			cb_newmagVibration.setChecked(false);
		}

		tv_version = (TextView) findViewById(R.id.set_txt_version);
		img_version = (ImageView) findViewById(R.id.set_image_version);
		try {
			// On NameNotFoundException the label keeps its layout text and only the stack trace is
			// printed.
			PackageInfo pginfo = this.getPackageManager().getPackageInfo(this.getPackageName(),
			        PackageManager.GET_CONFIGURATIONS);
			tv_version.setText("V" + pginfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		findViewById(R.id.set_sound).setOnClickListener(this);
		findViewById(R.id.set_vibration).setOnClickListener(this);
		findViewById(R.id.set_changepassword).setOnClickListener(this);
		findViewById(R.id.set_version).setOnClickListener(this);
		findViewById(R.id.set_about).setOnClickListener(this);
		findViewById(R.id.set_feedback).setOnClickListener(this);
		findViewById(R.id.set_clearlist).setOnClickListener(this);
		findViewById(R.id.set_clearmsg).setOnClickListener(this);
		findViewById(R.id.set_cleardata).setOnClickListener(this);
		findViewById(R.id.set_bg).setOnClickListener(this);
		findViewById(R.id.setting_btn_back).setOnClickListener(this);

		((TextView) findViewById(R.id.set_text_about)).setText(getResources().getString(R.string.about)
		        + getResources().getString(R.string.app_name));

		// 获取缓存相关 实例
		this.fileCache = FileCacheUtil.getInstance(this);
		// 显示数据文件大小
		setFolderSize();
	}

	/**
	 * 设置缓存大小
	 */
	private void setFolderSize() {
		// Measures cache path 1, the same category deleteCache clears, and formats the size for
		// the label; deleteCache calls this again so the shown size is refreshed after clearing.
		long size = fileCache.getFolderSize(fileCache.getCachePath(1));
		((TextView) findViewById(R.id.set_tv_datasize)).setText(fileCache.getFormatSize(size));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_btn_back :
				finish();
				break;

			case R.id.set_sound :
			case R.id.set_cb_sound :
				// The row click flips the checkbox and stores the new value; setChecked also
				// triggers onCheckedChanged, which stores the same value, so both paths leave the
				// cache matching the box.
				if (cb_newmag.isChecked()) {
					cb_newmag.setChecked(false);
					DataCache.putCache(this, "isSound", "0");
				} else {
					cb_newmag.setChecked(true);
					DataCache.putCache(this, "isSound", "1");
				}
				break;
			case R.id.set_vibration :
			case R.id.set_cb_vibration :
				if (cb_newmagVibration.isChecked()) {
					cb_newmagVibration.setChecked(false);
					DataCache.putCache(this, "isVibration", "0");
				} else {
					cb_newmagVibration.setChecked(true);
					DataCache.putCache(this, "isVibration", "1");
				}
				break;
			case R.id.set_changepassword : // 修改密码
				Intent intent = new Intent();
				intent.putExtra("flag", 3);
				intent.setClass(SettingActivity.this, FindPasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.set_version : // 版本更新
				upDate();
				break;
			case R.id.set_about : // 关于
				startActivity(new Intent(SettingActivity.this, AboutActivity.class));
				break;
			case R.id.set_feedback : // 意见反馈
				startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
				break;
			case R.id.set_bg : // 聊天背景
				startActivity(new Intent(SettingActivity.this, ChatMoreBackgroundActivity.class).putExtra("id", "-1"));
				break;
			case R.id.set_clearlist : // 清空聊天列表
				new SingleActionSheet(this).setTitle("清空聊天列表后，聊天记录依然存在。\n确定要清空聊天列表？")
				        .setContent("清空聊天列表").setCancel("取消").setActionSheetCancel(null)
				        .setActionSheetSelected(new SingleActionSheet.ActionSheetSelected() {
					        @Override
					        public void onSelectedClick() {
						        // Clearing the list removes chat-list entries from the database
						        // and the in-memory message cache, then broadcasts "clearList" so
						        // other screens can refresh; stored chat records are kept.
						        DbUtil.getDatabase(SettingActivity.this, "").removeAllChatMessage();
						        EduSunApp.getInstance().deleteMsgCache();
						        sendBroadcast(new Intent("clearList"));
						        ToastUtil.makeText(SettingActivity.this, "清除成功", false).show();
					        }
				        }).show();
				break;
			case R.id.set_clearmsg : // 清空聊天记录
				new SingleActionSheet(this).setTitle("确定要清空本地所有聊天记录吗？")
				        .setContent("清空所有聊天记录").setCancel("取消").setActionSheetCancel(null)
				        .setActionSheetSelected(new SingleActionSheet.ActionSheetSelected() {
					        @Override
					        public void onSelectedClick() {
						        // Same steps as clearing the list, plus deleteAllMessages, which
						        // also removes the stored messages.
						        DbUtil.getDatabase(SettingActivity.this, "").removeAllChatMessage();
						        EduSunApp.getInstance().deleteMsgCache();
						        sendBroadcast(new Intent("clearList"));
						        DbUtil.getDatabase(SettingActivity.this, "").deleteAllMessages();
						        ToastUtil.makeText(SettingActivity.this, "清除成功", false).show();
					        }
				        }).show();
				break;
			case R.id.set_cleardata : // 清空本地缓存数据
				new SingleActionSheet(this).setTitle("确定清空本地缓存数据吗?(包括图片、视频、文件、头像等)")
				        .setContent("清空缓存数据").setCancel("取消").setActionSheetCancel(null)
				        .setActionSheetSelected(new SingleActionSheet.ActionSheetSelected() {
					        @Override
					        public void onSelectedClick() {
						        deleteCache();
						        ToastUtil.makeText(SettingActivity.this, "清除成功", false).show();
					        }
				        }).show();
				break;
			case R.id.set_exit :
				// setCancelables(false) keeps the dialog from being dismissed without a choice;
				// only the confirm button starts loginOut.
				new ConfirmDialog(this).setTitle("提示").setContent("确认退出账号吗?").setConfirm_cancel("取消")
				        .setConfirm_ok("确认").setCancelables(false).setCancelListener(null)
				        .setOkListener(new ConfirmDialog.ConfirmOkListener() {
					        @Override
					        public void onConfirmOkClick() {
						        loginOut();
					        }
				        }).show();
				break;
		}// end of switch
	}

	/**
	 * 退出账号
	 */
	private void loginOut() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(SettingActivity.this, R.layout.login_tips_loading, "退出中...");
		}
		mLoadingDialog.show();
		// time starts at -1, so the first run of the timer, posted immediately, brings it to 0; it
		// then ticks once a second, and the handler uses it to suppress failure toasts that arrive
		// late.
		time = -1;
		handler.post(run);

		new Thread() {
			public void run() {
				// Only a live XMPP connection is stopped here; if stopService throws, message -2
				// reports the failure and the login state is left untouched.
				if (XmppService.getConnection() != null && XmppService.getConnection().isConnected()) {
					try{
						stopService(XmppService.getIntent(false));
					} catch (Exception e) {
						// 在主线程中更新UI，使用 Handler 或者 Activity 的 runOnUiThread() 方法
						handler.sendEmptyMessage(-2);
						return;
					}
				}
				// From here the user is signed out: bKicked is set, the logout time is stored
				// under "outTime", auto-login is turned off and the static data file is deleted,
				// all before message 1 switches to the login screen. The local time below shadows
				// the timer field.
				XmppService.bKicked = true;
				String time = String.valueOf(System.currentTimeMillis());
				DataCache.putCache(SettingActivity.this, "outTime", time);
				// 清除xml配置
				SharePreferenceUtil app = new SharePreferenceUtil(SettingActivity.this, "UserLoginCon");
				app.setIsAutoLogin(false);
				EduSunApp.getInstance().deleteStaticDataFile();

				// Message 1 is handled on the main thread, which starts LoginActivity, stops the
				// XMPP service and finishes both this screen and MainActivity.ma.
				handler.sendEmptyMessage(1);
				EduSunApp.publishTemp = "";
			}
		}.start();
	}

	/**
	 * 删除缓存目录下的所有文件
	 */
	private void deleteCache() {
		// 首先判断sd卡是否存在
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Runs only when external storage is mounted; otherwise nothing is deleted and the
			// size label is not refreshed. The cache is cleared for the current user ID in
			// category 1.
			fileCache.clearCache(StaticData.getInstance().getUserID(), 1);
			setFolderSize();		// 显示缓存大小
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Stores "1" or "0" for whichever of the two checkboxes changed; any other button id is
		// ignored. This runs for user taps and for the setChecked calls in initView and onClick
		// alike.
		if (isChecked) {
			if (buttonView.getId() == R.id.set_cb_sound) {
				LogUtil.d(TAG, "isSound:1");
				DataCache.putCache(this, "isSound", "1");
			} else if (buttonView.getId() == R.id.set_cb_vibration) {
				LogUtil.d(TAG, "isVibration:1");
				DataCache.putCache(this, "isVibration", "1");
			}
		} else {
			if (buttonView.getId() == R.id.set_cb_sound) {
				LogUtil.d(TAG, "isSound:0");
				DataCache.putCache(this, "isSound", "0");
			} else if (buttonView.getId() == R.id.set_cb_vibration) {
				LogUtil.d(TAG, "isVibration:0");
				DataCache.putCache(this, "isVibration", "0");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/************************
	 * ***************以下是更新文件代码段
	 **************************/
	private SharedPreferences sp = null;
	int versionCode; // 当前版本号

	/**
	 * Holds one entry of the update response, parsed by JsonUtil with a Gson TypeToken. All fields
	 * but VERSIONCODE default to "", so VERSIONCODE stays null if the server omits it.
	 */
	public class Version implements Serializable {
		private String VERSIONCODE;
		private String HASNEW = "", VERSION = "", LEVEL = "", CONTENT = "", UPURL = "", CREATETIME = "";

		public String getVERSIONCODE() {
			return VERSIONCODE;
		}

		public void setVERSIONCODE(String vERSIONCODE) {
			VERSIONCODE = vERSIONCODE;
		}

		public String getHASNEW() {
			return HASNEW;
		}

		public void setHASNEW(String hASNEW) {
			HASNEW = hASNEW;
		}

		public String getVERSION() {
			return VERSION;
		}

		public void setVERSION(String vERSION) {
			VERSION = vERSION;
		}

		public String getLEVEL() {
			return LEVEL;
		}

		public void setLEVEL(String lEVEL) {
			LEVEL = lEVEL;
		}

		public String getCONTENT() {
			return CONTENT;
		}

		public void setCONTENT(String cONTENT) {
			CONTENT = cONTENT;
		}

		public String getUPURL() {
			return UPURL;
		}

		public void setUPURL(String uPURL) {
			UPURL = uPURL;
		}

		public String getCREATETIME() {
			return CREATETIME;
		}

		public void setCREATETIME(String cREATETIME) {
			CREATETIME = cREATETIME;
		}

		@Override
		public String toString() {
			return "Version [HASNEW=" + HASNEW + ", VERSION=" + VERSION + ", LEVEL=" + LEVEL + ", CONTENT=" + CONTENT
			        + ", UPURL=" + UPURL + ", CREATETIME=" + CREATETIME + ", VERSIONCODE=" + VERSIONCODE + "]";
		}

	}

	/**
	 * 版本的更新
	 */
	String versionName = "";

	/**
	 * Reads the installed versionName and versionCode, shows a progress dialog and sends "PFM"=1
	 * plus the version name to the update endpoint through SettingHelper. The listener runs on the
	 * pool thread, so it only posts handler messages: 3 on failure, 4 when up to date, and 5 with
	 * the server level when an upgrade is available; each of these dismisses the progress dialog.
	 */
	private void upDate() {
		try {
			PackageInfo pginfo = this.getPackageManager().getPackageInfo(this.getPackageName(),
			        PackageManager.GET_CONFIGURATIONS);
			versionName = pginfo.versionName;
			versionCode = pginfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		dialogUtils = new DialogUtils(this);
		dialogUtils.showCustomProgressDialog();
		Map<String, String> param = new HashMap<String, String>();
		param.put("PFM", "1");
		param.put("VERSION", versionName);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {// 请求开始

			}

			@Override
			public void onComplete(ResponseBean bean) {// 请求完成
				String ret = bean.json;
				Log.i("MainActivity", "设置升级:" + ret);
				Message msg = Message.obtain();
				// The response counts as successful when its raw text contains the character '0'
				// anywhere; otherwise message 3 reports a network failure.
				if (ret.contains("0")) {
					String jsonRet = JsonUtil.getGsonValueByKey(ret, "SUCCESS");
					// An empty SUCCESS value means no version data and is treated as up to date.
					if (TextUtils.isEmpty(jsonRet)) {
						msg.what = 4;
						handler.sendMessage(msg);
					} else {
						List<Version> out = JsonUtil.parserGsonToArray(jsonRet, new TypeToken<List<Version>>() {
						});
						if (out != null && out.size() > 0) {
							SettingActivity.this.ret = out.get(0);
						}
						// If the parsed list is empty, ret keeps the entry from any earlier check.
						// No entry or an empty VERSIONCODE counts as up to date. Example:
						// installed code 12 with server "12" skips the upgrade, while server "13"
						// takes the upgrade branch, since 12 >= 13 is false.
						String versioncodeStr = SettingActivity.this.ret == null ? null : SettingActivity.this.ret.getVERSIONCODE();
						if (TextUtils.isEmpty(versioncodeStr) || versionCode >= Integer.valueOf(versioncodeStr)) {
							Log.i("MainActivity", "不用升级,删除缓存");
							// With no upgrade pending, any downloaded package at
							// files/<package>.apk is deleted and the DOWN_LOAD preferences are
							// cleared.
							String save_path = getFilesDir() + File.separator + getApplicationInfo().packageName
							        + ".apk";
							File file = new File(save_path);
							if (file.exists()) {
								file.delete();
							}
							SharedPreferences.Editor edit = sp.edit();
							edit.clear().commit();
							msg.what = 4;
							handler.sendMessage(msg);
						} else {// 进行升级
							Log.i("MainActivity", SettingActivity.this.ret.getVERSION());
							msg.what = 5;
							msg.obj = SettingActivity.this.ret.getLEVEL();
							handler.sendMessage(msg);
						}
					}// end of 无数据
				}// end of 成功
				else {// 失败
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}
		};

		EduSunApp.getInstance().mHttpFactory.getSettingHelper()
		        .upDataSoftWare(EduSunApp.getInstance().mHttpFactory.getPool(), param, listener);
	}// end of upDate

	// ---------------------------------------
	private int time;
	/**
	 * Main-thread handler shared by logout (-2, -1, 1) and the version check (2 to 5). Every
	 * message first dismisses the logout dialog and stops the timer, so time freezes at the value
	 * it had when the first result arrived.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			handler.removeCallbacks(run);
			switch (msg.what) {
				case -2 :
					// Failure toasts show only while time is at most 6, about the first six
					// seconds after logout started; later results end silently.
					if (time <= 6) {
						Toast.makeText(SettingActivity.this, "退出帐号失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				case -1 :
					if (time <= 6) {
						Toast.makeText(SettingActivity.this, "切换帐号失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1 :
					startActivity(new Intent(SettingActivity.this, LoginActivity.class));
					stopService(XmppService.getIntent(false));
					SettingActivity.this.finish();
					MainActivity.ma.finish();
					break;
				case 2 :
					// Shows the update notes from ret and, on confirm, opens UPURL with an
					// ACTION_VIEW intent.
					new ConfirmDialog(SettingActivity.this).setTitle("提示").setContent(ret.getCONTENT())
					        .setConfirm_cancel("取消").setConfirm_ok("确定").setCancelables(false).setCancelListener(null)
					        .setOkListener(new ConfirmDialog.ConfirmOkListener() {
						        @Override
						        public void onConfirmOkClick() {
							        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ret.getUPURL()));
							        startActivity(intent);
						        }
					        }).show();
					break;

				case 3 :
					dialogUtils.dismissCustomProgressDialog();
					Toast.makeText(SettingActivity.this, "检测版本失败,请检查网络！", Toast.LENGTH_SHORT).show();
					break;
				case 4 :
					dialogUtils.dismissCustomProgressDialog();
					Toast.makeText(SettingActivity.this, "已经是最新版本了！", Toast.LENGTH_SHORT).show();
					break;
				case 5 :
					dialogUtils.dismissCustomProgressDialog();
					// msg.obj holds the server LEVEL, which is only logged; UpdateDialog always
					// receives "1" as its level, along with the notes and the download URL from
					// ret.
					String level = msg.obj.toString();
					LogUtil.i("MainActivity", "升级:" + level);
					Intent intent = new Intent(SettingActivity.this, UpdateDialog.class);
					intent.putExtra("CONTENT", ret.getCONTENT());
					intent.putExtra("LEVEL", "1");
					intent.putExtra("UPURL", ret.getUPURL());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 定时
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			// Logout timeout: each tick adds one and reposts itself a second later. Once time
			// reaches 15, about fifteen seconds after loginOut, the loading dialog is dismissed
			// and the timer stops, while the logout thread keeps running.
			time++;
			if (time >= 15) {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
				handler.removeCallbacks(run);
			} else {
				handler.postDelayed(run, 1000);
			}
		}
	};
}// end of Class
