package com.bratanor.edusun.interaction;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.MsgCache;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseFragment;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.eventbus.GroupEvent;
import com.bratanor.edusun.eventbus.ServerStatusEvent;
import com.bratanor.edusun.eventbus.UnreadEvent;
import com.bratanor.edusun.interaction.contacts.ContactsActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.main.SlideMenuView;
import com.bratanor.edusun.model.ChatMessage;
import com.bratanor.edusun.model.Unread;
import com.bratanor.servicesImpl.HeartService;
import com.bratanor.util.CommonUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.UIHelper;
import com.bratanor.util.WindowInfo;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.swipemenulistview.SwipeMenu;
import com.bratanor.widget.swipemenulistview.SwipeMenuCreator;
import com.bratanor.widget.swipemenulistview.SwipeMenuItem;
import com.bratanor.widget.swipemenulistview.SwipeMenuListView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class InteractionFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	private static final String TAG = InteractionFragment.class.getSimpleName();

	private ChatListReceiver mChatListReceiver;

	private ServiceConnection mServiceConnection;

	private NetWorkReceiver mNetWorkReciver;
	private MsgReceiver mMsgReceiver;

	private View mNetError;
	private TextView mNetErrorTextView;

	private SwipeMenuListView mListView;
	private InteractionAdapter mListAdapter;
	private List<ChatMessage> mChatMessages;

	private TextView mEmptyView;
	private TextView mContactsUnread;

	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView != null) {
			LogUtil.d(TAG, "onCreateview start non-first init--------------------");

			ViewGroup pGroup = (ViewGroup) rootView.getParent();
			if (pGroup != null) {
				LogUtil.d(TAG, "remove rootView");
				pGroup.removeView(rootView);
			}

		} else {
			LogUtil.d(TAG, "onCreateview start first init--------------------");

			rootView = inflater.inflate(R.layout.interaction_fragment,
					container, false);

			initActionBar(rootView);

			// 朋友
			mContactsUnread = (TextView) rootView
					.findViewById(R.id.contactsUnread);

			// 最近会话列表
			initListView(rootView);

			// 最近会话列表初始化
			fillData();
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initReceiver();
		initServer();
		LogUtil.d(TAG, "onActivityCreated done...");
	}

	@Override
	public void onResume() {
		super.onResume();
		checkUnread();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "start destroy...");
		EventBus.getDefault().unregister(this);

		if (mChatListReceiver != null) {
			getActivity().unregisterReceiver(mChatListReceiver);
		}
		if (mMsgReceiver != null) {
			getActivity().unregisterReceiver(mMsgReceiver);
		}
		if (mNetWorkReciver != null) {
			getActivity().unregisterReceiver(mNetWorkReciver);
		}
		if (mServiceConnection != null) {
			getActivity().unbindService(mServiceConnection);
		}

		super.onDestroy();
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar(View rootView) {

		Button userBtn = (Button) rootView.findViewById(R.id.userBtn);
		userBtn.setOnClickListener(this);
		Button contactsBtn = (Button) rootView.findViewById(R.id.contactsBtn);
		contactsBtn.setOnClickListener(this);

		// 无网络
		mNetError = rootView.findViewById(R.id.netError);
		mNetErrorTextView = (TextView) rootView
				.findViewById(R.id.netErrorTextView);
	}

	/**
	 * 初始化List
	 */
	private void initListView(View rootView) {

		mListView = (SwipeMenuListView) rootView
				.findViewById(R.id.interactionListView);

		// 去掉分割线
		mListView.setDivider(null);
		// 分割线

		mListView.setDividerHeight(WindowInfo.dip2px(getActivity()
				.getApplicationContext(), 0.5f));

		// item 点击响应
		mListView.setOnItemClickListener(this);

		mListView.setOnItemLongClickListener(this);

		// 数据为空时显示
		mEmptyView = (TextView) rootView.findViewById(R.id.emptyView);
		mListView.setEmptyView(mEmptyView);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				// set item width
				deleteItem.setWidth(CommonUtil.dp2px(70.0F, getActivity()
						.getApplicationContext()));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// step 2. listener item click event
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						remove(position);
						return false;
					}
				});

		// 滑动时更新侧滑菜单状态
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				/**
				 * 左移
				 */
				SlideMenuView.sStatus = 2;
			}

			@Override
			public void onSwipeEnd(int position) {
				/**
				 * 停在顶部
				 */
				if (position < 0) {
					SlideMenuView.sStatus = 0;
				}
			}

			@Override
			public void onSwipeCancel(int position) {
				/**
				 * 右移
				 */
				SlideMenuView.sStatus = 4;
			}
		});

		mChatMessages = new ArrayList<ChatMessage>();
		mListAdapter = new InteractionAdapter(mChatMessages,
				getActivity(), new ImageLoader(getActivity(), 6));
		mListView.setAdapter(mListAdapter);
	}

	/**
	 * 删除item
	 * 
	 * @param position
	 */
	private void remove(final int position) {
		// 删除本地缓存
		DbUtil.getInstance().removeChatMessageById(
				mListAdapter.getItem(position).getFromId());
		MsgCache.addCount(getActivity(), mListAdapter.getItem(position)
				.getFromId(), 0);// 未读信息
		getActivity().sendBroadcast(new Intent("chat.num"));
		// 删除当前列表
		mListAdapter.remove(position);
	}

	/**
	 * 初始化广播
	 */
	private void initReceiver() {

		// 无网络状态指示
		mNetWorkReciver = new NetWorkReceiver();
		IntentFilter filterNet = new IntentFilter();
		filterNet.addAction("netError");
		filterNet.addAction("netOk");
		getActivity().registerReceiver(mNetWorkReciver, filterNet);

		// 删除和添加列表
		mChatListReceiver = new ChatListReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("clearList");
		filter.addAction("sso.chat.list.receive");
		filter.addAction("RefGroup");
		filter.addAction("remove");
		filter.addAction("chat.num");
		getActivity().registerReceiver(mChatListReceiver, filter);

		// 群组消息
		mMsgReceiver = new MsgReceiver();
		IntentFilter filters = new IntentFilter();
		filters.addAction("sso.failed");
		filters.addAction("group");
		filters.addAction("DelGroup");
		getActivity().registerReceiver(mMsgReceiver, filters);
	}

	/**
	 * 新建Xmpp服务、Http心跳检测服务
	 */
	private void initServer() {
		// XMPPChat
		getActivity().startService(XmppService.getIntent(false));

		// http检测心跳
		Intent intent = new Intent(getActivity(), HeartService.class);
		mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

				HeartService.MyBinder mBinder = (HeartService.MyBinder) service;
				mBinder.getService().connect();
			}
		};
		getActivity().bindService(intent, mServiceConnection, 1);
	}

	/**
	 * 填数据
	 */
	private void fillData() {
		mChatMessages = DbUtil.getInstance().getLastChatMessages();
		if (ListUtils.isEmpty(mChatMessages)) {
			mListAdapter.removeAll();
			mChatMessages = null;
		} else {
			mListAdapter.addAllData(mChatMessages);
		}
	}

	public void onEventMainThread(ServerStatusEvent event) {
		switch (event.getType()) {
		case connectFail:
		case authFail:
		case syncFail:
			// 联系人或群组未同步完成时提示重新登录
			if (!XmppService.isContactsSync || !XmppService.isGroupSync) {
				((MainActivity) getActivity()).dateUpateOrUpgradeDialog("同步数据失败，请重新登录！");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 更新消息界面
	 * 
	 * @param event
	 */
	public void onEventMainThread(GroupEvent event) {
		switch (event.getType()) {
		case update:
			fillData();
			break;

		default:
			break;
		}
	}

	/**
	 * 未读事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(UnreadEvent event) {
		if (10001 == event.getType()) {
			checkUnread();
		}
	}

	/**
	 * 未读事件检查
	 */
	private void checkUnread() {
		mContactsUnread.setVisibility(View.GONE);
		List<Unread> dbUnreads = DbUtil.getInstance().getUnreadList(
				new Unread(10001));
		if (!ListUtils.isEmpty(dbUnreads)) {
			for (Unread item : dbUnreads) {
				if (10001 == item.getType()) {
					mContactsUnread.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 网络状态广播
	 */
	class NetWorkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {

			if ("netError".equals(intent.getAction())) {
				mNetError.setVisibility(View.VISIBLE);
			} else if ("netOk".equals(intent.getAction())) {
				mNetError.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 新消息广播
	 */
	class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {

			if ("sso.failed".equals(intent.getAction())) {
			} else if ("group"
					.equals(intent.getAction())) {
				String jid = intent.getStringExtra("id");
				HeartService.unMsgList.remove(jid);
				MsgCache.addCount(null, jid, 0);// 未读信息
			} else if ("DelGroup"
					.equals(intent.getAction())) {
				String jid = intent.getStringExtra("id");
				MsgCache.addCount(null, jid, 0);// 未读信息
			}
		}
	}

	/**
	 * 列表模块更新
	 */
	private class ChatListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			LogUtil.i(TAG, "Action: " + intent.getAction());

			if (intent.getAction().equals("clearList")) {
				MsgCache.addCount(getActivity(), StaticData.getInstance()
						.getUserID(), -1);// 未读信息
				mListAdapter.removeAll();
				mChatMessages = null;
			} else if (intent.getAction().equals("remove")) {
				refushList(intent.getStringExtra("id"));
			} else if (intent.getAction().equals(
					"sso.chat.list.receive")) {

				ChatMessage chat = (ChatMessage) intent.getExtras().get(
						"chatMessage");
				if (chat != null) {
					if (ListUtils.isEmpty(mChatMessages)) {
						mChatMessages = new ArrayList<ChatMessage>();
						mChatMessages.add(chat);
						mListAdapter = new InteractionAdapter(mChatMessages,
								context, new ImageLoader(getActivity(), 6));
						mListView.setAdapter(mListAdapter);
						mListAdapter.notifyDataSetChanged();
					} else {
						mListAdapter.addNewData(chat);
					}
				}
			} else if (intent.getAction().equals(
					"RefGroup")) {
				refushList(intent.getStringExtra("id"));
			} else if ("chat.num".equals(intent.getAction())) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 刷新列表
	 * 
	 * @param jid
	 */
	private void refushList(String jid) {
		// 过滤
		if (null == jid || "".equals(jid) || null == mChatMessages) {
			return;
		}

		for (int i = 0; i < mChatMessages.size(); i++) {
			if (mChatMessages.get(i).getFromId().equals(jid)) {
				// 删除本地缓存
				DbUtil.getInstance().removeChatMessageById(
						mListAdapter.getItem(i).getFromId());
				MsgCache.addCount(getActivity(), mListAdapter.getItem(i)
						.getFromId(), 0);// 未读信息
				getActivity().sendBroadcast(new Intent("chat.num"));
				// 删除当前列表
				mListAdapter.remove(i);
				break;
			}
		}
	}

	/**
	 * 最近会话列表onClick
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.userBtn:
			((MainActivity) getActivity()).onBackPressed();
			break;
		case R.id.contactsBtn:
			Intent contactIntent = new Intent(getActivity(),
					ContactsActivity.class);
			startActivity(contactIntent);
			break;
		case R.id.noticeBar:
			Toast.makeText(getActivity(), "" + v.getId(), Toast.LENGTH_SHORT).show();
			break;
		case R.id.newsBar:
			Toast.makeText(getActivity(), "" + v.getId(), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 最近会话列表onItemClick
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		EduSunApp.getInstance().cancleNotice(
				Integer.parseInt(mListAdapter.getItem(position).getToId()));

		switch (mListAdapter.getItem(position).getMsgType()) {
		case 1:
			// 群聊
			UIHelper.showGroupConversation(getActivity(), DbUtil.getInstance()
					.getGroupInfoById(mListAdapter.getItem(position).getFromId()));
			break;
		case 2:
			// 单聊
			UIHelper.showUserConversation(getActivity(), DbUtil.getInstance()
					.getUserInfoById(mListAdapter.getItem(position).getFromId()));
			break;

		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// 提示
		new ConfirmDialog(getActivity())
				.setTitle("提示")
				.setContent("删除后,将无法恢复此消息?")
				.setConfirm_cancel("取消")
				.setConfirm_ok("确定")
				.setCancelables(false)
				.setCancelListener(null)
				.setOkListener(new ConfirmDialog.ConfirmOkListener() {
					@Override
					public void onConfirmOkClick() {

						remove(position);
					}
				}).show();
		return true;
	}
}
