/*
 * Shows a pull-to-refresh list of school news for one source, filled from a local cache first and
 * otherwise from the network. onCreate sets the title from the source, sets up the shared image
 * loader and the views, then starts the local load. Every network result goes through
 * initSchoolNewsDataOnNet, which refills newsList and posts a message to handler. handler merges
 * newsList into moreNewsList according to whichever of isFirstLoad, isRefresh or isLoadMore is
 * set, then clears that flag. moreNewsList is the list handed to the adapter, so it is only ever
 * cleared and refilled, never replaced, and each change is followed by notifyDataSetChanged.
 */
package com.bratanor.edusun.friendlist.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.bratanor.edusun.friendlist.adapter.SchoolNewsAdapter;
import com.bratanor.edusun.friendlist.model.SchoolNews;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.friendlist.util.SchoolNewsDataHelper;
import com.bratanor.edusun.friendlist.util.SchoolNewsLoaclDataTask;
import com.bratanor.edusun.model.Unread;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.util.DateUtil;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园简报（家校手册），校园快讯（教育快讯）
 */
public class SchoolNewsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>
{
	private static final String			TAG				= SchoolNewsActivity.class.getSimpleName();

	/**
	 * What handler receives from the network callback: the success code runs the merge branches,
	 * the fail code runs the cached-data fallback.
	 */
	public static final int				GET_SCHOOL_NEWS_SUCCESS	= 0x11110000;
	public static final int				GET_SCHOOL_NEWS_FAIL	= 0x11110001;
	/**
	 * 列表显示的数据数量
	 */
	private int							mListSize		= 0;
	/**
	 * 上拉加载时传递的数据id
	 */
	private String						mMixId			= null;
	/**
	 * 分页大小
	 */
	private String						pageSize		= "10";

	//从哪个activity跳转过来的，0：家校手册，1：教育快讯
	private String						source			= null;
	/**
	 * 单个新闻Id
	 */
	private String						newsID			= null;
	/**
	 * 显示的新闻数据集合
	 */
	private List<SchoolNews>			moreNewsList;
	/**
	 * 获取的新闻数据集合
	 */
	private List<SchoolNews>			newsList;
	//图片异步加载器
	private ImageLoader					imageLoader;
	//显示可下拉刷新的ListView控件
	private PullToRefreshListView		pullDownView;
	private ListView					listView;
	private TextView					emptyView;
	// 新闻列表的Adapter
	private SchoolNewsAdapter			adapter;
	private RelativeLayout				pb;
	/**
	 * 异步加载图片的Options
	 */
	private DisplayImageOptions			options;
	private ImageButton					imageButton;
	private TextView					actionBarTitle;
	/**
	 * 数据是否是下拉刷新操作返回的数据
	 */
	private boolean						isRefresh		= false;
	/**
	 * 数据是否是上拉加载操作返回的数据
	 */
	private boolean						isLoadMore		= false;
	/**
	 * 是否是第一次加载
	 */
	private boolean						isFirstLoad		= false;

	private HttpFactory					mHttpFactory;
	private String						returnMsg;
	private SchoolNewsDataHelper		helper;
	private SchoolNewsLoaclDataTask		localTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_news);

		// This string picks the title and is passed to the adapter, the local task, the cache
		// helper and every network request. onPause also uses it, including "2", to pick which
		// unread record to delete.
		source = getIntent().getStringExtra("source");

		actionBarTitle = (TextView) findViewById(R.id.actionbarTitle_shcool_news);
		if (source.equals("0"))
		{
			actionBarTitle.setText(R.string.parents_handbook);
		}
		else if (source.equals("1"))
		{
			actionBarTitle.setText(R.string.education_news);
		}
		
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;

		// One shared helper does the cache reads and writes and the network requests for this
		// screen.
		helper = SchoolNewsDataHelper.getInstance(this);
		// ImageLoader is a process-wide singleton, so it is set up only if no earlier screen has
		// done so, and the same instance is reused.
		if (!ImageLoader.getInstance().isInited())
		{
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
			ImageLoader.getInstance().init(config);
		}
		// RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the memory
		// for cached thumbnails.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();

		newsList = new ArrayList<SchoolNews>();
		moreNewsList = new ArrayList<SchoolNews>();

		imageButton = (ImageButton) findViewById(R.id.back);
		imageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		emptyView = (TextView) findViewById(R.id.emptyView);
		pb = (RelativeLayout) findViewById(R.id.status);
		// The progress overlay stays up until the first data arrives; the local callback or
		// handler hides it.
		if (pb.getVisibility() == View.GONE)
		{
			pb.setVisibility(View.VISIBLE);
		}
		initView();
		initSchoolNewsData();
	}

	private void initView()
	{
		pullDownView = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
		pullDownView.setOnRefreshListener(this);
		pullDownView.setPullRefreshEnabled(true);
		// 允许滚动刷新
		pullDownView.setScrollLoadEnabled(true);
		listView = pullDownView.getRefreshableView();

		// A fully transparent selector and cache hint, so tapped rows and scrolling show no colour
		// change.
		listView.setSelector(new ColorDrawable(0)); // 设置ListView单击时的背景颜色
		listView.setCacheColorHint(0);
		listView.setPadding(0, 0, 0, 0);
		listView.setDivider(null); // 去掉ListView的下划线
		listView.setVerticalScrollBarEnabled(false);
		// 防止滚动到头发出蓝色的亮光
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// The adapter is bound to moreNewsList, so every later change must go through that same
		// list object.
		adapter = new SchoolNewsAdapter(moreNewsList, imageLoader, this, source, options);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
	}

	private void initSchoolNewsData()
	{
		// With cached data (isLoadFromLocal true), that data is shown and no request is made.
		// Otherwise the first network page is fetched with isFirstLoad set, so that the result is
		// saved and replaces the list.
		localTask = new SchoolNewsLoaclDataTask(source, new SchoolNewsLoaclDataTask.SchoolNewsDataCallBack()
		{
			@Override
			public void onResult(boolean isLoadFromLocal, List<SchoolNews> result_list)
			{
				if (isLoadFromLocal == true)
				{
					moreNewsList.clear();
					moreNewsList.addAll(result_list);
					adapter.notifyDataSetChanged();
					// Scrolls back to the top after the cached list is shown.
					listView.setSelection(0);

					if (pb.getVisibility() == View.VISIBLE)
					{
						pb.setVisibility(View.GONE);
					}
				}
				else
				{
					isFirstLoad = true;
					// A null dataID asks for the newest page rather than a page after a given
					// item.
					initSchoolNewsDataOnNet(pageSize, null, source, newsID);
				}
			}
		});

		localTask.execute(helper);
	}

	/**
	 * 联网获取数据
	 * @param pageSize 分页大小
	 * @param dataID 分页起始数据id，为null时获取最新数据
	 * @param source 数据来源
	 * @param newsID 新闻ID
	 */
	private void initSchoolNewsDataOnNet(String pageSize, String dataID, final String source, String newsID)
	{
		helper.getSchoolNewsDataResult(pageSize, dataID, source, newsID, new SchoolNewsDataHelper.SchoolNewsCallBack()
		{
			@Override
			public void getSchoolNewsResult(String result)
			{
				// The response carries a status under "RET" and the payload under "SUCCESS".
				String retStr = JsonUtil.getGsonValueByKey(result, "RET");
				String successStr = JsonUtil.getGsonValueByKey(result, "SUCCESS");
				Message msg = Message.obtain();
				if(newsList!=null)
				{
					newsList.clear();
				}
				// This is a substring test, so any RET value that contains the digit 0 takes the
				// success branch.
				if (retStr.contains("0") == true)
				{
					newsList = JsonUtil.getSchoolNews(successStr);
					// Only first-page results (the first load or a pull-down) are written to the
					// cache, so the cache always holds the newest page and never the appended
					// pages.
					if (isFirstLoad || isRefresh)
					{
						helper.saveMyNewsData(successStr, source);
					}
					msg.what = GET_SCHOOL_NEWS_SUCCESS;
				}
				else
				{
					// On failure, newsList is refilled from the saved JSON for this source, so the
					// fail branch shows the last cached page.
					msg.what = GET_SCHOOL_NEWS_FAIL;
					String str = helper.getMyNewsData(source);
					newsList = JsonUtil.getSchoolNews(str);
				}
				// handler is built on the main thread during activity construction, so all list
				// and view updates run there, not in the callback.
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Leaving the screen deletes the unread record tied to the current source; other sources
		// delete nothing.
		if ("0".equals(source))
		{
			Unread param = new Unread(40000);
			DbUtil.getInstance().deleteUnread(param);
		}
		else if ("1".equals(source))
		{
			Unread param = new Unread(40001);
			DbUtil.getInstance().deleteUnread(param);
		}
		else if ("2".equals(source))
		{
			Unread param = new Unread(30002);
			DbUtil.getInstance().deleteUnread(param);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// The label shows month, day and time, for example "03-15 09:42".
		setLastUpdateTime();
		isRefresh = true;
		initSchoolNewsDataOnNet(pageSize, null, source, newsID);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pages after the first are keyed by the NEWID of the last shown item. For example, with
		// 10 items shown, mListSize is 10 and the id of index 9 is sent. An empty list sends no
		// request.
		if (moreNewsList != null && moreNewsList.size() > 0)
		{
			mListSize = moreNewsList.size();
			mMixId = moreNewsList.get(mListSize - 1).getNEWID();
			isLoadMore = true;
			initSchoolNewsDataOnNet(pageSize, mMixId, source, newsID);
		}
	}

	/**
	 * 设置最后更新时间
	 */
	private void setLastUpdateTime()
	{
		String text = DateUtil.getSystemDate("MM-dd HH:mm");
		pullDownView.setLastUpdatedLabel(text);
	}

	/**
	 * Each branch checks its own flag and resets it, so one message applies to exactly one pending
	 * operation.
	 */
	private Handler	handler	= new Handler()
							{
								public void handleMessage(Message msg)
								{
									switch (msg.what)
									{
										case GET_SCHOOL_NEWS_SUCCESS:
											//如果是下拉刷新， 用返回的数据覆盖原数据
											if (isRefresh)
											{
												isRefresh = false;
												moreNewsList.clear();
												if (newsList != null && newsList.size() > 0)
												{
													moreNewsList.addAll(newsList);
												}

												adapter.notifyDataSetChanged();
												pullDownView.onPullDownRefreshComplete();
												Log.i("MomentActivity", "下拉获取的数据");
											}
											//上拉加载更多，追加返回的数据
											if (isLoadMore)
											{
												isLoadMore = false;
												// An empty page means the end has been reached. The
												// footer is completed on both paths so it does not
												// stay in its loading state.
												if (newsList != null && !newsList.isEmpty())
												{
													moreNewsList.addAll(newsList);
													adapter.notifyDataSetChanged();
													pullDownView.onPullUpRefreshComplete();
												}
												else
												{
													Toast.makeText(SchoolNewsActivity.this, "已经到底啦", Toast.LENGTH_SHORT).show();
													pullDownView.onPullUpRefreshComplete();
												}
												Log.i("MomentActivity", "上拉加载的数据");
											}
											//第一次加载
											if (isFirstLoad)
											{
												isFirstLoad = false;
												moreNewsList.clear();
												if (newsList != null && newsList.size() > 0)
												{
													moreNewsList.addAll(newsList);
												}
												adapter.notifyDataSetChanged();
												Log.i("MomentActivity", "第一次加载");
											}
											if (pb.getVisibility() == View.VISIBLE)
											{
												pb.setVisibility(View.GONE);
											}
											break;
										// The whole shown list is replaced by the cached page
										// whatever the operation was, so after a failed load-more
										// the pages appended earlier drop out of view.
										case GET_SCHOOL_NEWS_FAIL:
											moreNewsList.clear();
											if (newsList != null)
											{
												moreNewsList.addAll(newsList);
											}
											adapter.notifyDataSetChanged();
											if (pb.getVisibility() == View.VISIBLE)
											{
												pb.setVisibility(View.GONE);
											}
											if (isRefresh)
											{
												isRefresh = false;
												Log.i("MomentActivity", "下拉获取的数据");
												pullDownView.onPullDownRefreshComplete();
												Toast.makeText(SchoolNewsActivity.this, "网络断开或网络拥堵,请稍后再试", Toast.LENGTH_LONG).show();
											}
											if (isLoadMore)
											{
												isLoadMore = false;
												Log.i("MomentActivity", "上拉加载的数据");
												pullDownView.onPullUpRefreshComplete();
												Toast.makeText(SchoolNewsActivity.this, "网络断开或网络拥堵,请稍后再试", Toast.LENGTH_LONG).show();
												break;
											}
											break;
										default:
											break;
									}
								}
							};
}
