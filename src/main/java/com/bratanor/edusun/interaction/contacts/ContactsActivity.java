/*
 * Shows the locally stored contacts in a pull-to-refresh list, sorted with PinyinComparator. A
 * header row holds search, new-friend and group entries, and a side letter bar jumps to the first
 * contact under the touched letter by asking the adapter. EXTRA_TYPE set to TYPE_FORWARD turns on
 * forward mode: the header search and new-friend entries are hidden, tapping a contact goes
 * through send, and a group picked in GroupListActivity is passed back to the caller. A pull-down
 * merges the XMPP roster into the database, then asks the HTTP service for details of every known
 * user id and stores them. ContactsEvent reloads the list from the database, while onResume and
 * UnreadEvent re-read the unread badges.
 */
package com.bratanor.edusun.interaction.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseEventActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.eventbus.ContactsEvent;
import com.bratanor.edusun.eventbus.UnreadEvent;
import com.bratanor.edusun.interaction.InteractionUtil;
import com.bratanor.edusun.interaction.SearchActivity;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.interaction.addfriend.AddFriendActivity;
import com.bratanor.edusun.interaction.addfriend.NewFriendActivity;
import com.bratanor.edusun.interaction.group.GroupListActivity;
import com.bratanor.edusun.model.Unread;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.DateUtil;
import com.bratanor.util.FileUtils;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.util.WindowInfo;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;
import com.bratanor.widget.sidebar.SideBar;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通讯录
 */
public class ContactsActivity extends BaseEventActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * 类名
	 */
	private final static String TAG = ContactsActivity.class.getSimpleName();

	/**
	 * Intent extra holding the mode. TYPE_FORWARD selects forward mode; a missing extra reads as
	 * 0, which is normal browsing.
	 */
	public static final String EXTRA_TYPE = "flag";

	// 转发模式
	public static final int TYPE_FORWARD = 1;

	/**
	 * Request code for GroupListActivity, and the only code onActivityResult handles.
	 */
	private final int REQUEST_CODE_FORWARD_GROUP = 0;

	private int type;

	// 组件
	private PullToRefreshListView mRefreshView;

	private ListView mListView;

	private View mEmptyView;

	/**
	 * 联系人适配器
	 */
	private ContactsAdapter mAdapter;

	// 上部空间
	private LinearLayout mHeaderView;

	// 搜索栏
	private RelativeLayout mSearchBar;
	// 隐藏对话框
	private TextView mCatalogDialog;
	// 侧边拦
	private SideBar mSideBar;

	private TextView mNewFriendUnread;

	private TextView mGroupUnread;

	private ImageLoader mImageLoader;

	/**
	 * 联系人实体类
	 */
	private List<UserInfo> mUserInfoList;

	// 侧边栏比较
	private PinyinComparator mPinyinComparator;

	/**
	 * Set by send and read later by the dialog's OK listener. It is nulled when a forwarded file
	 * path is empty or missing, which makes OK report failure.
	 */
	private String forwardContent;

	private ConfirmDialog mConfirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_activity);

		// The same loader is handed to the adapter, and onDestroy clears it.
		mImageLoader = new ImageLoader(this, 6);

		// Must be read before initView, because initTopBar decides from it which header entries to
		// hide.
		type = getIntent().getIntExtra(EXTRA_TYPE, 0);

		initActionBar();

		initView();

		register();

		fillData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The search bar is hidden when SearchActivity opens, so it is shown again on return,
		// except in forward mode, where it stays hidden.
		if (type != TYPE_FORWARD) {
			mSearchBar.setVisibility(View.VISIBLE);
		}
		checkUnread();
	}

	@Override
	protected void onDestroy() {

		LogUtil.d(TAG, "start destroy...");
		if (mImageLoader != null) {
			mImageLoader.clearCache();
			mImageLoader = null;
		}

		super.onDestroy();
	}

	/**
	 * 设置标题栏
	 */
	private void initActionBar() {
		Button mBackButton = (Button) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(this);
		Button mAddFriendButton = (Button) findViewById(R.id.addFriendButton);
		mAddFriendButton.setOnClickListener(this);
	}

	/**
	 * 实例化组件
	 */
	private void initView() {

		// 上部下拉刷新
		mRefreshView = (PullToRefreshListView) findViewById(R.id.refreshView);
		mRefreshView.setOnRefreshListener(this);
		mListView = mRefreshView.getRefreshableView();
		mListView.setDivider(null);
		mListView
				.setDividerHeight(WindowInfo.dip2px(getApplicationContext(), 0.5f));
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0);// 设置滑动时的的背景颜色

		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Adds the header view before setAdapter below, which older Android ListView versions
		// require.
		initTopBar();

		// A placeholder list so the adapter never starts with null; fillData later replaces it
		// with the database list.
		mUserInfoList = new ArrayList<UserInfo>();
		mAdapter = new ContactsAdapter(this, mUserInfoList, mImageLoader);
		mListView.setAdapter(mAdapter);

		mPinyinComparator = new PinyinComparator();

		mSideBar = (SideBar) findViewById(R.id.sidebar);
		mCatalogDialog = (TextView) findViewById(R.id.catalogDialog);
		mSideBar.setTextView(mCatalogDialog);

		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// -1 means no contact starts with the touched letter, and the list is left where
				// it is.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		mEmptyView = findViewById(R.id.emptyView);// 空视图
	}

	// 顶部搜索框
	private void initTopBar() {
		// Inflated against mListView with attachToRoot false, so it gets list layout params but is
		// attached only through addHeaderView.
		mHeaderView = (LinearLayout) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.contacts_activity_header, mListView, false);

		mSearchBar = (RelativeLayout) mHeaderView.findViewById(R.id.searchBar);
		mSearchBar.setOnClickListener(this);

		RelativeLayout mNewFriendButton = (RelativeLayout) mHeaderView
				.findViewById(R.id.newFriendButton);
		mNewFriendButton.setOnClickListener(this);
		mNewFriendUnread = (TextView) mHeaderView
				.findViewById(R.id.newFriendUnread);
		RelativeLayout mGroupButton = (RelativeLayout) mHeaderView
				.findViewById(R.id.groupButton);
		mGroupButton.setOnClickListener(this);
		mGroupUnread = (TextView) mHeaderView.findViewById(R.id.groupUnread);

		// The group entry stays visible so a forward can still target a group.
		if (type == TYPE_FORWARD) {
			mSearchBar.setVisibility(View.GONE);
			mNewFriendButton.setVisibility(View.GONE);
		}

		mListView.addHeaderView(mHeaderView);
	}

	/**
	 * 检测未读
	 */
	private void checkUnread() {
		// Both badges are hidden first, so a type missing from the query result stays hidden.
		mNewFriendUnread.setVisibility(View.GONE);
		mGroupUnread.setVisibility(View.GONE);
		// Type 10001 drives the new-friend badge and type 10002 drives the group badge, as the
		// loop below maps them.
		Unread[] param = { new Unread(10001), new Unread(10002) };
		List<Unread> unreadList = DbUtil.getInstance().getUnreadList(param);
		if (!ListUtils.isEmpty(unreadList)) {
			for (Unread item : unreadList) {
				if (10001 == item.getType()) {
					mNewFriendUnread.setText(String.valueOf(item.getNum()));
					mNewFriendUnread.setVisibility(View.VISIBLE);
				}
				if (10002 == item.getType()) {
					mGroupUnread.setText(String.valueOf(item.getNum()));
					mGroupUnread.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void register() {
	}

	private void fillData() {
		// The list is replaced, not merged. It is sorted in place because the adapter shows a
		// letter header only at the first row of each initial, which needs equal initials to be
		// next to each other.
		mUserInfoList = DbUtil.getInstance().getAllContacts();
		if (ListUtils.isEmpty(mUserInfoList)) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			// 排序
			Collections.sort(mUserInfoList, mPinyinComparator);
			mEmptyView.setVisibility(View.GONE);
		}

		// Runs for both branches, so an emptied database also clears the rows on screen.
		mAdapter.updateListView(mUserInfoList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			this.finish();
			break;
		case R.id.searchBar:
			mSearchBar.setVisibility(View.GONE);
			Intent intent = new Intent(ContactsActivity.this,
					SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.addFriendButton:
			startActivity(new Intent(ContactsActivity.this,
					AddFriendActivity.class));
			break;
		case R.id.newFriendButton:
			startActivity(new Intent(ContactsActivity.this,
					NewFriendActivity.class));
			break;
		case R.id.groupButton:
			// Reuses the intent variable declared in the searchBar case, since switch cases share
			// one scope. In forward mode every extra of this activity is passed on to the group
			// list.
			intent = new Intent(ContactsActivity.this, GroupListActivity.class);
			if (type == TYPE_FORWARD) {
				intent.putExtra("isForward", true);
				intent.putExtras(getIntent().getExtras());
			}
			startActivityForResult(intent, REQUEST_CODE_FORWARD_GROUP);
			break;
		}
	}

	public void onEventMainThread(ContactsEvent event) {
		fillData();
	}

	public void onEventMainThread(UnreadEvent event) {
		// Only type 10001 triggers a re-read; other unread types are ignored here.
		if (event.getType() == 10001) {
			checkUnread();
		}
	}

	/**
	 * 发送
	 * 
	 * @param userInfo
	 */
	public void send(final UserInfo userInfo) {
		try {
			mConfirmDialog = new ConfirmDialog(ContactsActivity.this);
			// Falls back to an empty title when no user is given.
			String roomName = "";
			if (userInfo != null) {
				roomName = userInfo.getRealName();
			}
			mConfirmDialog.setTitle(roomName);
			int forwardType = getIntent().getIntExtra("type", -1);
			forwardContent = getIntent().getStringExtra("forwardContent");

			if (forwardType == 0) {
				mConfirmDialog.setContent(forwardContent);
			} else if (forwardType == 1) {
				if (StringUtil.isEmpty(forwardContent)
						|| !FileUtils.checkFilePathExists(forwardContent)) {
					forwardContent = null;
				} else {
					mConfirmDialog
							.setForwardType(1);
					mConfirmDialog.setConfirm_path(forwardContent);
				}
			} else if (forwardType == 4) {
				if (StringUtil.isEmpty(forwardContent)
						|| !FileUtils.checkFilePathExists(forwardContent)) {
					forwardContent = null;
				} else {
					String FileName = FileUtils.getFileName(forwardContent);
					mConfirmDialog.setContent(FileName);
				}
			} else if (forwardType == 6) {
				if (StringUtil.isEmpty(forwardContent)
						|| !FileUtils.checkFilePathExists(forwardContent)) {
					forwardContent = null;
				} else {
					mConfirmDialog
							.setForwardType(6);
					mConfirmDialog.setConfirm_path(forwardContent);
				}

			}

			mConfirmDialog.setConfirm_cancel("取消");
			mConfirmDialog.setConfirm_ok("确定");
			mConfirmDialog.setCancelables(true);
			mConfirmDialog.setCancelListener(null);
			mConfirmDialog.setOkListener(new ConfirmDialog.ConfirmOkListener() {

				@Override
				public void onConfirmOkClick() {
					// Example: type 1 with a deleted file gives a null forwardContent, so OK only
					// shows the failure toast and closes the dialog.
					if (StringUtil.isEmpty(forwardContent)) {
						Toast.makeText(ContactsActivity.this, "转发失败",
								Toast.LENGTH_SHORT).show();

						mConfirmDialog.dismiss();
					} else {
						Intent intent = new Intent();
						intent.putExtra("infotype", 2);
						intent.putExtras(getIntent().getExtras());
						intent.putExtra("userInfo", userInfo);
						setResult(RESULT_OK, intent);
						ContactsActivity.this.finish();
					}
				}

			});

			mConfirmDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据ASCII排序
	class ComparatorClass implements Comparator<String> {
		public int compare(String str1, String str2) {
			return str1.compareTo(str2);
		}
	}

	// 根据角色排序
	class ComparatorUserInfo implements Comparator<UserInfo> {
		@Override
		public int compare(UserInfo lhs, UserInfo rhs) {
			// Role ids are compared as text, so a role id of 10 sorts before 9.
			return String.valueOf(lhs.getRoleId()).compareTo(
					String.valueOf(rhs.getRoleId()));
		}
	}

	// 根据在线排序
	class ComparatorUser implements Comparator<UserInfo> {

		@Override
		public int compare(UserInfo lhs, UserInfo rhs) {
			return String.valueOf(lhs.getOnlineFlag()).compareTo(
					String.valueOf(rhs.getOnlineFlag()));
		}

	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		LogUtil.i(TAG, "刷新联系人开始");

		// 根据缓存好友时间获取好友
		final long modification = DbUtil.getInstance().getContactsModification();
		try {
			// The set removes duplicates when an id appears both in the roster changes and in the
			// database.
			final Set<String> userIdSet = new HashSet<String>();
			final List<UserInfo> contactsList = XmppService.getInstance()
					.getContactsManager().getContactsList(modification);
			if (!ListUtils.isEmpty(contactsList)) {
				for (int i = 0; i < contactsList.size(); i++) {
					UserInfo userTmp = contactsList.get(i);
					if (userTmp.getSubscription() == 4) {
						userIdSet.add(InteractionUtil.cutDomain(userTmp.getId()));
					} else {
						DbUtil.getInstance().deleteContacts(userTmp.getId());
					}
				}
			}
			final List<UserInfo> contactsList1 = DbUtil.getInstance()
					.getAllContacts();
			if (!ListUtils.isEmpty(contactsList1)) {
				for (int i = 0; i < contactsList1.size(); i++) {
					userIdSet.add(contactsList1.get(i).getId());
				}
			}

			Map<String, String> param = new HashMap<String, String>();
			param.put("UID",
					ListUtils.join(new ArrayList<String>(userIdSet)));
			RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(ResponseBean bean) {
					LogUtil.i(TAG, "刷新联系人结束");
					// Saving happens only when errorMsg equals this exact success text. Any other
					// response skips saving but still ends the refresh below.
					if ("请求成功".equals(bean.errorMsg)) {
						List<UserInfo> list = bean.resolveToListByGson(
								bean.success, UserInfo.class);
						if (!ListUtils.isEmpty(list)) {
							DbUtil.getInstance().addUserInfo(list);
						}
					}
					// The label goes through runOnUiThread, so it runs on the main thread
					// whichever thread delivers onComplete.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setLastUpdateTime();
						}
					});
					mRefreshView.onPullDownRefreshComplete();
				}
			};
			EduSunApp.getInstance().mHttpFactory.helper(param, listener,
					"EDU1101");
		} catch (Exception e) {
			LogUtil.e(TAG, "刷新联系人出错", e);
			// Ends the refresh indicator when the roster or database step throws, so it does not
			// stay spinning.
			mRefreshView.onPullDownRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
	}

	private void setLastUpdateTime() {
		// Shows month-day hour:minute, without the year.
		String text = DateUtil.getSystemDate("MM-dd HH:mm");
		mRefreshView.setLastUpdatedLabel(text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty group pick leaves this activity open.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}

		switch (requestCode) {
		// Passes the group pick up to the caller with infotype 1, as opposed to infotype 2, which
		// send uses for a single contact.
		case REQUEST_CODE_FORWARD_GROUP:
			Intent intent = new Intent();
			intent.putExtra("infotype", 1);
			intent.putExtras(data.getExtras());
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		}

	}

	/**
	 * The adapter reads this on each row tap to choose between forwarding and opening contact
	 * details.
	 */
	public int getType() {
		return type;
	}
}
