/*
 * Shows a paged, pull-to-refresh list of class posts. getTrendsData sends a request whose listener
 * stores the result in mDtList and returnMsg, then messages handler. On the UI thread, handler
 * copies mDtList into mDtAllList, the list the adapter shows, and tells pullDownView which load
 * finished. The message code is the load type: 1 first load, 2 more, 3 refresh. 0 shows the
 * spinner and 4 reports failure or no data. Tapping a post opens CommTrendsInfoActivity. A
 * RESULT_OK from it, or the "delete" and "refresh_zan_reply_num" broadcasts, update the list.
 */
package com.bratanor.edusun.friendlist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.main.document.MainDocumentActivity;
import com.bratanor.edusun.publicmodule.PullDownView;
import com.bratanor.edusun.publicmodule.ScrollOverListView;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.AllUtill;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.IMLT;
import com.bratanor.xml.bean.TD;

import java.util.ArrayList;
import java.util.List;

/**
 * 与我相关的班级动态（mFlag为"0"，从班级动态进入）；
 * 从学校主页进入时（mFlag为"1"）只读浏览该班级的动态，标题为班级名称
 */
public class TrendsAtMeActivity extends BaseActivity {

	/** 动态列表（EDU9001）的FLAG：L为班级全部动态，A为与我相关的动态 */
	private static final String FLAG_LIST = "L";
	/**
	 * mFlag "1" requests with "L"; any other value requests with "A".
	 */
	private static final String FLAG_AT_ME = "A";

	private PullDownView pullDownView;
	private ScrollOverListView listView;
	private ProgressBar pb;

	private String mClassId;
	private String mFlag;
	/**
	 * Sent as the page size with every request.
	 */
	private String pase = "10";// 每页条数

	/**
	 * Written by the request listener just before it messages handler, which then reads it. Only
	 * the latest response is kept.
	 */
	private List<TD> mDtList;// 本次加载的动态
	/**
	 * The adapter holds this same list, so it is only cleared and refilled, never reassigned.
	 */
	private List<TD> mDtAllList;// 全部动态
	private TrendsAtMeAdapter adapter;

	private ImageLoader headimageLoaderd = null;
	private ImageLoader imageLoaderd = null;
	private HttpFactory mHttpFactory;
	private String returnMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trends_at_me);
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		mDtList = new ArrayList<TD>();
		mDtAllList = new ArrayList<TD>();
		// Separate loaders for head images and post images, both cleared in onDestroy.
		headimageLoaderd = new ImageLoader(this, 6);
		imageLoaderd = new ImageLoader(this, 2);

		Intent intent = getIntent();
		mClassId = intent.getStringExtra("mClassId");
		mFlag = intent.getStringExtra("mFlag");
		// A missing extra means the "related to me" mode.
		if (mFlag == null) {
			mFlag = "0";
		}
		String className = intent.getStringExtra("mClassName");

		pb = (ProgressBar) findViewById(R.id.trends_atme_pgbar);
		pb.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.trends_atme_tv_title);
		if ("1".equals(mFlag) && className != null && !"".equals(className)) {
			title.setText(className);
		} else {
			title.setText("与我相关");
		}
		findViewById(R.id.trends_atme_btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initView();
		register();
		// The first load uses type 1, which shows the spinner, with mixId "0" for the newest
		// posts.
		getTrendsData(1, "0");
	}

	private void initView() {
		pullDownView = (PullDownView) findViewById(R.id.trends_atme_listView);
		pullDownView.enablePullDown(true);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();
		listView.setSelector(new ColorDrawable(0));
		listView.setCacheColorHint(0);
		listView.setPadding(0, 0, 0, 0);
		// 适配器与mDtAllList是同一个列表，只在原列表上增删
		adapter = new TrendsAtMeAdapter(this, mDtAllList);
		listView.setAdapter(adapter);
		pullDownView.notifyDidDataLoad(false);
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				getTrendsData(3, "0");
			}

			@Override
			public void onLoadMore() {
				// 以最后一条动态的id继续加载
				if (mDtAllList.size() > 0) {
					// For example, after 10 posts the 10th post's DTID asks for the page that
					// follows it.
					getTrendsData(2, mDtAllList.get(mDtAllList.size() - 1).getDTID());
				} else {
					// With no posts there is no id to page from, so the load-more state ends at
					// once.
					pullDownView.notifyDidLoadMore(false);
				}
			}
		});
		pullDownView.setOnListViewIdleListener(new PullDownView.OnListViewIdleListener() {
			@Override
			public void onIdle(int startIndex, int count) {
				try {
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// getItemId返回数据位置，列表头不影响
				if (arg3 < 0 || arg3 >= mDtAllList.size()) {
					return;
				}
				// The post reaches the detail screen through a static field, so it must be set
				// before the activity starts.
				CommTrendsInfoActivity.dtItem = mDtAllList.get((int) arg3);
				Intent intent = new Intent(TrendsAtMeActivity.this, CommTrendsInfoActivity.class);
				intent.putExtra("mClassId", mClassId);
				intent.putExtra("mFlag", mFlag);
				// Request code 1 is what onActivityResult checks before reloading.
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * 获取动态数据
	 * @param type 1.首次加载 2.加载更多 3.下拉刷新
	 * @param mixId 从这条动态之后加载，"0"为从最新开始
	 */
	private void getTrendsData(final int type, String mixId) {
		String flag = "1".equals(mFlag) ? FLAG_LIST : FLAG_AT_ME;
		GetTrendsDataRequestParam param = new GetTrendsDataRequestParam(mClassId, mixId, pase, null, flag);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
				// Only the first load shows the centre spinner. Refresh and load-more use
				// pullDownView's own indicators.
				if (type == 1) {
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onComplete(ResponseBean bean) {
				returnMsg = bean.errorMsg;
				// An empty errorMsg means the call worked, and the posts are then parsed from the
				// response.
				if (returnMsg.equals("")) {
					mDtList = bean.resolveToList(TD.class);
					if (mDtList == null) {
						// A response that cannot be parsed into posts is reported as "no data",
						// with the load type carried in arg1.
						Message msg = handler.obtainMessage();
						msg.what = 4;
						msg.arg1 = type;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(type);
					}
				} else {
					// Server errors send 4 with arg1 at 0, so the toast shows returnMsg.
					handler.sendEmptyMessage(4);
				}
			}
		};
		mHttpFactory.getTrendsDataHelper().asyncGetDTALLTrendsData(mHttpFactory.getPool(), param, listener);
	}

	/**
	 * The no-arg Handler is created with the activity on the UI thread, so handleMessage runs
	 * there and may touch views and mDtAllList.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pb.setVisibility(View.VISIBLE);
				break;
			case 1:
				pb.setVisibility(View.GONE);
				// The first load replaces everything shown with this page.
				mDtAllList.clear();
				mDtAllList.addAll(mDtList);
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(false);
				if (mDtAllList.isEmpty()) {
					Toast.makeText(TrendsAtMeActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Appends the page after the posts already shown. An empty page means there are no
				// more posts.
				mDtAllList.addAll(mDtList);
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidLoadMore(false);
				if (mDtList.isEmpty()) {
					Toast.makeText(TrendsAtMeActivity.this, "暂无更多数据！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// Refresh replaces the list like a first load, but ends the pull state instead of
				// the spinner.
				mDtAllList.clear();
				mDtAllList.addAll(mDtList);
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidRefresh(false);
				break;
			case 4:
				pb.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// Failure does not know which load was running, so it ends all three states.
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidLoadMore(false);
				pullDownView.notifyDidRefresh(false);
				// arg1 selects the toast when there is no error text. For example, a failed parse
				// on load-more shows "暂无更多数据！", and on refresh shows nothing.
				if (!"".equals(returnMsg)) {
					Toast.makeText(TrendsAtMeActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 1) {
					Toast.makeText(TrendsAtMeActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 2) {
					Toast.makeText(TrendsAtMeActivity.this, "暂无更多数据！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	class TrendsAtMeAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * The same list object as mDtAllList.
		 */
		private List<TD> dtListView;

		public TrendsAtMeAdapter(Context context, List<TD> list) {
			mContext = context;
			dtListView = list;
		}

		@Override
		public int getCount() {
			return dtListView.size();
		}

		@Override
		public Object getItem(int position) {
			return dtListView.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
				holder = new ViewHoler();
				holder.imageViewUserIcon = (RoundedImageView) convertView.findViewById(R.id.ImageViewUserIcon);
				holder.textViewUserName = (TextView) convertView.findViewById(R.id.TextViewUserName);
				holder.textViewPulTime = (TextView) convertView.findViewById(R.id.TextViewPulTime);
				holder.textViewSummary = (TextView) convertView.findViewById(R.id.TextViewSummary);
				holder.imgLaouttwo = (LinearLayout) convertView.findViewById(R.id.imgLaout_two);
				holder.gridView = (GridView) convertView.findViewById(R.id.list_item_grid);
				// 图片区域不响应点击，点击由列表处理
				holder.gridView.setClickable(false);
				holder.gridView.setPressed(false);
				holder.gridView.setEnabled(false);
				holder.zanListView = (ListView) convertView.findViewById(R.id.trends_main_zan_listview);
				holder.zanListView.setSelector(new ColorDrawable(0));
				convertView.setTag(holder);
			} else {
				holder = (ViewHoler) convertView.getTag();
			}
			final TD child = dtListView.get(position);

			// A new like/comment adapter is built on every bind, because a recycled row may now
			// show a different post.
			TrendsZanAdapter tzAdapter = new TrendsZanAdapter(mContext, child, headimageLoaderd);
			tzAdapter.setFlag(mFlag);
			holder.zanListView.setAdapter(tzAdapter);

			holder.imageViewUserIcon.setImageResource(R.drawable.icon_head_small);
			if (child.getHDURL() != null && !child.getHDURL().equals("")) {
				String userHdUrl = child.getHDURL().replaceAll("\\s", "");
				// ".jpg" is added when missing, after whitespace is removed. For example
				// "/head/12" becomes "/head/12.jpg".
				if (!userHdUrl.endsWith(".jpg")) {
					userHdUrl += ".jpg";
				}
				headimageLoaderd.DisplayImage(userHdUrl, (Activity) mContext, holder.imageViewUserIcon);
			}
			// The listener is set on every bind, so a recycled row opens the author of the post it
			// now shows.
			holder.imageViewUserIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(TrendsAtMeActivity.this, MainDocumentActivity.class)
							.putExtra("id", child.getAUTHID()));
				}
			});
			holder.textViewUserName.setText(child.getAUTHNM());
			// An empty publish time shows blank.
			holder.textViewPulTime.setText(child.getPHTIME().equals("") ? "" : AllUtill.getFormatTime(child.getPHTIME()));
			if (!child.getCNT().equals("")) {
				holder.textViewSummary.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext, child.getCNT()));
			} else {
				holder.textViewSummary.setText("暂无发表内容...");
			}
			List<IMLT> imgsList = child.getIMLT();
			if (imgsList != null && imgsList.size() > 0) {
				holder.imgLaouttwo.setVisibility(View.VISIBLE);
				// 一张图一列，多张图三列
				holder.gridView.setNumColumns(imgsList.size() == 1 ? 1 : 3);
				holder.gridView.setAdapter(new TrendMainGridViewAdapter(mContext, imgsList, imageLoaderd));
			} else {
				holder.imgLaouttwo.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHoler {
			RoundedImageView imageViewUserIcon;
			TextView textViewUserName;
			TextView textViewPulTime;
			TextView textViewSummary;
			LinearLayout imgLaouttwo;
			GridView gridView;
			ListView zanListView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 详情页评论或点赞后返回RESULT_OK，重新加载
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Reloads from the newest post and drops any pages loaded beyond the first.
			getTrendsData(1, "0");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private MsgReciver msgReciver;

	private void register() {
		msgReciver = new MsgReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("delete");// 删除动态成功
		filter.addAction("refresh_zan_reply_num");// 点赞或评论后更新
		registerReceiver(msgReciver, filter);
	}

	class MsgReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("delete".equals(intent.getAction())) {
				String dtid = intent.getStringExtra("dtid");
				for (int i = 0; i < mDtAllList.size(); i++) {
					// Only the first post with a matching DTID is removed.
					if (mDtAllList.get(i).getDTID().equals(dtid)) {
						mDtAllList.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			} else if ("refresh_zan_reply_num".equals(intent.getAction())) {
				// Only redraws the rows; nothing is fetched again.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (headimageLoaderd != null) {
			headimageLoaderd.clearCache();
			headimageLoaderd = null;
		}
		if (imageLoaderd != null) {
			imageLoaderd.clearCache();
			imageLoaderd = null;
		}
		if (msgReciver != null) {
			// Pairs with register() in onCreate, so the receiver does not outlive the activity.
			unregisterReceiver(msgReciver);
			msgReciver = null;
		}
		super.onDestroy();
	}
}
