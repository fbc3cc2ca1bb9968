/*
 * Shows rewards in one of two modes, picked by the "rewardFlag" intent extra: a composer where a
 * teacher picks recipients, a template and a short comment and sends them, or a pull-to-refresh
 * list of rewards. In list mode the user's role decides how rewards are filtered. The role is read
 * from the local database using the "id" extra. A teacher's list is filtered by the current class,
 * chosen in a sliding drawer; a parent's list is filtered by the parent's own id. Local rows are
 * shown first when there are any; otherwise a pull refresh asks RewardHelper for data, and the
 * listener turns each reply into a message code for mHandler, which swaps adapters and empty-state
 * views. The isRefresh and isLoadMore flags are set before each request so the listener knows
 * which reply branch applies, and after a successful send the screen reopens itself in list mode
 * for the class that was sent to.
 */
package com.bratanor.edusun.main.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.PeopleAdapter;
import com.bratanor.adapter.SlidingDrawerSelectClass;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.main.reward.adapter.RewardParentAdapter;
import com.bratanor.edusun.main.reward.adapter.RewardTeacherAdapter;
import com.bratanor.edusun.model.RewardInfo;
import com.bratanor.edusun.publicmodule.SelectStudentActivity;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.CommonUtil;
import com.bratanor.util.DateUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.widget.MeasureGridView;
import com.bratanor.widget.RewardPreViewDialog;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RewardAcitivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	protected static final String TAG = RewardAcitivity.class.getSimpleName();

	/**
	 * Values of the "rewardFlag" extra: 1 inflates the composer layout and 2 inflates the list
	 * layout; initData tests the same values written as 0x0001 and 0x0002.
	 */
	public static final int REWARD_SEND_FLAG = 1;
	public static final int REWARD_LIST_FLAG = 2;

	/**
	 * Message codes handled by mHandler; they must stay distinct from each other and from
	 * SlidingDrawerSelectClass.MSG_SELECT_CLASS, which the drawer adapter posts to the same
	 * handler.
	 */
	protected static final int LIST_PULL_FAILURE_FALG = 5;
	protected static final int LIST_PULL_DOWN_FALG = 6;
	protected static final int LIST_PULL_UP_FALG = 7;
	protected static final int HANDLER_SEND_SUCCESS_FALG = 8;
	protected static final int HANDLER_SEND_FAILURE_FALG = 9;
	/**
	 * Request code for SelectStudentActivity; onActivityResult only reads a result that comes back
	 * with this code.
	 */
	protected static final int RESULT_REWARD_PEOPLE = 32;
	protected static final int HANDLER_SUCCESS_FALG = 0x0010;
	protected static final int HANDLER_FAILURE_FALG = 0x0011;
	/**
	 * Budget in the units counted by calculateLength.
	 */
	protected static final int REWARD_CONTENT_COUNT = 30;
	/**
	 * Stays -1 when the extra is missing, and then initView inflates no layout at all.
	 */
	private int mRewardFlag;
	/**
	 * mClassId is the class the list reopens on after a send; currentClassId is the class whose
	 * rewards the teacher list shows and refreshes.
	 */
	private String mId, mClassId = "", currentClassId = "", currentClassName = "";
	private TextView tvTitle;
	private ImageButton imageBtnBack;
	private View mContentView;
	private LayoutInflater mInflater;
	private String mTitle;
	private ImageButton imageBtnReward;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private List<RewardInfo> mRewardInfos;
	private int userType;
	private ImageLoader mRewardCommentImageLoader;
	private RewardTeacherAdapter mTeacherAdapter;
	private RewardParentAdapter mParentAdapter;
	private LoadingDialog mLoadingDialog;
	/**
	 * Set by the two pull callbacks and read by requestListener and the LIST_PULL_DOWN_FALG case
	 * to tell a refresh reply from a load-more reply.
	 */
	private boolean isRefresh = false, isLoadMore = false;
	private Button btnRewardAdd, btnRewardPreView, btnRewardSend;
	private ImageView ivRewardGlod, ivRewardSilver, ivRewardCopper, ivRewardGlodSelect, ivRewardSilverSelect, ivRewardCopperSelect;
	private EditText etRewardContent;
	private TextView tvRewardCount;
	private MeasureGridView mRewardGridView;
	/**
	 * True when this instance was started by a successful send; currentClassId then comes from the
	 * intent instead of the first class, and the first load always goes to the server.
	 */
	private boolean mSendFlag = false;
	/**
	 * -1 means no template is chosen yet, which blocks sending; 0, 1 and 2 are set by the three
	 * template images and sent as TMTYPE.
	 */
	private int rewardTemplte = -1;
	private UserInfo mUserInfo;
	private RelativeLayout mLayoutEmpty;
	private ImageView mEmptyBackground;
	private TextView mEmptyTip;

	private SlidingDrawer mSlidingDrawer;
	private ImageButton imgBtnExpend;
	private ListView mListViewClass;
	private String[] classIds;
	private String[] classNames;
	private SlidingDrawerSelectClass mClassAdapter;

	/**
	 * The first three strings are rebuilt by setSelectObj from the picker result; select_Name is
	 * empty exactly when no class or student name was picked.
	 */
	private String select_Name = "", select_classId = "", select_studentId = "", rewardContent, mParentClass;
	/**
	 * Copy of the picked class ids; sendReward sends only its first entry as CLSID.
	 */
	private ArrayList<String> listClassID = new ArrayList<String>();

	private ArrayList<String> selectStudentId = new ArrayList<String>();
	private ArrayList<String> selectStudentName = new ArrayList<String>();

	private ArrayList<String> selectClassId = new ArrayList<String>();
	private ArrayList<String> selectClassName = new ArrayList<String>();
	/**
	 * When non-empty, initData skips local rows and refreshes from the server straight away.
	 */
	private List<String> mPushIds;

	private Map<String, String> Hid = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData and the loaders use the views and userType
		// that it sets.
		initView();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.i(TAG, "onRestart....");
		// Reloads on every return to the foreground, so local rows, or a server refresh when there
		// are none, replace what was shown; this also creates a new ImageLoader.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy....");
		clearMermeyCahche();
	}

	@SuppressLint("NewApi")
	private void initView() {
		try {
			// Read before the mode switch: after a send only the "classId" extra is used,
			// otherwise the parent class and push ids are taken.
			mSendFlag = getIntent().getBooleanExtra("isSendSuccess", false);
			if (mSendFlag) {
				currentClassId = getIntent().getStringExtra("classId");
			} else {
				mParentClass = getIntent().getStringExtra("p_classId");
				mPushIds = getIntent().getStringArrayListExtra("pushMsg");
			}

			mRewardFlag = getIntent().getIntExtra("rewardFlag", -1);
			mId = getIntent().getStringExtra("id");
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Any value other than the two flags leaves the activity with no content view and
			// every view field null.
			switch (mRewardFlag) {
			case REWARD_SEND_FLAG:
				mContentView = mInflater.inflate(R.layout.activity_reward_send, null);
				setContentView(mContentView);

				tvTitle = (TextView) mContentView.findViewById(R.id.tv_title);
				imageBtnBack = (ImageButton) mContentView.findViewById(R.id.imageBtn_left);
				btnRewardAdd = (Button) findViewById(R.id.btn_reward_add);

				mRewardGridView = (MeasureGridView) findViewById(R.id.gv_person);

				etRewardContent = (EditText) findViewById(R.id.et_reward_context);
				tvRewardCount = (TextView) findViewById(R.id.tv_reward_count);
				ivRewardGlod = (ImageView) mContentView.findViewById(R.id.iv_reward_template_glod);
				ivRewardSilver = (ImageView) mContentView.findViewById(R.id.iv_reward_template_silver);
				ivRewardCopper = (ImageView) mContentView.findViewById(R.id.iv_reward_template_copper);
				ivRewardGlodSelect = (ImageView) mContentView.findViewById(R.id.iv_reward_template_glod_select);
				ivRewardSilverSelect = (ImageView) mContentView.findViewById(R.id.iv_reward_template_silver_select);
				ivRewardCopperSelect = (ImageView) mContentView.findViewById(R.id.iv_reward_template_copper_select);
				btnRewardPreView = (Button) mContentView.findViewById(R.id.btn_reward_preview);
				btnRewardSend = (Button) mContentView.findViewById(R.id.btn_reward_send);

				mTitle = "编辑奖励";
				tvTitle.setText(mTitle);
				// Puts the cursor after any text already in the box; the count below starts as 30
				// minus that text's weighted length.
				etRewardContent.setSelection(etRewardContent.length());
				setRightCount();
				etRewardContent.addTextChangedListener(mRewardContentWatcher);
				imageBtnBack.setOnClickListener(this);
				ivRewardGlod.setOnClickListener(this);
				ivRewardSilver.setOnClickListener(this);
				ivRewardCopper.setOnClickListener(this);
				btnRewardPreView.setOnClickListener(this);
				btnRewardSend.setOnClickListener(this);
				btnRewardAdd.setOnClickListener(this);
				break;
			case REWARD_LIST_FLAG:
				mContentView = mInflater.inflate(R.layout.activity_reward_list, null);
				setContentView(mContentView);

				tvTitle = (TextView) mContentView.findViewById(R.id.tv_title);
				imageBtnBack = (ImageButton) mContentView.findViewById(R.id.imageBtn_left);
				imageBtnReward = (ImageButton) mContentView.findViewById(R.id.imageBtn_right);
				mLayoutEmpty = (RelativeLayout) mContentView.findViewById(R.id.layout_empty);
				mEmptyTip = (TextView) mContentView.findViewById(R.id.tv_empty_tip);
				mEmptyBackground = (ImageView) mContentView.findViewById(R.id.iv_empty_bg);
				mSlidingDrawer = (SlidingDrawer) mContentView.findViewById(R.id.slidingdrawer);
				imgBtnExpend = (ImageButton) mContentView.findViewById(R.id.handle);
				mListViewClass = (ListView) mContentView.findViewById(R.id.class_and_grade_list);
				// The drawer handle starts hidden.
				imgBtnExpend.setVisibility(View.INVISIBLE);

				mPullListView = (PullToRefreshListView) mContentView.findViewById(R.id.rewardListView);
				// Older pages load only on an explicit pull up, not when the list is scrolled to
				// its end.
				mPullListView.setPullLoadEnabled(true);
				mPullListView.setScrollLoadEnabled(false);
				mListView = mPullListView.getRefreshableView();
				mListView.setDivider(getResources().getDrawable(R.color.transparent));
				mListView.setCacheColorHint(0);
				mListView.setFadingEdgeLength(0);
				mListView.setScrollingCacheEnabled(false);
				mListView.setSelector(getResources().getDrawable(R.color.transparent));
				mListView.setScrollbarFadingEnabled(false);
				mListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				mListView.setVerticalScrollBarEnabled(true);

				mUserInfo = DbUtil.getDatabase(null, null).getUserInfoById(mId);
				// -1 marks a user missing from the database; loadRewardLocalData then only shows a
				// toast.
				userType = mUserInfo != null ? mUserInfo.getRoleId() : -1;
				// Only teachers get the class drawer; parents see one list, keyed by their own id.
				if (userType == UserInfo.ROLE_TEACHER) {
					mTitle = "学生奖励";
					mSlidingDrawer.setOnDrawerOpenListener(new SilderDrawerOpenListener());
					mSlidingDrawer.setOnDrawerCloseListener(new SilderDrawerCloseListener());
				} else if (userType == UserInfo.ROLE_PARENT) {
					mTitle = "孩子奖励";
					mSlidingDrawer.setVisibility(View.GONE);
				}
				tvTitle.setText(mTitle);
				imageBtnBack.setOnClickListener(this);
				mPullListView.setOnRefreshListener(this);
				imageBtnReward.setOnClickListener(this);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		mRewardCommentImageLoader = new ImageLoader(this, 6);
		// Only list mode loads data; the composer needs nothing until the user picks recipients.
		if (mRewardFlag == 0x0002) {
			// Pending push ids mean the local rows may be stale, so the server is asked directly.
			if (mPushIds == null || mPushIds.size() < 1) {// 无push消息
				loadRewardLocalData();
			} else {
				loadRewardPushData();
			}
		} else if (mRewardFlag == 0x0001) {

		}
	}

	private void loadRewardPushData() {
		setLastUpdateTime();
		// Starts a pull-down refresh on the list instead of reading the database.
		mPullListView.doPullRefreshing(true, 500);
	}

	private String loadPushId() {
		String pushIds = "";
		if (mPushIds == null || mPushIds.size() < 1) {
			return pushIds;
		}
		String tmp = "";
		int count = mPushIds.size();
		int i = count - 1;
		int j = count - 1;
		for (; i >= 0; i--) {
			tmp = tmp + "," + mPushIds.get(i);
			if ((j - i) >= 10) {
				break;
			}
		}
		pushIds = tmp.substring(1);
		return pushIds;
	}

	/**
	 * Every list and dialog update is posted here, so it runs on the thread that created this
	 * handler rather than inside the request callbacks.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Clears both request flags. A teacher still gets an adapter over any local rows if
			// none was set yet. msg.obj must be a String, because it is cast for the toast.
			case LIST_PULL_FAILURE_FALG:
				isRefresh = false;
				isLoadMore = false;
				if (userType == UserInfo.ROLE_TEACHER && mTeacherAdapter == null && !ListUtils.isEmpty(mRewardInfos)) {
					mTeacherAdapter = new RewardTeacherAdapter(RewardAcitivity.this, mRewardCommentImageLoader, mRewardInfos);
					mListView.setAdapter(mTeacherAdapter);
				}
				Toast.makeText(RewardAcitivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				setLastUpdateTime();
				break;
			case LIST_PULL_DOWN_FALG:
				// Does nothing unless a refresh is still pending; the flag is cleared first, so a
				// repeated message has no effect.
				if (isRefresh) {
					isRefresh = false;
					if (userType == UserInfo.ROLE_TEACHER) {
						// An empty teacher result still keeps the compose button visible, so a
						// first reward can be sent.
						if (ListUtils.isEmpty(mRewardInfos)) {
							imageBtnReward.setVisibility(View.VISIBLE);
							mLayoutEmpty.setVisibility(View.VISIBLE);
							mEmptyTip.setText("没有奖励信息");
							mEmptyBackground.setImageResource(R.drawable.ic_edusun_gray_bg);
						} else {
							// The first refresh sets an adapter; later ones hand the new page to
							// addPullDownRefreshData on the existing adapter.
							if (mTeacherAdapter == null) {
								mTeacherAdapter = new RewardTeacherAdapter(RewardAcitivity.this, mRewardCommentImageLoader, mRewardInfos);
								mListView.setAdapter(mTeacherAdapter);
								mTeacherAdapter.notifyDataSetChanged();

								imageBtnReward.setVisibility(View.VISIBLE);
								mLayoutEmpty.setVisibility(View.GONE);
							} else {
								mTeacherAdapter.addPullDownRefreshData(mRewardInfos);

								imageBtnReward.setVisibility(View.VISIBLE);
								mLayoutEmpty.setVisibility(View.GONE);
							}
						}
					} else if (userType == UserInfo.ROLE_PARENT) {
						// Parents never get the compose button.
						imageBtnReward.setVisibility(View.INVISIBLE);
						if (ListUtils.isEmpty(mRewardInfos)) {
							mLayoutEmpty.setVisibility(View.VISIBLE);
							mEmptyTip.setText("没有奖励信息");
							mEmptyBackground.setImageResource(R.drawable.ic_edusun_gray_bg);
						} else {
							if (mParentAdapter == null) {
								mParentAdapter = new RewardParentAdapter(RewardAcitivity.this, mRewardInfos);
								mListView.setAdapter(mParentAdapter);
								mParentAdapter.notifyDataSetChanged();

								mLayoutEmpty.setVisibility(View.GONE);
							} else {
								mParentAdapter.addPullDownRefreshData(mRewardInfos);

								mLayoutEmpty.setVisibility(View.GONE);
							}
						}
					}
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					setLastUpdateTime();
					// Broadcasts a "dataChange" intent with msgType 20011 after every completed
					// refresh.
					sendBroadcast(new Intent("dataChange").putExtra("msgType", String.valueOf(20011)));
				}
				break;
			// mRewardInfos holds only the page that was just fetched, and it is appended through
			// the adapter. The adapter for the role must already exist from a refresh or from
			// HANDLER_SUCCESS_FALG.
			case LIST_PULL_UP_FALG:
				isLoadMore = false;
				if (userType == UserInfo.ROLE_TEACHER) {
					mTeacherAdapter.addPullUpRefreshData(mRewardInfos);
				} else if (userType == UserInfo.ROLE_PARENT) {
					mParentAdapter.addPullUpRefreshData(mRewardInfos);
					imageBtnReward.setVisibility(View.INVISIBLE);
				}
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				break;
			case HANDLER_SEND_SUCCESS_FALG:
				mLoadingDialog.dismiss();
				// Closes the composer and opens a list instance for msg.obj, the class id set by
				// sendReward. isSendSuccess makes that instance keep the class and refresh from
				// the server.
				finish();
				Intent sendIntent = new Intent(RewardAcitivity.this, RewardAcitivity.class);
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				sendIntent.putExtra("rewardFlag", REWARD_LIST_FLAG);
				sendIntent.putExtra("id", StaticData.getInstance().getUserID());
				sendIntent.putExtra("classId", (String) msg.obj);
				sendIntent.putExtra("isSendSuccess", true);

				startActivity(sendIntent);
				break;
			case HANDLER_SEND_FAILURE_FALG:
				mLoadingDialog.dismiss();
				Toast.makeText(RewardAcitivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				break;
			// Posted by the drawer adapter with the tapped row's index in arg1.
			case SlidingDrawerSelectClass.MSG_SELECT_CLASS:
				toogleClassReward(msg);
				break;
			// Used when local rows are shown. It always builds a new adapter over mRewardInfos, so
			// any earlier adapter is replaced, not merged.
			case HANDLER_SUCCESS_FALG:
				if (userType == UserInfo.ROLE_TEACHER) {
					mTeacherAdapter = new RewardTeacherAdapter(RewardAcitivity.this, mRewardCommentImageLoader, mRewardInfos);
					mListView.setAdapter(mTeacherAdapter);
					mTeacherAdapter.notifyDataSetChanged();
					imageBtnReward.setVisibility(View.VISIBLE);
				} else if (userType == UserInfo.ROLE_PARENT) {
					mParentAdapter = new RewardParentAdapter(RewardAcitivity.this, mRewardInfos);
					mListView.setAdapter(mParentAdapter);
					mParentAdapter.notifyDataSetChanged();
					imageBtnReward.setVisibility(View.INVISIBLE);
				}
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				setLastUpdateTime();
				mLayoutEmpty.setVisibility(View.GONE);
				break;
			// Posted for a "[]" reply to a refresh: the current rows stay in a new adapter, and
			// the empty layout shows msg.obj as its tip.
			case HANDLER_FAILURE_FALG:
				if (userType == UserInfo.ROLE_TEACHER) {
					mTeacherAdapter = new RewardTeacherAdapter(RewardAcitivity.this, mRewardCommentImageLoader, mRewardInfos);
					mListView.setAdapter(mTeacherAdapter);
					mTeacherAdapter.notifyDataSetChanged();
					imageBtnReward.setVisibility(View.VISIBLE);
				} else if (userType == UserInfo.ROLE_PARENT) {
					mParentAdapter = new RewardParentAdapter(RewardAcitivity.this, mRewardInfos);
					mListView.setAdapter(mParentAdapter);
					mParentAdapter.notifyDataSetChanged();
					imageBtnReward.setVisibility(View.INVISIBLE);
				}
				Toast.makeText(RewardAcitivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				setLastUpdateTime();
				mLayoutEmpty.setVisibility(View.VISIBLE);
				mEmptyTip.setText((String) msg.obj);
				mEmptyBackground.setImageResource(R.drawable.ic_edusun_gray_bg);
				break;
			}
		}
	};

	private void loadRewardLocalData() {
		// Chooses between database rows and a server refresh, by role.
		switch (userType) {
		case -1:
			Toast.makeText(this, "找不到此用户", Toast.LENGTH_SHORT).show();
			break;
		case UserInfo.ROLE_TEACHER:
			// Sets currentClassId before the query below uses it.
			initToogleClassList();
			mRewardInfos = DbUtil.getDatabase(this, "").getRewardInfos(currentClassId, null, 6);
			// After a send the server is always asked, so the new reward shows even when local
			// rows exist. The flag is cleared so later restarts use local data again.
			if (mSendFlag) {
				mSendFlag = false;
				setLastUpdateTime();
				mPullListView.doPullRefreshing(true, 500);
			} else {
				if (ListUtils.isEmpty(mRewardInfos)) {
					setLastUpdateTime();
					mPullListView.doPullRefreshing(true, 500);

				} else {
					mHandler.sendEmptyMessage(HANDLER_SUCCESS_FALG);
				}
			}
			break;
		case UserInfo.ROLE_PARENT:
			// Parents query by their own id instead of by class.
			mRewardInfos = DbUtil.getDatabase(this, "").getRewardInfos(null, mId, 8);
			if (ListUtils.isEmpty(mRewardInfos)) {
				setLastUpdateTime();
				mPullListView.doPullRefreshing(true, 500);
			} else {
				mHandler.sendEmptyMessage(HANDLER_SUCCESS_FALG);
			}
			break;
		default:
			break;
		}
	}

	private void initToogleClassList() {
		// Class ids and names come from the same StaticData source and are read by index together,
		// so the two arrays must line up.
		classIds = StaticData.getInstance().getTeacher_CLID();
		classNames = StaticData.getInstance().getTeacher_CLName();
		int position = -1;
		// With no classes the teacher can neither filter nor send, so the drawer and compose
		// button are hidden.
		if (classIds == null || classIds.length < 1) {
			Toast.makeText(this, "没有任何班级", Toast.LENGTH_SHORT).show();
			mSlidingDrawer.setVisibility(View.GONE);
			imageBtnReward.setVisibility(View.INVISIBLE);
			mLayoutEmpty.setVisibility(View.GONE);
		} else {
			// After a send, the class passed in the intent is kept; otherwise the first class is
			// used.
			if (!mSendFlag) {
				currentClassId = classIds[0];
			}

			mClassAdapter = new SlidingDrawerSelectClass(this, mHandler, classNames, classIds, null);
			mListViewClass.setAdapter(mClassAdapter);

			// Finds the current class's row to highlight; if the id is not in the list, position
			// stays -1 and no row is highlighted.
			if (!StringUtil.isEmpty(currentClassId) && classIds != null && classIds.length > 0) {
				for (int i = 0; i < classIds.length; i++) {
					if (currentClassId.equals(classIds[i])) {
						position = i;
						break;
					}
				}
			}

			if (position > -1) {
				mClassAdapter.setSelection(position);
			}
			mClassAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Switches the teacher list to the class at msg.arg1, which must be a valid index into both
	 * classIds and classNames.
	 */
	private void toogleClassReward(Message msg) {
		if (!ListUtils.isEmpty(mRewardInfos)) {
			mRewardInfos.clear();
			mRewardInfos = null;
			mTeacherAdapter.addPullDownRefreshData(mRewardInfos);
		}
		mLayoutEmpty.setVisibility(View.GONE);
		mListView.setSelection(1);
		// Closes the drawer before the new class's rows load.
		mSlidingDrawer.close();
		mClassAdapter.notifyDataSetChanged();
		currentClassId = classIds[msg.arg1];
		currentClassName = classNames[msg.arg1];
		// Shows the new class's local rows if there are any; otherwise a server refresh is
		// started, as in loadRewardLocalData.
		mRewardInfos = DbUtil.getDatabase(this, "").getRewardInfos(currentClassId, null, 6);
		if (ListUtils.isEmpty(mRewardInfos)) {
			setLastUpdateTime();
			mPullListView.doPullRefreshing(true, 500);
		} else {
			mHandler.sendEmptyMessage(HANDLER_SUCCESS_FALG);
		}
		return;
	}

	private void sendReward() {
		// The reply carries a code from RewardHelper.getSendRewardRET: "1" reports failure and "0"
		// reports success with mClassId. Any other code, or a JSONException, posts nothing, so the
		// loading dialog stays until it is cancelled.
		RequestListener<ResponseBean> rewardSendListener = new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ResponseBean bean) {
				try {
					String ret = RewardHelper.getSendRewardRET(bean.json);
					if ("1".equals(ret)) {
						mHandler.sendMessage(mHandler.obtainMessage(HANDLER_SEND_FAILURE_FALG, "发送失败"));
					} else if ("0".equals(ret)) {
						Message message = new Message();
						message.what = HANDLER_SEND_SUCCESS_FALG;
						message.obj = mClassId;
						mHandler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Checks run in order: recipients, then comment, then template; the first one that fails
		// shows its toast and nothing is sent.
		if (StringUtil.isEmpty(select_Name)) {
			Toast.makeText(this, "请添加发送奖励对象", Toast.LENGTH_SHORT).show();
		} else {
			rewardContent = etRewardContent.getText().toString();
			if (StringUtil.isEmpty(rewardContent)) {
				Toast.makeText(this, "请输入奖励评语", Toast.LENGTH_SHORT).show();
			} else if (rewardTemplte == -1) {
				Toast.makeText(this, "请选择奖励模板", Toast.LENGTH_SHORT).show();
			} else {
				StringBuilder builder = new StringBuilder();
				Map<String, String> param = new HashMap<String, String>();
				param.put("CONTENT", rewardContent);
				param.put("TMTYPE", String.valueOf(rewardTemplte));

				// Builds GRPID from the chosen ids. Classes c1,c2 with student s1 give "c1,c2,s1";
				// classes alone give "c1,c2"; CLSID is always the first chosen class.
				if ((!ListUtils.isEmpty(listClassID)) && (!StringUtil.isEmpty(select_classId)) && (!StringUtil.isEmpty(select_studentId))) {
					builder.append(select_classId).append(",").append(select_studentId);
					mClassId = listClassID.get(0);
					param.put("CLSID", mClassId);
				} else if ((!ListUtils.isEmpty(listClassID)) && (!StringUtil.isEmpty(select_classId))) {
					builder.append(select_classId);
					mClassId = listClassID.get(0);
					param.put("CLSID", mClassId);
				} else if (!StringUtil.isEmpty(select_studentId)) {
					builder.append(select_studentId);
					// 只选了学生：取学生所在的班级
					for (String clsId : StaticData.getInstance().getTeacher_CLID()) {
						List<ChInfo> pupils = DbUtil.getDatabase(this, "").getChInfosByClassId(clsId);
						for (int i = 0; pupils != null && i < pupils.size(); i++) {
							if (selectStudentId.contains(pupils.get(i).getId())) {
								mClassId = clsId;
							}
						}
					}
					param.put("PESID", select_studentId);
				} else {
					// Nothing is sent when neither class ids nor student ids are set.
					return;
				}
				String grpid = builder.toString();
				param.put("GRPID", grpid);
				// Sends the parameters as request "EDU10700"; the reply arrives in
				// rewardSendListener.
				EduSunApp.getInstance().mHttpFactory.helper(param, rewardSendListener, "EDU10700");

				// The dialog is shown after the request is issued and can be cancelled with back.
				mLoadingDialog = new LoadingDialog(RewardAcitivity.this, "发送中...");
				mLoadingDialog.setCancelable(true);
				mLoadingDialog.show();
				CommonUtil.hideInput(this);
			}
		}
	}

	/**
	 * Rebuilds the selection strings from the picker lists: ids are joined with commas and names
	 * with spaces.
	 */
	private void setSelectObj() {
		select_Name = "";
		select_classId = "";
		select_studentId = "";
		String select_className = "";
		String select_studentName = "";
		// Clears and refills listClassID so it always matches the latest class selection.
		if (listClassID != null) {
			listClassID.clear();
		}

		if (selectClassId != null && selectClassName != null) {
			for (int i = 0; i < selectClassId.size(); i++) {
				if (i == 0) {
					select_classId += selectClassId.get(i);
				} else {
					select_classId += "," + selectClassId.get(i);
				}
			}

			for (int i = 0; i < selectClassName.size(); i++) {
				if (i == 0) {
					select_className += selectClassName.get(i);
				} else {
					select_className += " " + selectClassName.get(i);
				}
			}
			listClassID.addAll(selectClassId);
		}

		if (selectStudentId != null && selectStudentName != null) {
			for (int i = 0; i < selectStudentId.size(); i++) {
				if (i == 0) {
					select_studentId += selectStudentId.get(i);
				} else {
					select_studentId += "," + selectStudentId.get(i);
				}
			}

			for (int i = 0; i < selectStudentName.size(); i++) {
				if (i == 0) {
					select_studentName += selectStudentName.get(i);
				} else {
					select_studentName += " " + selectStudentName.get(i);
				}
			}
		}

		// Class names and student names are joined with two spaces, so classes [A, B] and student
		// x give "A B  x"; the result is empty only when both name lists are empty.
		if ("".equals(select_className) && "".equals(select_studentName)) {
			select_Name = "";
		} else {
			select_Name = select_className + "  " + select_studentName;
		}
	}

	private void setLastUpdateTime() {
		// Labels the pull header with the current time, such as "03-15 14:30".
		String text = DateUtil.getSystemDate("MM-dd HH:mm");
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * Weights characters for the length limit: codes 1 to 126 count half and every other char
	 * counts one, and the sum is rounded half up. "ab中" gives 2; 61 ASCII chars give 30.5, which
	 * rounds to 31 and is over the budget of 30.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	private void setRightCount() {
		// Shows the remaining budget; the watcher trims input, so this never falls below zero.
		tvRewardCount.setText((REWARD_CONTENT_COUNT - getInputCount()) + "");
	}

	private long getInputCount() {
		return calculateLength(etRewardContent.getText().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case RESULT_REWARD_PEOPLE:
				if (data.getExtras() != null) {
					selectClassId = data.getStringArrayListExtra("clid");
					selectClassName = data.getStringArrayListExtra("clname");
					// Student ids come back as one comma-joined string while the other fields are
					// lists. An empty "stid" splits to a single empty id, which leaves
					// select_studentId empty.
					selectStudentId = new ArrayList<String>(Arrays.asList(data.getStringExtra("stid").split(",")));
					selectStudentName = data.getStringArrayListExtra("stname");
					// The grid shows only the picked names; the ids stay in the fields for
					// setSelectObj.
					mRewardGridView.setAdapter(new PeopleAdapter(this, selectClassName, selectStudentName));
					setSelectObj();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reward_add:
			Intent intent = new Intent(this, SelectStudentActivity.class);
			startActivityForResult(intent, RESULT_REWARD_PEOPLE);
			break;
		case R.id.iv_reward_template_glod:
			// Each template image sets its own index, marks only itself as chosen and enables
			// preview.
			rewardTemplte = 0;
			ivRewardGlod.setBackgroundResource(R.drawable.ic_common_default);
			ivRewardSilver.setBackgroundResource(0);
			ivRewardCopper.setBackgroundResource(0);
			ivRewardGlodSelect.setVisibility(View.VISIBLE);
			ivRewardSilverSelect.setVisibility(View.INVISIBLE);
			ivRewardCopperSelect.setVisibility(View.INVISIBLE);
			btnRewardPreView.setClickable(true);
			btnRewardPreView.setEnabled(true);
			btnRewardPreView.setTextColor(Color.WHITE);
			break;
		case R.id.iv_reward_template_silver:
			rewardTemplte = 1;
			ivRewardSilver.setBackgroundResource(R.drawable.ic_common_default);
			ivRewardGlod.setBackgroundResource(0);
			ivRewardCopper.setBackgroundResource(0);
			ivRewardSilverSelect.setVisibility(View.VISIBLE);
			ivRewardGlodSelect.setVisibility(View.INVISIBLE);
			ivRewardCopperSelect.setVisibility(View.INVISIBLE);
			btnRewardPreView.setClickable(true);
			btnRewardPreView.setEnabled(true);
			btnRewardPreView.setTextColor(Color.WHITE);
			break;
		case R.id.iv_reward_template_copper:
			rewardTemplte = 2;
			ivRewardCopper.setBackgroundResource(R.drawable.ic_common_default);
			ivRewardGlod.setBackgroundResource(0);
			ivRewardSilver.setBackgroundResource(0);
			ivRewardCopperSelect.setVisibility(View.VISIBLE);
			ivRewardGlodSelect.setVisibility(View.INVISIBLE);
			ivRewardSilverSelect.setVisibility(View.INVISIBLE);
			btnRewardPreView.setClickable(true);
			btnRewardPreView.setEnabled(true);
			btnRewardPreView.setTextColor(Color.WHITE);
			break;
		case R.id.btn_reward_preview:
			if (StringUtil.isEmpty(etRewardContent.getText().toString())) {
				Toast.makeText(this, "请输入奖励评语", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog shows the typed comment on the chosen template, which may still be
				// -1.
				RewardPreViewDialog preViewDialog = new RewardPreViewDialog(RewardAcitivity.this);
				preViewDialog.setmRewardContent(etRewardContent.getText().toString());
				preViewDialog.setmRewardTemplte(rewardTemplte);
				preViewDialog.show();

				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = preViewDialog.getWindow().getAttributes();
				// The width is changed after show() and applied to the dialog window to match the
				// full display width.
				lp.width = display.getWidth(); // 设置宽度
				preViewDialog.getWindow().setAttributes(lp);
			}
			break;
		case R.id.btn_reward_send:
			sendReward();
			break;
		case R.id.imageBtn_left:
			finish();
			// Also drops the picker's static selection, so a new composer starts with no
			// recipients.
			clearMermeyCahche();
			break;
		case R.id.imageBtn_right:
			overridePendingTransition(R.anim.activity_new, R.anim.activity_back);
			// Opens a new instance in composer mode for the logged-in user; this list stays
			// underneath.
			Intent mIntent = new Intent(this, RewardAcitivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("rewardFlag", REWARD_SEND_FLAG);
			mIntent.putExtra("id", StaticData.getInstance().getUserID());
			startActivity(mIntent);
			break;
		}
	}

	/**
	 * Resets the request flags and nulls the selection state that SelectStudentActivity keeps in
	 * static fields.
	 */
	private void clearMermeyCahche() {
		mSendFlag = false;
		isRefresh = false;
		isLoadMore = false;
		SelectStudentActivity.mapChild = null;
		SelectStudentActivity.mapGroup = null;
		SelectStudentActivity.selectID = null;
		SelectStudentActivity.selectName = null;
		SelectStudentActivity.selectallId = null;
	}

	private TextWatcher mRewardContentWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			editStart = etRewardContent.getSelectionStart();
			editEnd = etRewardContent.getSelectionEnd();

			// The watcher removes itself first, because s.delete would call it again while it is
			// still trimming.
			etRewardContent.removeTextChangedListener(mRewardContentWatcher);
			// Deletes the char just before the cursor until the text fits. With 30 wide chars
			// already typed, one more at position 31 weighs 31, so position 30 to 31 is removed
			// and the weight is back at 30.
			while (calculateLength(s.toString()) > REWARD_CONTENT_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// The cursor is put back where the trimming stopped, then the watcher is added again
			// for the next edit.
			etRewardContent.setSelection(editStart);
			etRewardContent.addTextChangedListener(mRewardContentWatcher);
			setRightCount();
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Marks the reply as a refresh; teachers ask by class with "0" as the first argument, and
		// parents ask by their own id.
		isRefresh = true;
		switch (userType) {
		case UserInfo.ROLE_TEACHER:
			RewardHelper.getInstance(this);
			RewardHelper.getRewardInfoListLocal("0", "", currentClassId, requestListener);
			break;
		case UserInfo.ROLE_PARENT:
			RewardHelper.getInstance(this);
			RewardHelper.getRewardInfoListLocal("", mId, "", requestListener);
			break;
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isLoadMore = true;
		// The last loaded REWARDID is the cursor for the next page. With no rows there is nothing
		// to page from, so a failure message is posted instead of a request.
		if (!ListUtils.isEmpty(mRewardInfos)) {
			String mid = mRewardInfos.get(mRewardInfos.size() - 1).getREWARDID();
			switch (userType) {
			case UserInfo.ROLE_TEACHER:
				RewardHelper.getInstance(this);
				RewardHelper.getRewardInfoListLocal(mid, "", currentClassId, requestListener);
				break;
			case UserInfo.ROLE_PARENT:
				RewardHelper.getInstance(this);
				RewardHelper.getRewardInfoListLocal(mid, mId, "", requestListener);
				break;
			}
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, "没有更多奖励信息"));
		}
	}

	private RequestListener<ResponseBean> requestListener = new RequestListener<ResponseBean>() {
		@Override
		public void onStart() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onComplete(ResponseBean bean) {
			// Replies are classified the same way for both roles: empty text is an error, "0" or
			// "1" shows bean.errorMsg, "[]" means no rows, and anything else is parsed as a reward
			// list.
			switch (userType) {
			case UserInfo.ROLE_TEACHER:
				try {
					if (isRefresh) {
						if (StringUtil.isEmpty(bean.json)) {
							mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, "哎哟！出错了"));
						} else if ("0".equals(bean.json) || "1".equals(bean.json)) {
							mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, bean.errorMsg));
						} else if ("[]".equals(bean.json)) {
							mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE_FALG, "暂无奖励信息"));
						} else {
							// Cached reward, ZNAL and comment rows for the class are deleted
							// before the fresh page replaces mRewardInfos.
							DbUtil.getDatabase(RewardAcitivity.this, "").deleteRewardInfoByCLSID(currentClassId);
							DbUtil.getDatabase(RewardAcitivity.this, "").deleteRewardZNALInfoByCLSID(currentClassId);
							DbUtil.getDatabase(RewardAcitivity.this, "").deleteRewardCommentInfoByCLSID(currentClassId);
							mRewardInfos = RewardHelper.getRewardInfoList(bean.json);
							mHandler.sendEmptyMessage(LIST_PULL_DOWN_FALG);
						}
					} else if (isLoadMore) {
						if (StringUtil.isEmpty(bean.json)) {
							mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, "没有更多奖励"));
						} else if ("0".equals(bean.json) || "1".equals(bean.json)) {
							mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, bean.errorMsg));
						} else if ("[]".equals(bean.json)) {
							mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, "没有更多奖励信息"));
						} else {
							mRewardInfos = RewardHelper.getRewardInfoList(bean.json);
							mHandler.sendEmptyMessage(LIST_PULL_UP_FALG);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case UserInfo.ROLE_PARENT:
				try {
					if (isRefresh) {
						if (StringUtil.isEmpty(bean.json)) {
							mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, "哎哟！出错了"));
						} else if ("0".equals(bean.json) || "1".equals(bean.json)) {
							mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, bean.errorMsg));
						} else if ("[]".equals(bean.json)) {
							mHandler.sendMessage(mHandler.obtainMessage(HANDLER_FAILURE_FALG, "暂无奖励信息"));
						} else {
							// Parents clear cached rows by mParentClass, the "p_classId" extra,
							// rather than by currentClassId.
							DbUtil.getDatabase(RewardAcitivity.this, "").deleteRewardInfoByCLSID(mParentClass);
							DbUtil.getDatabase(RewardAcitivity.this, "").deleteRewardZNALInfoByCLSID(mParentClass);
							DbUtil.getDatabase(RewardAcitivity.this, "").deleteRewardCommentInfoByCLSID(mParentClass);
							mRewardInfos = RewardHelper.getRewardInfoList(bean.json);
							mHandler.sendEmptyMessage(LIST_PULL_DOWN_FALG);
						}
					} else if (isLoadMore) {
						if (StringUtil.isEmpty(bean.json)) {
							mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, "没有更多奖励"));
						} else if ("0".equals(bean.json) || "1".equals(bean.json)) {
							mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, bean.errorMsg));
						} else if ("[]".equals(bean.json)) {
							mHandler.sendMessage(mHandler.obtainMessage(LIST_PULL_FAILURE_FALG, "没有更多奖励信息"));
						} else {
							mRewardInfos = RewardHelper.getRewardInfoList(bean.json);
							mHandler.sendEmptyMessage(LIST_PULL_UP_FALG);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (event.getAction() == 4) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private class SilderDrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {
		/**
		 * The handle arrow points left while the drawer is closed and right while it is open.
		 */
		public void onDrawerClosed() {
			imgBtnExpend.setBackgroundResource(R.drawable.ic_slide_left_arrow_selector);
		}
	}

	private class SilderDrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
		public void onDrawerOpened() {
			imgBtnExpend.setBackgroundResource(R.drawable.ic_slide_right_arrow_selector);
		}
	}
}
