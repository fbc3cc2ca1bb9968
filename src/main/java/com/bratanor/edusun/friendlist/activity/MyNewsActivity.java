package com.bratanor.edusun.friendlist.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.adapter.MyNewsAdapter;
import com.bratanor.edusun.friendlist.model.MyNewsEntity;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.friendlist.util.MyNewsDataHelper;
import com.bratanor.edusun.friendlist.util.MyNewsDataHelper.MyNewsCallBack;
import com.bratanor.edusun.friendlist.util.MyNewsLocalDataTask;
import com.bratanor.edusun.friendlist.util.MyNewsLocalDataTask.MyNewsLocalDataCallBack;
import com.bratanor.edusun.model.Unread;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.util.DateUtil;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyNewsActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener<ListView> {
	
	private final static String TAG = MyNewsActivity.class.getSimpleName();
	
	private MyNewsDataHelper helper;
	private PullToRefreshListView pullDownView;
	private Button deleteAll;
	private ImageButton backPre;
	private List<MyNewsEntity> newsList;
	private List<MyNewsEntity> moreNewsList;
	private TextView emptyView;
	private MyNewsAdapter adapter;
	private ListView listView;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private int mListSize = 0;
	private String mMixId = null;
	private String pageSize = "10";
	private String status = null;
	private RelativeLayout pb;
	private String source = null;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private boolean isFirstLoad = false;
	private HttpFactory mHttpFactory;
	
	public static final int GET_ALL_NEWS_SUCCESS = 0x11110100;
	
	public static final int GET_ALL_NEWS_FAIL = 0x11110101;
	
	public static final int DELETE_SINGLE_NEWS_SUCCESS = 0x11110000;
	
	public static final int DELETE_SINGLE_NEWS_FAIL = 0x11110001;
	
	public static final int DELETE_ALL_NEWS_SUCCESS = 0x11110010;
	
	public static final int DELETE_ALL_NEWS_FAIL = 0x11110011;
	
	private String returnMsg;
	
	/**
	 * 这里主要更新界面使用
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// handler中处理的消息有：1、数据展示；2、网络连接失败提示；3、下拉刷新和上拉加载更多；4、删除消息
			switch (msg.what) {
			// 数据展示
			case GET_ALL_NEWS_SUCCESS:
				// Each pending request sets exactly one of these flags, which picks how the result
				// is merged: refresh and first load replace the list, load-more appends.
				if(isRefresh) {
					isRefresh = false;
					moreNewsList.clear();
					if (newsList != null && newsList.size() > 0) {
						moreNewsList.addAll(newsList);
					}
					adapter.notifyDataSetChanged();
					pullDownView.onPullDownRefreshComplete();
					Log.i("MomentActivity", "下拉获取的数据");
				}
				if(isLoadMore) {
					isLoadMore = false;
					// An empty page on load-more means nothing is older than the last item, so the
					// user is told the bottom is reached.
					if(newsList != null && !newsList.isEmpty()) {
						moreNewsList.addAll(newsList);
						adapter.notifyDataSetChanged();
						pullDownView.onPullUpRefreshComplete();
					}else{
						Toast.makeText(MyNewsActivity.this, "已经到底啦", Toast.LENGTH_SHORT).show();	
						pullDownView.onPullUpRefreshComplete();
					}
					Log.i("MomentActivity", "上拉加载的数据");
				}
				if(isFirstLoad) {
					isFirstLoad = false;
					moreNewsList.clear();
					if (newsList != null && newsList.size() > 0) {
						moreNewsList.addAll(newsList);
					}
					adapter.notifyDataSetChanged();
					Log.i("MomentActivity", "第一次加载");
				}
				// Hides the loading panel that onCreate shows on entry.
				if(pb.getVisibility() == View.VISIBLE) {
					pb.setVisibility(View.GONE);
				}
				break;
			// 网络连接失败提示
			case GET_ALL_NEWS_FAIL:
				if (!isLoadMore) {
					moreNewsList.clear();
					if (newsList != null) {
						moreNewsList.addAll(newsList);
					}
				}
				adapter.notifyDataSetChanged();
				if(pb.getVisibility() == View.VISIBLE) {
					pb.setVisibility(View.GONE);
				}
				if(isRefresh) {
					isRefresh = false;
					Log.i("MomentActivity", "下拉获取的数据");
					pullDownView.onPullDownRefreshComplete();
					Toast.makeText(MyNewsActivity.this, "网络断开或网络拥堵,请稍后再试", Toast.LENGTH_LONG).show();
				}
				if(isLoadMore) {
					isLoadMore = false;
					Log.i("MomentActivity", "上拉加载的数据");
					pullDownView.onPullUpRefreshComplete();
					Toast.makeText(MyNewsActivity.this, "网络断开或网络拥堵,请稍后再试", Toast.LENGTH_LONG).show();	
				}
				break;

			case DELETE_SINGLE_NEWS_SUCCESS:
				status = (String) msg.obj;
				int index = msg.arg1;
				if ("0".equals(status)) {
					// arg1 is the row position the adapter reported; a status of "0" means the
					// server accepted the deletion.
					moreNewsList.remove(index);
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(MyNewsActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case DELETE_SINGLE_NEWS_FAIL:
				Toast.makeText(MyNewsActivity.this, "网络断开或网络拥堵,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
				
			case DELETE_ALL_NEWS_SUCCESS:
				
				// status is not read from this message; it is the field the delete-all callback
				// assigns just before sending, so that assignment must stay ahead of sendMessage.
				if ("0".equals(status)) {
					moreNewsList.clear();
					adapter.notifyDataSetChanged();
				}else {
					Toast.makeText(MyNewsActivity.this, "清空失败", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case DELETE_ALL_NEWS_FAIL:
				Toast.makeText(MyNewsActivity.this, "网络断开或网络拥堵,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_news);
		source = getIntent().getStringExtra("source");
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		helper = MyNewsDataHelper.getInstance(this);
		// The ImageLoader singleton is initialised only if no other screen has done so already.
		if (!ImageLoader.getInstance().isInited()) {
			// 创建一个默认的ImageLoader配置参数
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build(); 
			ImageLoader.getInstance().init(config);
		}
		// 创建图片显示options
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		pb = (RelativeLayout) findViewById(R.id.status);
		// 进页面显示正在加载
		if (pb.getVisibility() == View.GONE) {
			pb.setVisibility(View.VISIBLE);
		}
		deleteAll = (Button) findViewById(R.id.deleteAll);
		backPre = (ImageButton) findViewById(R.id.back);
		deleteAll.setOnClickListener(this);
		backPre.setOnClickListener(this);
		// Both lists must exist before initView(), which hands moreNewsList to the adapter.
		newsList = new ArrayList<MyNewsEntity>();
		moreNewsList = new ArrayList<MyNewsEntity>();
		emptyView = (TextView) findViewById(R.id.emptyView);
		initView();
		initMyNewsData();
	}
	
	/**
	 * @describe: 初始化控件,给listview设置适配器adapter
	 */
	private void initView() {
		pullDownView = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
		pullDownView.setOnRefreshListener(this);
		// 设置可以上下拉
		pullDownView.setPullRefreshEnabled(true);
		pullDownView.setScrollLoadEnabled(true);
		listView = pullDownView.getRefreshableView();
		// A transparent selector and cache colour hint keep rows from flashing a highlight or
		// background while pressed or scrolled.
		listView.setSelector(new ColorDrawable(0));
		listView.setCacheColorHint(0);
		listView.setPadding(0, 0, 0, 0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The adapter keeps this exact moreNewsList instance, so every update clears and refills
		// it in place; assigning a new list would leave the ListView showing stale data.
		adapter = new MyNewsAdapter(this, imageLoader, moreNewsList, handler, options, helper);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.deleteAll:
			// The confirm dialog is shown only when there is something to clear.
			if (moreNewsList != null && moreNewsList.size() > 0) {
				final Dialog dialog = new Dialog(this, R.style.myDialogTheme );
				View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
				dialog.setContentView(view);
				TextView content = (TextView) view.findViewById(R.id.confirm_content);
				Button cancle = (Button) view.findViewById(R.id.confirm_cancel);
				Button sure = (Button) view.findViewById(R.id.confirm_ok);
				content.setText("确定要清空所有消息吗?");
				// 设置点击监听事件
				sure.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						helper.deleteAllNews(new MyNewsCallBack() {
							
							@Override
							public void getMyNewsResult(String result) {
								String retStr = JsonUtil.getGsonValueByKey(result, "RET");
								String successStr = JsonUtil.getGsonValueByKey(result, "SUCCESS");
								Message msg = Message.obtain();
								// Any RET value containing "0" is taken as success.
								if(retStr.contains("0")) {
									status = JsonUtil.getDeleteNewsStatus(successStr);
									// 成功，将保存的数据置空
									helper.saveMyNewsData(null);
									msg.what = DELETE_ALL_NEWS_SUCCESS;
								}else{
									// 失败
									msg.what = DELETE_ALL_NEWS_FAIL;
								}
								handler.sendMessage(msg);
							}
						});
						dialog.dismiss();
					}
				});
				cancle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}else {
				Toast.makeText(this, "消息列表为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	private MyNewsLocalDataTask localTask;
	/**
	 * @describe: 加载本地数据和联网获取数据
	 */
	private void initMyNewsData() {
		// 异步加载本地数据
		localTask = new MyNewsLocalDataTask(new MyNewsLocalDataCallBack() {
			@Override
			public void onLocalDataResult(boolean isFromLocal, List<MyNewsEntity> resultList) {
				// When cached data is found it is shown and no network request is made on open;
				// only pull-down fetches fresh data then.
				if (isFromLocal) {
					moreNewsList.clear();
					moreNewsList.addAll(resultList);
					adapter.notifyDataSetChanged();
					listView.setSelection(0);
					// 去掉等待加载提示
					if (pb.getVisibility() == View.VISIBLE) {
						pb.setVisibility(View.GONE);
					}
				}else {
					// Set before the request so the reply is handled as a first load and its page
					// is cached.
					isFirstLoad = true;
					// 加载网络数据
					initMyNewsDataOnNet(pageSize, null);
				}
			}
		});
		localTask.execute(helper);
	}
	
	/**
	 * @param dataID
	 * @describe: 联网获取数据
	 */
	private void initMyNewsDataOnNet(String pageStr, String dataID) {
		helper.getMyNewsData(pageStr, dataID, new MyNewsCallBack() {
			
			@Override
			public void getMyNewsResult(String result) {
				String retStr = JsonUtil.getGsonValueByKey(result, "RET");
				String successStr = JsonUtil.getGsonValueByKey(result, "SUCCESS");
				Message msg = Message.obtain();
				// newsList is only a staging list for the last network page; moreNewsList is what
				// is displayed, so clearing here never empties the screen by itself.
				if (newsList != null) {
					newsList.clear();
				}
				if (retStr.contains("0")) {
					newsList = JsonUtil.getMyNews(successStr);
					// 保存数据
					if(isFirstLoad || isRefresh) {
						helper.saveMyNewsData(successStr);
					}
					msg.what = GET_ALL_NEWS_SUCCESS;
				}else {
					msg.what = GET_ALL_NEWS_FAIL;
					// 联网失败，查找本地数据
					String str = helper.getMyNewsData();
					newsList = JsonUtil.getMyNews(str);
				}
				handler.sendMessage(msg);
			}
		});
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 清除未读提醒
		Unread[] param = new Unread[]{
				new Unread(30004),
				new Unread(30003)};
		DbUtil.getInstance().deleteUnread(param);
	}
	
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新
		setLastUpdateTime();
		isRefresh = true;
		initMyNewsDataOnNet(pageSize, null);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉加载数据
		if (moreNewsList != null && moreNewsList.size() > 0) {
			mListSize = moreNewsList.size();
			// The last shown item's MSGID is the paging cursor; a null dataID asks for the first
			// page.
			mMixId = moreNewsList.get(mListSize - 1).getMSGID();
			isLoadMore = true;
			initMyNewsDataOnNet(pageSize, mMixId);
		}
	}

	/**
	 * 当前更新时间
	 */
	private void setLastUpdateTime() {
		// The label reads like "03-15 09:42": month, day, hour and minute, with no year.
		String text = DateUtil.getSystemDate("MM-dd HH:mm");
		pullDownView.setLastUpdatedLabel(text);
	}
	
}
