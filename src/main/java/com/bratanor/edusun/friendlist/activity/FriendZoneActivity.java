package com.bratanor.edusun.friendlist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.eventbus.UnreadEvent;
import com.bratanor.edusun.friendlist.ZonePullDownView;
import com.bratanor.edusun.friendlist.httpclient.GetFriendDataHelper;
import com.bratanor.edusun.friendlist.newfriendlist.adapter.MomentAdapter;
import com.bratanor.edusun.friendlist.newfriendlist.hepler.MomentsDataHelper;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.model.Unread;
import com.bratanor.edusun.publicmodule.ScrollOverListView;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ListUtils;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.Moment;
import com.bratanor.xml.bean.MomentAnswer;
import com.bratanor.xml.bean.MomentFavourvo;
import com.bratanor.xml.bean.UserInfo;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友动态列表
 */
public class FriendZoneActivity extends BaseActivity implements View.OnClickListener
{
	public static final int COLLECT_FAILURE = 0x11;
	public static final int COLLECT_SUCCESS = 0x11111100;
	public static final int DELETE_FAILURE = 0x111111;
	public static final int DELETE_SAYING_FAILURE = 0x111;
	public static final int DELETE_SAYING_SUCCESS = 0x11111000;
	public static final int DELETE_SUCCESS = 0x11000000;
	public static final int GIVE_GOOD_FAILURE = 0x1000000;
	public static final int GIVE_GOOD_SUCCESS = 0x10111111;
	public static final int SAYING_BTN_FAILURE = 0x10000111;
	public static final int SAYING_BTN_SUCCESS = 0x01111000;
	public static final int SAYING_FAILURE = 0x01100000;
	public static final int SAYING_SUCCESS = 0x10011111;
	private final static String TAG = FriendZoneActivity.class.getSimpleName();
	private MsgReciver msgReciver;
	private ZonePullDownView pullDownView;
	private ImageButton imageBtn_back;
	private Button btn_to;
	private TextView emptyView;
	private ArrayList<Moment> zoneList, moreZoneList;
	private MomentAdapter adapter;
	private int mListSize = 0;
	private String mMixId = null;
	private ScrollOverListView listView;
	private RelativeLayout pb;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private RoundedImageView iv_zone_head;
	private String UID = null, CLSID = null;
	private String source = "0", pageSize = "5";
	private MomentsDataHelper dataHelper;
	private UserInfo userInfo;
	private String headUrl = "";
	private RelativeLayout msgLayout;
	private HttpFactory mHttpFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_zone);
		EventBus.getDefault().register(this);
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		UID = StaticData.getInstance().getUserID();
		imageBtn_back = (ImageButton) findViewById(R.id.back);
		btn_to = (Button) findViewById(R.id.to);
		pb = (RelativeLayout) findViewById(R.id.status);
		zoneList = new ArrayList<Moment>();
		moreZoneList = new ArrayList<Moment>();
		if (!ImageLoader.getInstance().isInited())
		{
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
			ImageLoader.getInstance().init(config);
		}
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		dataHelper = MomentsDataHelper.getInstance(this);
		imageBtn_back.setOnClickListener(this);
		btn_to.setOnClickListener(this);
		initView();
		initData();
	}	

	private void initData()
	{
		if (getInfo())
		{
			headUrl = userInfo.getHeadUrl();
			if (!"".equals(headUrl) && headUrl != null)
			{
				imageLoader.displayImage(headUrl, iv_zone_head, options);
			}
			register();
			getFriendZoneData(1, source, UID, CLSID, pageSize, null);
		}
	}

	private void initView()
	{
		pullDownView = (ZonePullDownView) findViewById(R.id.friend_main_listView);
		pullDownView.enablePullDown(true);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();
		listView.setSelector(new ColorDrawable(0));
		listView.setCacheColorHint(0);
		listView.setPadding(0, 0, 0, 0);
		listView.setVerticalScrollBarEnabled(false);
		RelativeLayout headView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.friend_zone_headview, null);
		iv_zone_head = (RoundedImageView) headView.findViewById(R.id.iv_zone_head);
		emptyView = (TextView) headView.findViewById(R.id.emptyView);
		msgLayout = (RelativeLayout) headView.findViewById(R.id.messageLayout);
		msgLayout.setOnClickListener(this);
		iv_zone_head.setOnClickListener(this);
		pullDownView.setListViewHeader(headView);
		adapter = new MomentAdapter(this, moreZoneList, imageLoader, dataHelper, handler, source, options);
		listView.setAdapter(adapter);
		pullDownView.notifyDidDataLoad(false);
		pullDownView.setOnPullDownListener(new ZonePullDownView.OnPullDownListener()
		{

			@Override
			public void onRefresh()
			{
				getFriendZoneData(3, source, UID, CLSID, pageSize, null);
			}

			@Override
			public void onLoadMore()
			{
				if (moreZoneList != null && moreZoneList.size() > 0)
				{
					mListSize = moreZoneList.size();
					mMixId = moreZoneList.get(mListSize - 1).getQID();
					getFriendZoneData(2, source, UID, CLSID, pageSize, mMixId);
				}
				else
				{
					pullDownView.notifyDidLoadMore(false);
				}
			}
		});

		pullDownView.setOnListViewIdleListener(new ZonePullDownView.OnListViewIdleListener()
		{

			@Override
			public void onIdle(int startIndex, int count)
			{
				try
				{
					Thread.sleep(20);
					listView.requestLayout();
					adapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{

				}

			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				finish();
				break;
			case R.id.to:
				Intent intent = new Intent(this, PublishZoneActivity.class);
				startActivityForResult(intent, 100);
				break;
			case R.id.iv_zone_head:
				Intent intent1 = new Intent(this, MyZoneActivity.class);
				intent1.putExtra("source", source);
				startActivity(intent1);
				break;
			case R.id.messageLayout:
				Intent msgIntent = new Intent(this, MyNewsActivity.class);
				msgIntent.putExtra("source", source);
				startActivity(msgIntent);
				break;
		}
	}

	private boolean getInfo()
	{
		userInfo = DbUtil.getInstance().getUserInfoById(StaticData.getInstance().getUserID());
		if (userInfo == null)
		{
			Toast.makeText(this, "用户信息获取失败!", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		checkUnread();
		if (getInfo()) {
			if(headUrl != null && !"".equals(headUrl) && !headUrl.equals(userInfo.getHeadUrl())) {
				headUrl = userInfo.getHeadUrl();
	            imageLoader.displayImage(headUrl, iv_zone_head, options);
			}
		}
	}

	private void getFriendZoneData(final int type, String source, String UID, String CLSID, String pageSize, String dataID)
	{
		GetFriendDataHelper helper = new GetFriendDataHelper(source, UID, CLSID, pageSize, dataID);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>()
		{
			@Override
			public void onStart()
			{
				if (type == 1)
					handler.sendEmptyMessage(0);
			}

			@Override
			public void onComplete(ResponseBean bean)
			{
				returnMsg = bean.errorMsg;
				if (returnMsg.equals("请求成功"))
				{
					if (zoneList != null)
						zoneList.clear();

					try
					{
						zoneList = JsonUtil.parserGsonToArray(bean.success, new TypeToken<List<Moment>>()
						{
						});
					}
					catch (Exception e)
					{
					}
					if (zoneList == null)
					{
						Message msg = handler.obtainMessage();
						msg.what = 7;
						msg.arg1 = type;
						handler.sendMessage(msg);
					}
					else if (type == 1)
					{
						handler.sendEmptyMessage(1);
					}
					else if (type == 2)
						handler.sendEmptyMessage(2);
					else if (type == 3)
						handler.sendEmptyMessage(3);
				}
				else
				{
					handler.sendEmptyMessage(4);
				}
			}
		};
		mHttpFactory.getTrendsDataHelper().asyncFriendZoneRequestParam(mHttpFactory.getPool(), helper, listener);
	}

	private String returnMsg;

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					emptyView.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
					break;
				case 1:
					emptyView.setVisibility(View.GONE);
					pb.setVisibility(View.GONE);
					moreZoneList.clear();
					moreZoneList.addAll(zoneList);
					mListSize = moreZoneList.size();
					if (mListSize > 0)
						mMixId = moreZoneList.get(mListSize - 1).getQID();
					adapter.notifyDataSetChanged();
					pullDownView.notifyDidDataLoad(false);
					break;
				case 2:
					emptyView.setVisibility(View.GONE);
					moreZoneList.addAll(zoneList);
					mListSize = moreZoneList.size();
					if (mListSize > 0)
						mMixId = moreZoneList.get(mListSize - 1).getQID();
					adapter.notifyDataSetChanged();
					pullDownView.notifyDidLoadMore(false);
					break;
				case 3:
					emptyView.setVisibility(View.GONE);
					moreZoneList.clear();
					moreZoneList.addAll(zoneList);
					mListSize = moreZoneList.size();
					if (mListSize > 0)
						mMixId = moreZoneList.get(mListSize - 1).getQID();
					adapter.notifyDataSetChanged();
					pullDownView.notifyDidRefresh(false);
					break;
				case 4:
					emptyView.setVisibility(View.VISIBLE);
					pb.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					pullDownView.notifyDidDataLoad(false);
					pullDownView.notifyDidLoadMore(false);
					pullDownView.notifyDidRefresh(false);
					Toast.makeText(FriendZoneActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
					break;
				case 7:
					int type = msg.arg1;
					if (type == 1)
					{
						emptyView.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
						moreZoneList.clear();
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidDataLoad(false);
					}
					else if (type == 2)
					{
						emptyView.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidLoadMore(false);
					}
					else if (type == 3)
					{
						emptyView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidRefresh(false);
					}
					break;
					// 刷新点赞、评论数
				case 8:
					adapter.notifyDataSetChanged();
					break;
				//发表说说
				case SAYING_BTN_SUCCESS:
					int index_saying_index = msg.arg1;
					@SuppressWarnings("unchecked")
					ArrayList<MomentAnswer> answers = (ArrayList<MomentAnswer>) msg.obj;
					moreZoneList.get(index_saying_index).setANSWERS(answers);
					adapter.notifyAdapterDataChange(moreZoneList);
					break;
				// 发表说说
				case SAYING_BTN_FAILURE:
					Toast.makeText(FriendZoneActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
					break;
					// 评论好友动态
				case SAYING_SUCCESS:
					int index_saying_friend_index = msg.arg1;
					@SuppressWarnings("unchecked")
					ArrayList<MomentAnswer> answers2 = (ArrayList<MomentAnswer>) msg.obj;
					moreZoneList.get(index_saying_friend_index).setANSWERS(answers2);
					adapter.notifyAdapterDataChange(moreZoneList);
					break;
				// 评论
				case SAYING_FAILURE:
					Toast.makeText(FriendZoneActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
					break;
				// 点赞
				case GIVE_GOOD_SUCCESS:
					int index_giveGood = msg.arg1;
					@SuppressWarnings("unchecked")
					ArrayList<MomentFavourvo> favourvos = (ArrayList<MomentFavourvo>) msg.obj;
					moreZoneList.get(index_giveGood).setFAVOURVOS(favourvos);
					adapter.notifyAdapterDataChange(moreZoneList);
					break;
				// 点赞
				case GIVE_GOOD_FAILURE:
					Toast.makeText(FriendZoneActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
					break;
				// 收藏
				case COLLECT_SUCCESS:
					Toast.makeText(FriendZoneActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					break;
				// 收藏
				case COLLECT_FAILURE:
					Toast.makeText(FriendZoneActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
					break;
				// 删除
				case DELETE_SUCCESS:
					int index_delete = (Integer) msg.obj;// 获取要删除的索引
					moreZoneList.remove(index_delete);// 刷新数据源
					adapter.notifyAdapterDataChange(moreZoneList);// 更新数据源
					break;
				case DELETE_FAILURE:
					Toast.makeText(FriendZoneActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					break;
				// 删除说说评论
				case DELETE_SAYING_SUCCESS:
					int index_parentItem = msg.arg1;// 获取父Item索引
					int index_delete_saying = msg.arg2;// 获取说说评论的索引
					// 刷新数据源
					moreZoneList.get(index_parentItem).getANSWERS().remove(index_delete_saying);
					adapter.notifyAdapterDataChange(moreZoneList);// 更新数据源
					break;
				// 删除说说评论
				case DELETE_SAYING_FAILURE:
					Toast.makeText(FriendZoneActivity.this, "删除评论失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}

	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (msgReciver != null)
		{
			unregisterReceiver(msgReciver);
			msgReciver = null;
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (resultCode)
		{
			case 101:
				getFriendZoneData(1, source, UID, CLSID, pageSize, null);
				break;
			default:
				break;
		}

	}

	private void register()
	{
		if (msgReciver == null)
		{
			msgReciver = new MsgReciver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("space");
		filter.addAction("delete");
		filter.addAction("refresh_zan_reply_num");
		registerReceiver(msgReciver, filter);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Unread unread = new Unread(30000);
		DbUtil.getInstance().deleteUnread(unread);
	}

	public void onEventMainThread(UnreadEvent event)
	{
		if (30004 == event.getType()){
			checkUnread();	
		}
	}

	private void checkUnread(){
		msgLayout.setVisibility(View.INVISIBLE);
		Unread[] unreadArray={new Unread(30004)};
		List<Unread> unreadList = DbUtil.getInstance().getUnreadList(unreadArray);
		if(!ListUtils.isEmpty(unreadList)){
			msgLayout.setVisibility(View.VISIBLE);
		}
	}
	
	class MsgReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("refresh_zan_reply_num".equals(intent.getAction()))
			{
				handler.sendEmptyMessage(8);
			}
			else if ("delete".equals(intent.getAction()))
			{
				String QID = intent.getStringExtra("QID");
				for (int i = 0; i < moreZoneList.size(); i++)
				{
					if (QID.equals(moreZoneList.get(i).getQID()))
					{
						moreZoneList.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}

	}
}
