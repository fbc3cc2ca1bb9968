/*
 * Hosts the post-login screen. A SlideMenuView of four pages is kept in step with a bottom
 * RadioGroup. Every page change, whether from a tap, a swipe, the back key or an intent, goes
 * through selectPage, then the tab listener, then showPage. Page 0 is a grid of modules whose red
 * dots come from unread rows in DbUtil. The grid redraws on resume, on a "dataChange" broadcast
 * and on UnreadEvent. Page 1 is a fragment. Pages 2 and 3 are activities embedded through
 * LocalActivityManager, whose lifecycle calls and saved state this activity forwards by hand. A
 * fresh start also checks the server version once.
 */
package com.bratanor.edusun.main;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.eventbus.UnreadEvent;
import com.bratanor.edusun.friendlist.Trends_MainActivity;
import com.bratanor.edusun.friendlist.activity.SchoolNewsActivity;
import com.bratanor.edusun.friendlist.newfriendlist.view.MomentActivity;
import com.bratanor.edusun.interaction.InteractionFragment;
import com.bratanor.edusun.learning.LearningErrorActivity;
import com.bratanor.edusun.login.LoginActivity;
import com.bratanor.edusun.main.attendace.StudentAttendanceActivity;
import com.bratanor.edusun.main.discuss.CommentListActivity;
import com.bratanor.edusun.main.document.MainDocumentActivity;
import com.bratanor.edusun.main.grade.ScoreParentActivity;
import com.bratanor.edusun.main.grade.ScoreTeacherActivity;
import com.bratanor.edusun.main.myschool.MySchoolActivity;
import com.bratanor.edusun.main.notice.NoticeMainActivity;
import com.bratanor.edusun.main.question.QuestionMainActivity;
import com.bratanor.edusun.main.reward.RewardAcitivity;
import com.bratanor.edusun.main.safe.MapLoc;
import com.bratanor.edusun.main.score.ScoreResultListActivity;
import com.bratanor.edusun.main.work.HomeWorkTActivity;
import com.bratanor.edusun.main.work.HomeworkPActivity;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.model.Unread;
import com.bratanor.edusun.setting.MyActivity;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.JsonUtil;
import com.bratanor.util.LogUtil;
import com.bratanor.util.UIHelper;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.UpdateDialog;
import com.bratanor.xml.bean.UserInfo;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录后的主界面。页面：学习园地(按角色列出各模块入口)、互动(会话列表)、班级圈、我。
 * 班级圈和我两个界面以内嵌Activity的方式显示，第一次切换到该页时创建。
 */
public class MainActivity extends BaseActivity {

	/**
	 * Log tag for the version check.
	 */
	private static final String TAG = MainActivity.class.getSimpleName();

	/** 当前的主界面，供全局使用(对话框、缓存目录等) */
	public static MainActivity ma;

	/** 全局提示对话框，依附于主界面 */
	public static ConfirmDialog mAppConfirmDialog;

	/** 服务器上有新版本 */
	public static boolean newVersion = false;

	/** 页面序号，与布局中SlideMenuView的子View顺序一致 */
	private static final int PAGE_MODULE = 0;
	private static final int PAGE_INTERACTION = 1;
	private static final int PAGE_ZONE = 2;
	private static final int PAGE_MY = 3;

	private static final String TAG_INTERACTION = "interaction";
	/**
	 * Bundle key under which the embedded activities' saved state is stored and later read back in
	 * onCreate.
	 */
	private static final String STATES_KEY = "main:states";

	private static final int MSG_NEW_VERSION = 1;
	/**
	 * Request code of the UpdateDialog. A result code of 1 makes this activity log out and finish.
	 */
	private static final int REQUEST_UPDATE = 1;
	/** 强制更新 */
	private static final String LEVEL_FORCE = "2";

	private SlideMenuView mSlideMenu;
	private RadioGroup mTabGroup;
	private FrameLayout mZoneContainer;
	private FrameLayout mMyContainer;

	/** 内嵌的班级圈和我 */
	private LocalActivityManager mLocalActivityManager;

	/** 学习园地的模块名称和对应的入口 */
	private List<String> mModuleNames = new ArrayList<String>();
	/**
	 * Index i of mModuleNames, mModuleIntents and mModuleUnreads describes the same module.
	 * addModule is the only place that appends, which keeps the three lists aligned.
	 */
	private List<Intent> mModuleIntents = new ArrayList<Intent>();
	/** 各模块的未读提醒类型 */
	private List<Unread[]> mModuleUnreads = new ArrayList<Unread[]>();
	private ArrayAdapter<String> mModuleAdapter;

	/** 模块显示了新内容：删除该类型的未读(老师的请假按班级)，去掉模块上的提示 */
	private BroadcastReceiver mDataChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// msgType arrives as a string and is parsed to the int type. classid is passed along
			// as received. After the row is deleted, redrawing the grid drops that module's dot.
			DbUtil.getInstance().deleteUnread(new Unread(Integer.parseInt(intent.getStringExtra("msgType")),
					intent.getStringExtra("classid")));
			mModuleAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Filled by checkVersion before the request is sent. If the package lookup fails it stays 0,
	 * so any positive server code counts as newer.
	 */
	private int versionCode;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NEW_VERSION:
				newVersion = true;
				// Order fixed by checkVersion: level, content, download URL.
				String[] version = (String[]) msg.obj;
				// 强制更新时弹出升级界面，不升级则退出；可选更新只在"我"和设置中提示
				if (LEVEL_FORCE.equals(version[0])) {
					Intent intent = new Intent(MainActivity.this, UpdateDialog.class);
					intent.putExtra("LEVEL", version[0]);
					intent.putExtra("CONTENT", version[1]);
					intent.putExtra("UPURL", version[2]);
					startActivityForResult(intent, REQUEST_UPDATE);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ma = this;
		// Single mode (true) keeps only one embedded activity resumed at a time. dispatchCreate
		// runs before the kick check, so the unconditional dispatchDestroy in onDestroy always has
		// a matching create.
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState
				.getBundle(STATES_KEY) : null);
		// Returns before setContentView, so no views, adapter or receiver exist. The null checks
		// in onBackPressed, onResume and onDestroy rely on this.
		if (getIntent().getBooleanExtra("kickExtra", false)) {
			goLoginActivity();
			return;
		}
		// initView comes first because the other init steps and handleIntent use its views.
		// handleIntent needs mTabGroup for selectPage.
		setContentView(R.layout.activity_main);
		initView();
		initInteraction();
		initModules();
		initZone();
		registerReceiver(mDataChangeReceiver, new IntentFilter("dataChange"));
		EventBus.getDefault().register(this);
		handleIntent(getIntent());

		// Skipped when the activity is recreated, so the join-class screen and the version check
		// do not repeat after a rotation.
		if (savedInstanceState == null) {
			// 还没有班级时引导加入班级
			if (StaticData.getInstance().getTeacher_CLID().length == 0) {
				startActivity(new Intent(this, LeadActivity.class));
			}
			checkVersion();
		}
	}

	private void initView() {
		mSlideMenu = (SlideMenuView) findViewById(R.id.main_slide_menu);
		mTabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		mZoneContainer = (FrameLayout) findViewById(R.id.main_page_zone);
		mMyContainer = (FrameLayout) findViewById(R.id.main_page_my);

		// The only place pages are switched. Everything else just checks a tab.
		mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.main_tab_module) {
					showPage(PAGE_MODULE);
				} else if (checkedId == R.id.main_tab_interaction) {
					showPage(PAGE_INTERACTION);
				} else if (checkedId == R.id.main_tab_zone) {
					showPage(PAGE_ZONE);
				} else if (checkedId == R.id.main_tab_my) {
					showPage(PAGE_MY);
				}
			}
		});
		// 滑动切换页面时同步底部标签
		mSlideMenu.setOnPageChangeListener(new SlideMenuView.OnPageChangeListener() {
			@Override
			public void onPageChanged(int page) {
				selectPage(page);
			}
		});
	}

	/**
	 * 互动页：会话列表，同时启动消息服务
	 */
	private void initInteraction() {
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the FragmentManager restores the tagged fragment itself. Adding another
		// one would stack two lists.
		if (fm.findFragmentByTag(TAG_INTERACTION) == null) {
			fm.beginTransaction()
					.add(R.id.main_page_interaction, new InteractionFragment(), TAG_INTERACTION)
					.commit();
		}
	}

	/**
	 * 学习园地：按角色列出模块，roleType为"3"的是家长，其余按老师处理
	 */
	private void initModules() {
		boolean isParent = "3".equals(StaticData.getInstance().getRoleType());
		String userId = StaticData.getInstance().getUserID();

		// The trailing Unread arguments are the types whose rows light the module's dot and are
		// passed on as "pushMsg". Modules given none never show a dot.
		addModule("作业", new Intent(this, isParent ? HomeworkPActivity.class
				: HomeWorkTActivity.class), new Unread(20000), new Unread(20001));
		addModule("通知", new Intent(this, NoticeMainActivity.class), new Unread(20002), new Unread(20003));
		addModule("点评", new Intent(this, CommentListActivity.class), new Unread(20010));
		addModule("问答", new Intent(this, QuestionMainActivity.class), new Unread(40002));
		addModule("奖励", new Intent(this, RewardAcitivity.class).putExtra("rewardFlag",
				RewardAcitivity.REWARD_LIST_FLAG).putExtra("id", userId), new Unread(20011));
		// 考勤的页面只读取并清除请假(20008)的提醒；点名(20007)由打开的统计页实时接收
		addModule("考勤", new Intent(this, StudentAttendanceActivity.class), new Unread(20008));
		addModule("成绩", new Intent(this, isParent ? ScoreParentActivity.class
				: ScoreTeacherActivity.class));
		addModule("成绩单", new Intent(this, ScoreResultListActivity.class), new Unread(20006));
		addModule(isParent ? "成长档案" : "教学档案",
				new Intent(this, MainDocumentActivity.class).putExtra("id", userId));
		addModule("我的学校", new Intent(this, MySchoolActivity.class));
		// flag=1 定位当前位置
		addModule("平安地图", new Intent(this, MapLoc.class).putExtra("flag", 1));
		if (isParent) {
			addModule("错题本", new Intent(this, LearningErrorActivity.class));
		}

		GridView grid = (GridView) findViewById(R.id.main_module_grid);
		// Backed directly by mModuleNames. getView queries the database for each visible cell on
		// every redraw.
		mModuleAdapter = new ArrayAdapter<String>(this, R.layout.main_module_item, R.id.main_module_name,
				mModuleNames) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// 有未读提醒的模块图标带小红点
				TextView view = (TextView) super.getView(position, convertView, parent);
				// An empty id list means no unread rows, so the plain icon is used. Otherwise the
				// icon with the new-content dot is used.
				view.setCompoundDrawablesWithIntrinsicBounds(0, pushMsg(position).isEmpty() ? R.drawable.main_module_icon
						: R.drawable.main_module_icon_new, 0, 0);
				return view;
			}
		};
		grid.setAdapter(mModuleAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the stored Intent, so the "pushMsg" extra added per click never builds up
				// on the template.
				startActivity(new Intent(mModuleIntents.get(position)).putStringArrayListExtra("pushMsg",
						pushMsg(position)));
			}
		});
	}

	/**
	 * 班级圈页的入口：朋友圈、班级圈、我的动态(MomentActivity的SOURCE为"0"、"1"、"2")，
	 * 家长手册、教育资讯(SchoolNewsActivity的source为"0"、"1")
	 */
	private void initZone() {
		// Final so the click listener can capture it. Position indexes both this array and the
		// names array at 805, so the two orders must match.
		final Intent[] intents = { new Intent(this, MomentActivity.class).putExtra("SOURCE", "0"),
				new Intent(this, MomentActivity.class).putExtra("SOURCE", "1"),
				new Intent(this, MomentActivity.class).putExtra("SOURCE", "2"),
				new Intent(this, SchoolNewsActivity.class).putExtra("source", "0"),
				new Intent(this, SchoolNewsActivity.class).putExtra("source", "1") };
		GridView grid = (GridView) findViewById(R.id.main_zone_grid);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.main_module_item, R.id.main_module_name,
				new String[] { "朋友圈", "班级圈", "我的动态", "家长手册", "教育资讯" }));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(intents[position]);
			}
		});
	}

	/**
	 * With no Unread arguments the varargs array is empty, which pushMsg treats as no unread.
	 */
	private void addModule(String name, Intent intent, Unread... unreads) {
		mModuleNames.add(name);
		mModuleIntents.add(intent);
		mModuleUnreads.add(unreads);
	}

	/**
	 * 模块未读提醒的对象id，交给打开的模块("pushMsg")；没有未读时为空
	 */
	private ArrayList<String> pushMsg(int position) {
		ArrayList<String> ids = new ArrayList<String>();
		// The loop condition also copes with getUnreadList returning null, which yields an empty
		// list.
		List<Unread> unreads = DbUtil.getInstance().getUnreadList(mModuleUnreads.get(position));
		for (int i = 0; unreads != null && i < unreads.size(); i++) {
			ids.add(unreads.get(i).getId());
		}
		return ids;
	}

	/**
	 * EventBus delivers to this method on the main thread, so the adapter can be touched directly.
	 */
	public void onEventMainThread(UnreadEvent event) {
		mModuleAdapter.notifyDataSetChanged();
	}

	/**
	 * 选中底部标签，由标签的监听切换页面
	 */
	private void selectPage(int page) {
		// The array order matches the PAGE_ constants, so page must be 0 to 3.
		int[] tabs = { R.id.main_tab_module, R.id.main_tab_interaction, R.id.main_tab_zone,
				R.id.main_tab_my };
		mTabGroup.check(tabs[page]);
	}

	private void showPage(int page) {
		// Scrolls first, then makes sure the embedded activity for that page exists.
		mSlideMenu.setCurrentPage(page, true);
		if (page == PAGE_ZONE) {
			showEmbedded("zone", Trends_MainActivity.class, mZoneContainer);
		} else if (page == PAGE_MY) {
			showEmbedded("my", MyActivity.class, mMyContainer);
		}
	}

	/**
	 * 在容器中显示内嵌的界面，已创建的直接恢复
	 */
	private void showEmbedded(String id, Class<?> cls, FrameLayout container) {
		// The id keys the embedded activity, so later calls with "zone" or "my" get back the
		// window already created.
		Window window = mLocalActivityManager.startActivity(id, new Intent(this, cls));
		View decor = window.getDecorView();
		// The decor view gets a parent on the first visit only. On later visits it is already in
		// the container.
		if (decor.getParent() == null) {
			container.addView(decor, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * 处理被踢下线和通知栏点击
	 */
	private void handleIntent(Intent intent) {
		// The same check runs in onCreate before any view exists. Here it also covers a kick
		// delivered to a running instance.
		if (intent.getBooleanExtra("kickExtra", false)) {
			// 账号在其它地方登录，已退出消息服务，回到登录界面
			goLoginActivity();
			return;
		}
		// 0, the default, means the intent came from no notification.
		int userType = intent.getIntExtra("userType", 0);
		if (userType == 1) {// 单聊消息
			UserInfo info = (UserInfo) intent.getSerializableExtra("info");
			if (info != null) {
				UIHelper.showUserConversation(this, info);
			}
		} else if (userType == 2) {// 群聊消息
			GroupInfo group = (GroupInfo) intent.getSerializableExtra("group");
			if (group != null) {
				UIHelper.showGroupConversation(this, group);
			}
		}
		// Any notification switches to the interaction tab, even when its payload extra is
		// missing.
		if (userType != 0) {
			selectPage(PAGE_INTERACTION);
		}
	}

	private void goLoginActivity() {
		startActivity(new Intent(this, LoginActivity.class));
		// finish removes the main screen, so Back on the login screen does not return to it.
		finish();
	}

	/**
	 * 数据同步失败或需要升级时提示，确定后重新登录
	 * 
	 * @param content 提示内容
	 */
	public void dateUpateOrUpgradeDialog(String content) {
		// A finishing activity cannot safely show a new dialog, so the request is dropped.
		if (isFinishing()) {
			return;
		}
		if (mAppConfirmDialog != null && mAppConfirmDialog.isShowing()) {
			mAppConfirmDialog.dismiss();
		}
		mAppConfirmDialog = new ConfirmDialog(this);
		// Not cancelable by Back or by touching outside. The cancel button only closes the dialog,
		// while the OK button logs out and reopens login.
		mAppConfirmDialog.setTitle("提示").setContent(content).setConfirm_cancel("取消")
				.setConfirm_ok("重新登录").setCancelables(false).setCancelListener(null)
				.setOkListener(new ConfirmDialog.ConfirmOkListener() {
					@Override
					public void onConfirmOkClick() {
						EduSunApp.loginOutOpenfire();
						goLoginActivity();
					}
				});
		mAppConfirmDialog.show();
	}

	/**
	 * 检查新版本(同设置中的版本更新)
	 */
	private void checkVersion() {
		String versionName = "";
		try {
			PackageInfo pginfo = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionName = pginfo.versionName;
			// Kept for the comparison in onComplete.
			versionCode = pginfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("PFM", "1");
		param.put("VERSION", versionName);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ResponseBean bean) {
				try {
					// The response's "SUCCESS" value is parsed as a JSON array and only its first
					// object is read. Any parse problem, an empty array or a non-numeric code
					// lands in the catch below with no prompt.
					JSONArray array = new JSONArray(JsonUtil.getGsonValueByKey(bean.json,
							"SUCCESS"));
					JSONObject version = array.getJSONObject(0);
					String code = version.optString("VERSIONCODE");
					LogUtil.i(TAG, "版本:" + code);
					// With code "12" against an installed 11 a message is sent. With an equal,
					// lower or empty code nothing happens.
					if (!"".equals(code) && Integer.parseInt(code) > versionCode) {
						Message msg = handler.obtainMessage(MSG_NEW_VERSION);
						msg.obj = new String[] { version.optString("LEVEL"),
								version.optString("CONTENT"), version.optString("UPURL") };
						// Goes through the handler, so the flag and the dialog are handled on the
						// main thread whatever thread runs this callback.
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// 无数据或请求失败，不提示
					LogUtil.d(TAG, "检查版本失败:" + e);
				}
			}
		};
		EduSunApp.getInstance().mHttpFactory.getSettingHelper().upDataSoftWare(
				EduSunApp.getInstance().mHttpFactory.getPool(), param, listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 强制更新时选择退出程序
		if (requestCode == REQUEST_UPDATE && resultCode == 1) {
			EduSunApp.loginOutOpenfire();
			finish();
		}
	}

	/**
	 * 返回键统一由主界面处理，内嵌的界面不单独处理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events are consumed here, so embedded activities never receive
		// Back. onBackPressed runs once, on an up event that was not cancelled.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
				onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 不在学习园地时回到学习园地，否则退到后台(消息服务继续运行)
	 */
	@Override
	public void onBackPressed() {
		// mSlideMenu is null when onCreate returned early after a kick, so Back then just moves
		// the task to the background.
		if (mSlideMenu != null && mSlideMenu.getCurrentPage() != PAGE_MODULE) {
			selectPage(PAGE_MODULE);
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Embedded activities get lifecycle calls only through these manual dispatches.
		mLocalActivityManager.dispatchResume();
		// 打开过的模块已删除自己的未读
		if (mModuleAdapter != null) {
			mModuleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passes isFinishing so the embedded activities know whether this pause ends with
		// destruction.
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// May be null when nothing is embedded, in which case no key is written and onCreate reads
		// null back.
		Bundle state = mLocalActivityManager.saveInstanceState();
		if (state != null) {
			outState.putBundle(STATES_KEY, state);
		}
	}

	@Override
	protected void onDestroy() {
		if (mAppConfirmDialog != null && mAppConfirmDialog.isShowing()) {
			mAppConfirmDialog.dismiss();
		}
		mAppConfirmDialog = null;
		// Drops a pending version message, so no update dialog starts after destruction.
		handler.removeCallbacksAndMessages(null);
		// mModuleAdapter is non-null exactly when onCreate got past the kick check and registered
		// both listeners, so the unregister calls match.
		if (mModuleAdapter != null) {
			unregisterReceiver(mDataChangeReceiver);
			EventBus.getDefault().unregister(this);
		}
		// Always dispatched, matching the dispatchCreate that runs on every onCreate.
		mLocalActivityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
