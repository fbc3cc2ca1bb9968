/*
 * Application subclass that sets up process-wide state at start. It stores a static instance and
 * context, creates an HTTP factory and a notifier message handler, picks the server for the
 * current network, fills default sound and vibration settings, builds the emoji and chat plus-menu
 * tables, installs a crash handler, and clears notifications and counters. A static Handler lets
 * any code post a status code through sendHandler to show a toast or the kicked-from-group dialog.
 * Other helpers delete cached preference files, close the XMPP connection and cancel a
 * notification by its stored type. The static fields are only set in onCreate, so static helpers
 * that use context must run after application start.
 */
package com.bratanor.edusun.base;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.bratanor.data.ConstData;
import com.bratanor.data.DataCache;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.main.safe.MapAPP;
import com.bratanor.edusun.publicmodule.PublicModuleUtil;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.servicesImpl.NotifierMsgDeal;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StaticValue;
import com.bratanor.widget.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EduSunApp extends MapAPP {

	private static final String TAG = EduSunApp.class.getSimpleName();
	
	/**
	 * Null until onCreate runs, so getInstance returns null before then.
	 */
	private static EduSunApp instance;

	/**
	 * The same object as instance, kept as a Context for the static handler and static helpers.
	 */
	public static Context context;

	public HttpFactory mHttpFactory;
	
	/**
	 * 系统消息服务
	 */
	public NotifierMsgDeal mNotifierMsgDeal;

	public static int FACE_NUM = 27;

	public static final int FACE_NUM_PAGE = 2;

	/**
	 * Temporary map. initPlusMap assigns a new one on every loop pass, so each list entry is a
	 * distinct map.
	 */
	private Map<String, Object> mPlusMap;

	/**
	 * ChatLayout里面的“+”里的项目
	 */
	private int plusIcon[];

	private int plusText[];

	/**
	 * Each entry holds an icon resource under plusIcon and a resolved string under plusText.
	 */
	private List<Map<String, Object>> mPlusList = new ArrayList<Map<String, Object>>();

	private boolean isScroll = false;

	public NotificationManager manager;

	/**
	 * Last notification id passed to setType, compared in cancleNotice.
	 */
	private int mType;
	
	public static String publishTemp = "";

	public static EduSunApp getInstance() {
		return instance;
	}

	/**
	 * The Context goes into msg.obj, but handleMessage only reads what; toasts use the static
	 * context. Codes other than 1 to 3 are ignored.
	 */
	public static void sendHandler(Context c, int status) {
		Message msg = handler.obtainMessage();
		msg.obj = c;
		msg.what = status;
		msg.sendToTarget();
	}

	/**
	 * Created when the class is loaded, so it is bound to the looper of the thread that loads this
	 * class.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 shows the dialog; codes 2 and 3 show storage toasts.
			case 1:// 被踢出群组
				kicked();
				break;
			case 2:// SD卡不可用
				Toast toastM1 = Toast.makeText(context, context.getString(R.string.sdCard_not_available_can_not_download),
						Toast.LENGTH_SHORT);
				toastM1.show();
				break;
			case 3:// 内存不足
				Toast toastM2 = Toast.makeText(context, context.getString(R.string.lack_of_storage), Toast.LENGTH_SHORT);
				toastM2.show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate() {
		LogUtil.d(TAG, "onCreate");
		super.onCreate();
		// instance and context must be assigned before NotifierMsgDeal and SERVER_DOMAIN, because
		// SERVER_DOMAIN reads the static context.
		instance = this;
		context = this;
		mHttpFactory = new HttpFactory();
		mNotifierMsgDeal = new NotifierMsgDeal(context);
		EduSunApp.SERVER_DOMAIN();
		/* 初始化界面设置 */
		InitSettingData();

		initFaceMap();

		initPlusMap();

		// The crash handler receives the application context, which lives as long as the process.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		
		manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears any notifications still shown from a previous process.
		manager.cancelAll();
		
		// Resets the photo and voice counters and the photo path on every start.
		PublicModuleUtil.setPhotoCount(this, 0);
		PublicModuleUtil.setVoiceCount(this, 0);
		PublicModuleUtil.setPhotoPath(this, "");
	}

	/**
	 * Reuses MainActivity's shared dialog and creates it from MainActivity.ma only if it is null.
	 * It cannot be cancelled, has no cancel listener, and its OK listener does nothing.
	 */
	private static void kicked() {
		if (MainActivity.mAppConfirmDialog == null) {
			MainActivity.mAppConfirmDialog = new ConfirmDialog(MainActivity.ma);
		}
		MainActivity.mAppConfirmDialog.setTitle("提示");
		MainActivity.mAppConfirmDialog.setContent("您已被群主踢出了群组");
		MainActivity.mAppConfirmDialog.setConfirm_cancel("返回");
		MainActivity.mAppConfirmDialog.setConfirm_ok("确定");
		MainActivity.mAppConfirmDialog.setCancelables(false);
		MainActivity.mAppConfirmDialog.setCancelListener(null);			
		MainActivity.mAppConfirmDialog.setOkListener(new ConfirmDialog.ConfirmOkListener() {				
			@Override
			public void onConfirmOkClick() {				
			}
		});
		MainActivity.mAppConfirmDialog.show();
	}

	/**
	 * Sets StaticValue.SERVER_DEFAULT from the active network. WiFi uses index 0. A non-roaming
	 * mobile connection uses index 2 for operator codes 46000, 46002 and 46007, index 1 for 46001
	 * and index 0 for 46003. For example, a non-roaming SIM with 46001 selects SERVER_DOMAIN[1].
	 * No network, roaming, other network types and other codes leave the current value unchanged.
	 */
	public static void SERVER_DOMAIN() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = mTelephony.getSimOperator();
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			/* 获取网络连接类型 */
			int netType = info.getType();
			/* 网络连接类型为WIFI */
			if (netType == ConnectivityManager.TYPE_WIFI) {
				StaticValue.SERVER_DEFAULT = StaticValue.SERVER_DOMAIN[0];
			}
			/* 网络连接类型为运营商 */
			else if (netType == ConnectivityManager.TYPE_MOBILE) {
				if (!mTelephony.isNetworkRoaming()) {
					if (operator != null) {
						/* 根据SIM卡运营商代码选择服务器 */
						if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
							StaticValue.SERVER_DEFAULT = StaticValue.SERVER_DOMAIN[2];
						}
						else if (operator.equals("46001")) {
							StaticValue.SERVER_DEFAULT = StaticValue.SERVER_DOMAIN[1];
						} else if (operator.equals("46003")) {
							StaticValue.SERVER_DEFAULT = StaticValue.SERVER_DOMAIN[0];
						}
					}
				}
			}
		}
	}

	/**
	 * mFaceMap is a LinkedHashMap, so the order of these puts is the order in which callers
	 * iterate the faces. Its field initializer runs at construction, before onCreate, so the map
	 * already exists here.
	 */
	private void initFaceMap() {
		// 表情字符集合
		mFaceMap.put("[微笑]", R.drawable.f001);
		mFaceMap.put("[大笑]", R.drawable.f002);
		mFaceMap.put("[敬礼]", R.drawable.f003);
		mFaceMap.put("[啕泣]", R.drawable.f004);
		mFaceMap.put("[泪崩]", R.drawable.f005);
		mFaceMap.put("[鼓掌]", R.drawable.f006);
		mFaceMap.put("[生气]", R.drawable.f007);
		mFaceMap.put("[发火]", R.drawable.f008);
		mFaceMap.put("[惊讶]", R.drawable.f009);
		mFaceMap.put("[无语]", R.drawable.f010);
		mFaceMap.put("[崩溃]", R.drawable.f011);
		mFaceMap.put("[安慰]", R.drawable.f012);
		mFaceMap.put("[困惑]", R.drawable.f013);
		mFaceMap.put("[奋斗]", R.drawable.f014);
		mFaceMap.put("[汗]", R.drawable.f015);
		mFaceMap.put("[撇嘴]", R.drawable.f016);
		mFaceMap.put("[嘘]", R.drawable.f017);
		mFaceMap.put("[害羞]", R.drawable.f018);
		mFaceMap.put("[晕]", R.drawable.f019);
		mFaceMap.put("[调皮]", R.drawable.f020);
		mFaceMap.put("[上课]", R.drawable.f021);
		mFaceMap.put("[下课]", R.drawable.f022);
		mFaceMap.put("[考试]", R.drawable.f023);
		mFaceMap.put("[牛]", R.drawable.f024);
		mFaceMap.put("[胜利]", R.drawable.f025);
		mFaceMap.put("[握手]", R.drawable.f026);
		mFaceMap.put("[ok]", R.drawable.f027);
		mFaceMap.put("[100分]", R.drawable.f028);
		mFaceMap.put("[寒假]", R.drawable.f029);
		mFaceMap.put("[暑假]", R.drawable.f030);
		mFaceMap.put("[作业]", R.drawable.f031);
		mFaceMap.put("[家长会]", R.drawable.f032);
	}

	/**
	 * Loops over the text array, so itemIcon needs at least as many entries as itemText. Labels
	 * are turned into strings once, at start.
	 */
	private void initPlusMap() {
		// ChatLayout 的 “+” 项目
		plusIcon = ConstData.ChatTool.itemIcon;
		plusText = ConstData.ChatTool.itemText;
		for (int i = 0; i < plusText.length; i++) {
			mPlusMap = new HashMap<String, Object>();
			mPlusMap.put("plusIcon", plusIcon[i]);
			mPlusMap.put("plusText", getString(plusText[i]));
			mPlusList.add(mPlusMap);
		}
	}

	/** 表情Image对应的HashMap **/
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

	/** 获取表情的映射 **/
	public Map<String, Integer> getFaceMap() {
		// Returns null instead of an empty map, so callers must check for null.
		if (!mFaceMap.isEmpty()) {
			return mFaceMap;
		}
		return null;
	}

	/** 获取 ChatLayout 的 “+” **/
	public List<Map<String, Object>> getPlusList() {
		// Returns null instead of an empty list when no plus items were built.
		if (!mPlusList.isEmpty()) {
			return mPlusList;
		}
		return null;
	}

	/**
	 * 初始化设置数据
	 */
	private void InitSettingData() {
		/* 是否有通知声音 */
		String s = DataCache.getCache(this, "isSound");
		// An empty string is treated as unset, and the setting defaults to 1. An existing value is
		// never overwritten.
		if ("".equals(s)) {
			DataCache.putCache(this, "isSound", "1");
		}
		/* 是否有振动 */
		s = DataCache.getCache(this, "isVibration");
		if ("".equals(s)) {
			DataCache.putCache(this, "isVibration", "1");
		}
	}

	public boolean getScroll() {
		return isScroll;
	}

	public void setScroll(boolean isscroll) {
		isScroll = isscroll;
	}
	
	/**
	 * 删除静态数据缓存xml文件
	 */
	public void deleteStaticDataFile(){
		// Clears the in-memory StaticData first, then deletes its backing preference file so that
		// it is not reloaded.
		StaticData.getInstance().clearInstance();
		File file=new File("/data/data/"+getPackageName().toString()+"/shared_prefs/StaticData.xml");
		if(file.exists()){
			LogUtil.d(TAG, "删除静态文件！");
			file.delete();
		}
	}
	
	/**
	 * 删除消息的缓存
	 */
	public void deleteMsgCache(){
		// The file name uses StaticData's current user ID, so calling this after
		// deleteStaticDataFile may target a different file.
		File file=new File("/data/data/"+getPackageName().toString()+"/shared_prefs/sp_msg"+StaticData.getInstance().getUserID()+".xml");
		if(file.exists()){
			file.delete();
		}
	}
	
	public static void loginOutOpenfire() {
		// Closes the XMPP connection before stopping its service, using the static context.
		XmppService.xmppClose();
		context.stopService(XmppService.getIntent(false));
	}
	
	public NotificationManager getManager(){
		return manager;
	}
	
	public void setType(int type){
		this.mType = type;
	}
	
	public int getType(){
		return mType;
	}
	
	/**
	 * Cancels only when type matches the last setType value; the type doubles as the notification
	 * id.
	 */
	public void cancleNotice(int type){
		if(mType==type){
			manager.cancel(type);
		}
	}
	
	
}
