/*
 * Shows a list of Rewarder entries with pull-down refresh and pull-up paging, backed by a JSON
 * cache in SharedPreferences. On start it checks DbUtil for Unread records matching 20011; if any
 * exist, it deletes them and skips the cache once so the list comes from the network. Requests go
 * through httpFactory.helper under "EDU1212". The callback turns the reply into a Message whose
 * code depends on the isRefresh, isLoadMore and isOnResult flags, and the handler merges the data
 * into rewardersToShow, updates the adapter, cache and empty view, and ends the pull animations.
 * Each flag must be set before its request starts and is cleared in the handler.
 */
package com.bratanor.edusun.main.reward;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.main.reward.adapter.RewardAdapter;
import com.bratanor.edusun.model.Unread;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.CustomToast;
import com.bratanor.util.DateUtil;
import com.bratanor.util.JsonUtil;
import com.bratanor.util.ListUtils;
import com.bratanor.util.NetStatusUtils;
import com.bratanor.util.WindowInfo;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;
import com.bratanor.xml.bean.Rewarder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表扬榜列表界面
 */
public class NewRewardActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Message codes sent from the network callback to handler. The handler only acts on
	 * REFRESH_DATA, ON_RESULT_DATA, LOAD_MORE_DATA, LOAD_NET_FIRST and NO_CONN_SER.
	 */
	public static final int REFRESH_DATA = 0x10000;

	public static final int HAS_DATA = 0x000000333;
	public static final int NO_DATA = 0x000000222;

	public static final int NO_CONN_SER = 0x000000111;
	public static final int CONN_SER = 0x000000444;

	public static final int LOAD_MORE_DATA = 0x100002;
	public static final int LOAD_NET_FIRST = 0x3333;
	public static final int ON_RESULT_DATA = 0x100012;
	public static final int PUSH_NO_SAME = 0x9999;
	public static final int PUSH_SAME = 0x999;
	public static final int REWARD_LIST_FLAG = 2;

	private String roleType;
	private String userID;

	/**
	 * Name of the private preferences file that holds the cached list. Each user and role has its
	 * own key, built in saveRewardData.
	 */
	private static final String REWARD_NAME = "reward_name";
	private SharedPreferences sp = null;

	// 标示 是否为新推送消息
	private boolean isNewPush = false;

	private PullToRefreshListView pulldownview;
	private ListView listView;
	private RewardAdapter adapter;

	private TextView emptyView;

	private HttpFactory httpFactory;
	/**
	 * The one list the adapter is given. Every update clears or appends to it in place, so the
	 * adapter always sees the same object.
	 */
	private List<Rewarder> rewardersToShow = null;
	private Button titleBar_back_btn;
	private Button titleBar_share_btn;

	/**
	 * These flags tell onComplete which message code to send. They are cleared in the handler, or
	 * right away when no request is sent.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private boolean isOnResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The preferences must be opened before getRewardList, which reads the cache at the end of
		// onCreate.
		sp = getSharedPreferences(REWARD_NAME, Context.MODE_PRIVATE);
		final Unread[] unreads1 = new Unread[] { new Unread(20011) };
		List<Unread> unreads11 = DbUtil.getInstance().getUnreadList(unreads1);

		// Pending unread records mean there is something new, so the cached copy is skipped once.
		// Deleting the records stops later openings from skipping the cache again.
		if (!ListUtils.isEmpty(unreads11))
		{
			isNewPush = true;
			DbUtil.getInstance().deleteUnread(unreads1);
		}

		rewardersToShow = new ArrayList<Rewarder>();
		// The adapter must exist before initViews, because initViews attaches it to the list view.
		adapter = new RewardAdapter(NewRewardActivity.this, rewardersToShow);

		roleType = StaticData.getInstance().getRoleType();
		userID = StaticData.getInstance().getUserID();
		initTools(this);
		setContentView(R.layout.activity_reward_list2);
		initViews();
		getRewardList();
	}

	private void initTools(Context context)
	{
		httpFactory = EduSunApp.getInstance().mHttpFactory;
	}

	private void initViews()
	{
		emptyView = (TextView) findViewById(R.id.emptyView);
		titleBar_back_btn = (Button) findViewById(R.id.titleBar_back_btn);
		titleBar_share_btn = (Button) findViewById(R.id.titleBar_share_btn);

		String type = String.valueOf(StaticData.getInstance().getRoleId());

		// 只有角色6可以添加表扬
		if (!String.valueOf(6).equals(type)) {
			titleBar_share_btn.setVisibility(View.INVISIBLE);
		}

		pulldownview = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
		pulldownview.setPullRefreshEnabled(true);
		pulldownview.setScrollLoadEnabled(true);

		listView = pulldownview.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setDivider(null);
		// The divider drawable is removed, but a height is still set, so rows are separated by a
		// gap of 0.5dp converted to pixels.
		listView.setDividerHeight(WindowInfo.dip2px(getApplicationContext(), 0.5f));
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		listView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);

		pulldownview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				Log.e("ceshi", "删除了没");
				final Unread[] unreads1 = new Unread[] { new Unread(20011) };

				List<Unread> unreads11 = DbUtil.getInstance().getUnreadList(unreads1);

				if (!ListUtils.isEmpty(unreads11))
				{
					isNewPush = true;
					Log.e("ceshi", "删除了");
					DbUtil.getInstance().deleteUnread(unreads1);
				}

				String label = DateUtil.getSystemDate("MM-dd HH:mm");
				pulldownview.setLastUpdatedLabel(label);
				isRefresh = true;

				// With no connection no request is sent, so the flag and the animation are reset
				// here. Otherwise the pull-down indicator would keep spinning.
				if (NetStatusUtils.isNetConnected(NewRewardActivity.this))
				{
					// An empty id sends an empty parameter map, which requests the first page.
					getRewardListFromNet("");
				}
				else
				{
					isRefresh = false;
					pulldownview.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				isLoadMore = true;
				// With nothing shown there is no last item to page from, so the pull-up ends at
				// once.
				if (rewardersToShow.size() < 1)
				{
					isLoadMore = false;
					pulldownview.onPullUpRefreshComplete();
				}
				else if (NetStatusUtils.isNetConnected(NewRewardActivity.this))
				{
					if (rewardersToShow != null && !rewardersToShow.isEmpty()) {
						// The RWID of the last item becomes DATAID, so the server returns up to 5
						// entries that follow it.
						String mID = rewardersToShow.get(rewardersToShow.size() - 1).getRWID();
						getRewardListFromNet(mID);
					}else {
						isLoadMore = false;
						pulldownview.onPullUpRefreshComplete();
					}
				}
				else
				{
					isLoadMore = false;
					pulldownview.onPullUpRefreshComplete();
				}
			}
		});

		titleBar_back_btn.setOnClickListener(this);
		titleBar_share_btn.setOnClickListener(this);
	}

	/**
	 * 从服务器获取表扬消息
	 * 
	 * @param mId
	 *            传递mid 第一次不传递 后面为传递参数标示
	 */
	private void getRewardListFromNet(String mId)
	{
		Map<String, String> param = new HashMap<>();
		// First-page requests send no DATAID or PSIZE. Paged requests ask for 5 items.
		if (!TextUtils.isEmpty(mId)) {
			param.put("DATAID", mId);
			param.put("PSIZE", "5");
		}
		httpFactory.helper(param, new RequestListener<ResponseBean>()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onComplete(ResponseBean bean)
			{
				Message msg = Message.obtain();
				String ret = bean.ret;
				String success = bean.success;
				// The reply counts as successful whenever ret contains the character "0". The
				// success field is then parsed as a JSON array of Rewarder.
				if (ret.contains("0"))
				{
					List<Rewarder> rewarders = JsonUtil.parserGsonToArray(success, new TypeToken<List<Rewarder>>()
					{
					});

					// These checks run in order and each later match overwrites msg.what. The
					// priority is ON_RESULT over LOAD_MORE over REFRESH over LOAD_NET_FIRST. For
					// example, a refresh on an empty list ends as REFRESH_DATA. When no flag is
					// set and the list already has items, what stays 0 and the handler ignores the
					// message.
					if (rewardersToShow.size() == 0)
					{
						msg.obj = rewarders;
						msg.what = LOAD_NET_FIRST;
					}

					if (isRefresh)
					{
						msg.obj = rewarders;
						msg.what = REFRESH_DATA;
					}

					if (isLoadMore)
					{
						msg.obj = rewarders;
						msg.what = LOAD_MORE_DATA;
					}

					if (isOnResult)
					{
						msg.obj = rewarders;
						msg.what = ON_RESULT_DATA;
					}
				}
				else
				{
					// A reply whose ret has no "0" reaches the toast branch in the handler.
					msg.what = NO_CONN_SER;
				}

				// handler was created on the activity's main thread, so list and view changes
				// happen there even if onComplete runs on another thread.
				handler.sendMessage(msg);
			}
		}, "EDU1212");
	}

	/**
	 * 加载数据
	 */
	private void getRewardList()
	{
		List<Rewarder> rewarders = null;
		// A pending push skips the cache for this one load. isNewPush is then reset so it does not
		// carry over.
		if (!isNewPush)
		{
			rewarders = loadRewardData(userID, roleType);
		}
		else
		{
			isNewPush = false;
		}

		// A missing, empty or unparseable cache falls back to a first-page network request, which
		// arrives as LOAD_NET_FIRST.
		if (rewarders == null || rewarders.isEmpty())
		{
			// 如果本地无缓存的数据，从网络加载消息数据
			Log.i("NewRewardActivity", "网络拉取数据");
			getRewardListFromNet("");
		}
		else
		{
			Log.i("NewRewardActivity", "本地拉取数据");
			emptyView.setVisibility(View.GONE);
			rewardersToShow.clear();
			rewardersToShow.addAll(rewarders);
			adapter.notifyDateChange(rewardersToShow);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.titleBar_back_btn:
				finish();
				break;
			case R.id.titleBar_share_btn:
				Intent intent = new Intent(NewRewardActivity.this, RewardEditedActivity.class);
				// Request code 100 is matched in onActivityResult to reload after an entry is
				// added.
				this.startActivityForResult(intent, 100);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 100 && resultCode == RESULT_OK)
		{
			// isOnResult makes the reply arrive as ON_RESULT_DATA, which replaces the whole list
			// with the first page.
			isOnResult = true;
			getRewardListFromNet("");
		}
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			List<Rewarder> rewardersList = new ArrayList<>();
			switch (msg.what)
			{
				case REFRESH_DATA:
					Log.i("NewRewardActivity", "下拉网络拉取数据");
					isRefresh = false;
					// An empty or null reply leaves the current list and cache as they are. The
					// animation is still ended and the empty view updated.
					rewardersList = (List<Rewarder>) msg.obj;
					if (rewardersList != null && rewardersList.size() > 0)
					{
						rewardersToShow.clear();
						rewardersToShow.addAll(rewardersList);
						// Only first-page results are cached. Pages added by LOAD_MORE_DATA are
						// not saved, so a cached list holds the latest first page.
						saveRewardData(rewardersToShow, userID, roleType);
						adapter.notifyDateChange(rewardersToShow);
					}
					pulldownview.onPullDownRefreshComplete();
					setNoDataView();
					break;

				// Sent after the edit screen returns RESULT_OK.
				case ON_RESULT_DATA:
					isOnResult = false;
					rewardersList = (List<Rewarder>) msg.obj;
					if (rewardersList != null && rewardersList.size() > 0)
					{
						rewardersToShow.clear();
						rewardersToShow.addAll(rewardersList);
						saveRewardData(rewardersToShow, userID, roleType);
						adapter.notifyDateChange(rewardersToShow);
					}
					setNoDataView();
					break;

				case LOAD_MORE_DATA:
					Log.i("NewRewardActivity", "上拉网络拉取数据");
					isLoadMore = false;
					rewardersList = (List<Rewarder>) msg.obj;
					if (rewardersList != null && rewardersList.size() > 0)
					{
						// Pages are appended after the existing items, so the next pull-up uses
						// the new last RWID.
						rewardersToShow.addAll(rewardersList);
						adapter.notifyDateChange(rewardersToShow);
					}
					else
					{
						// An empty page is taken as the end of the list.
						Toast.makeText(getApplicationContext(), "已经到底啦", Toast.LENGTH_SHORT).show();
					}
					pulldownview.onPullUpRefreshComplete();
					setNoDataView();
					break;

				// Sent when nothing was shown yet.
				case LOAD_NET_FIRST:
					List<Rewarder> resultList  = (List<Rewarder>) msg.obj;
					if (resultList != null && resultList.size() > 0)
					{
						rewardersToShow.clear();
						rewardersToShow.addAll(resultList);
						saveRewardData(rewardersToShow, userID, roleType);
						adapter.notifyDateChange(rewardersToShow);
					}
					setNoDataView();
					break;

				case NO_CONN_SER:
					// Whichever request failed, every active pull animation is ended and all three
					// flags are cleared. This lets the next request pick its message code afresh.
					CustomToast.showToast(getApplicationContext(), "网络有点拥挤请稍后再试", Toast.LENGTH_LONG);
					if (isRefresh)
					{
						isRefresh = false;
						pulldownview.onPullDownRefreshComplete();
					}
					if (isLoadMore)
					{
						isLoadMore = false;
						pulldownview.onPullUpRefreshComplete();
					}
					isOnResult = false;
					setNoDataView();
					break;

				default:
					break;
			}
		};
	};

	/**
	 * 无数据界面的显示
	 */
	private void setNoDataView()
	{
		// Called after every handled result, so the empty view always matches rewardersToShow
		// after a load.
		if (rewardersToShow == null || rewardersToShow.isEmpty())
		{
			// 如果返回的数据为空 则显示“无数据提示”
			emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyView.setVisibility(View.GONE);
		}
	}

	private void saveRewardData(List<Rewarder> lunches, String userId, String userType)
	{
		String jsonStr = parserObjectToGson(lunches);
		SharedPreferences.Editor edit = sp.edit();
		// The key joins user id and role type with no separator, for example "123" + "2" gives
		// "1232". commit writes the value synchronously on the calling thread.
		edit.putString(userId + userType, jsonStr);
		edit.commit();
	}

	private List<Rewarder> loadRewardData(String userId, String userType)
	{
		List<Rewarder> rewarders = null;
		// A missing key returns "", which is treated as no cache and gives null.
		String jsonStr = sp.getString(userId + userType, "");
		if (!TextUtils.isEmpty(jsonStr))
		{
			rewarders = JsonUtil.parserGsonToArray(jsonStr, new TypeToken<List<Rewarder>>()
			{
			});
		}
		return rewarders;
	}

	// 把bean对象转成String
	public static <T> String parserObjectToGson(T t)
	{
		Gson gson = new Gson();
		String gsonStr = gson.toJson(t);
		return gsonStr;
	}

}
