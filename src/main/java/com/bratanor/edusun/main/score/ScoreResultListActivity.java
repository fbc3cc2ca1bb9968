/*
 * Lists the user's exam results with pull-down refresh and pull-up paging, and opens the detail
 * page for a tapped row. onCreate clears any pending unread record. loadData then shows the cached
 * list from the local database, or asks the server for the first page when the cache is empty or a
 * new push arrived. getScoreList sends the request. Its listener updates scoreList, which the
 * adapter shares, rewrites the cache on non-paging replies, and posts a code (0 first load, 1
 * refresh, 2 page) that tells the handler how to finish the UI.
 */
package com.bratanor.edusun.main.score;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.model.Unread;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.CustomToast;
import com.bratanor.util.DateUtil;
import com.bratanor.util.ListUtils;
import com.bratanor.util.WindowInfo;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreResultListActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = ScoreResultListActivity.class.getSimpleName();
	private ImageButton btn_back;
	private TextView emptyView;
	private ScoreResultAdapter adapter;

	private HttpFactory mHttpFactory;
	private PullToRefreshListView pullDownView;
	private ListView listView;
	/**
	 * The same instance is given to the adapter, so it is cleared and appended in place rather
	 * than reassigned.
	 */
	private List<ScoreResult> scoreList = null;
	/**
	 * When non-empty, toast() shows this text instead of the usual success or no-data toast.
	 */
	private String returnMsg = "";
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private LoadingDialog mLoadingDialog = null;
	private boolean isNewPush = false;
	
	/**
	 * Finishes the UI after a reply. Code 0 dismisses the dialog and toasts no_data when arg1 is
	 * 0. Code 1 ends the pull-down animation and clears isRefresh. Code 2 ends the pull-up
	 * animation, clears isLoadMore and redraws only when obj says rows were added.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if(null!=mLoadingDialog&&mLoadingDialog.isShowing())mLoadingDialog.dismiss();
				adapter.notifyNewDataChange(scoreList);
				if(toast()&&msg.arg1==0)CustomToast.showToast(ScoreResultListActivity.this, R.string.no_data, 0);
				setNoDataView();
				break;
			case 1:
				adapter.notifyNewDataChange(scoreList);
				pullDownView.onPullDownRefreshComplete();
				isRefresh = false;
				if(toast())CustomToast.showToast(ScoreResultListActivity.this, "刷新完成", 0);
				setNoDataView();
				break;
			case 2:
				isLoadMore = false;
				boolean isHasMoreData = (Boolean)msg.obj;
				if(isHasMoreData){
					adapter.notifyNewDataChange(scoreList);
				}else{
					Toast.makeText(getApplicationContext(), "已经到底啦", Toast.LENGTH_SHORT).show();
				}
				pullDownView.onPullUpRefreshComplete();
				setNoDataView();
				break;

			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_result_list);
		// A pending unread record means new results were pushed, so loadData bypasses the cache
		// once and the record is deleted.
		Unread[] params = { new Unread(20006) };
		List<Unread> unreadList = DbUtil.getInstance().getUnreadList(params);
		if (!ListUtils.isEmpty(unreadList)) {//有未读
			isNewPush = true;
			DbUtil.getInstance().deleteUnread(params);
		}
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;	
		scoreList = new ArrayList<ScoreResult>();
		initUI();
		loadData();
	}
	private void initUI() {
		emptyView = (TextView) findViewById(R.id.emptyView);
		btn_back = (ImageButton) findViewById(R.id.back);
		btn_back.setOnClickListener(this);
		
		pullDownView = (PullToRefreshListView) findViewById(R.id.pullToRefresh_score_result);
		pullDownView.setPullRefreshEnabled(true);
		pullDownView.setScrollLoadEnabled(true);
		listView = pullDownView.getRefreshableView();
		listView.setDivider(null);
		listView.setDividerHeight(WindowInfo.dip2px(this.getApplicationContext(), 0.5f));
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		
		adapter = new ScoreResultAdapter(this, scoreList);
		listView.setAdapter(adapter);
		pullDownView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Unread[] params = { new Unread(20006) };
				List<Unread> unreadList = DbUtil.getInstance().getUnreadList(
						params);
				if (!ListUtils.isEmpty(unreadList)) {// 有未读
					isNewPush = true;
					DbUtil.getInstance().deleteUnread(params);
				}
				String label = DateUtil
						.getSystemDate("MM-dd HH:mm");
				pullDownView.setLastUpdatedLabel(label);
				isRefresh = true;
				// Passes an empty cursor. Because isRefresh is set and isLoadMore is not, the
				// reply replaces scoreList and the cache and is reported with code 1.
				getScoreList("");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With nothing loaded there is no last ID to page from, so the pull-up animation
				// is ended without a request.
				if (scoreList.size() < 1) {
					pullDownView.onPullUpRefreshComplete();
				}else{
					// The last row's ID is the cursor for the next page of five.
					String mid = scoreList.get(scoreList.size()-1).getID();
					isLoadMore = true;
					getScoreList(mid);
				}

			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ScoreResultListActivity.this, ScoreResultDetailActivity.class);
				intent.putExtra("examID", scoreList.get(position).getID());
				intent.putExtra("classID", scoreList.get(position).getCLASSID());
				intent.putExtra("schoolID", scoreList.get(position).getSCHOOLID());
				startActivity(intent);				
			}
		});
		
	}
	private void loadData() {
		List<ScoreResult> scores = null;
		// isNewPush forces one network fetch and is then reset, so a later loadData would use the
		// cache again.
		if(!isNewPush){
			try {
				scores = DbUtil.getDatabase(this, "").getScoreList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			isNewPush = false;
		}
		if (scores == null || scores.isEmpty()) {
			// "0" is sent as DATAID only if scoreList already has rows; on first start it is
			// empty, so the request carries only PSIZE.
			getScoreList("0");
		} else {
			emptyView.setVisibility(View.GONE);
			scoreList.clear();
			scoreList.addAll(scores);
			adapter.notifyNewDataChange(scoreList);
		}		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			CustomToast.ToastClose();
			finish();
			break;

		default:
			break;
		}		
	}
	private void getScoreList(final String mID){
		Map<String,String> param = new HashMap<String,String>();
		// DATAID is left out whenever nothing is loaded yet, whatever mID holds.
		if (!(scoreList == null || scoreList.isEmpty())) {
			param.put("DATAID", mID);
		}
		param.put("PSIZE", "5");
		
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(final ResponseBean bean) {
				// The list is shared with the adapter, so the reply is handled on the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						onResult(bean);
					}
				});
			}

			private void onResult(ResponseBean bean) {
				boolean over = true;
				List<ScoreResult> newsList = null;
				// The reply counts as success only when ret contains the quoted success marker
				// after its first character; otherwise newsList stays null and over stays true.
				if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
					newsList = JsonUtil.getScoreResult(bean.success);
					// An empty page sets over false, which the first-load path turns into arg1 0
					// and the no-data toast.
					if (null == newsList || newsList.isEmpty()) {
						over = false;
					} else {
						if (isLoadMore) {
							scoreList.addAll(newsList);
						} else {
							scoreList.clear();
							scoreList.addAll(newsList);
							// Only replacing replies rewrite the cache: the old rows are deleted
							// and each row of the new list is inserted, so appended pages stay out
							// of the cache.
							try {
								DbUtil.getDatabase(ScoreResultListActivity.this, "").deleteScoreList();
							} catch (Exception e) {
							}
							for(int i = 0; i<scoreList.size(); i++){
								DbUtil.getDatabase(ScoreResultListActivity.this, "").addScoreList(scoreList.get(i));
							}
						}
					}
				}				
				if (isLoadMore) {	
					Message msg = handler.obtainMessage();
					msg.what = 2;
					// Example: a page of three rows gives arg1 1 and obj true. An empty page gives
					// arg1 0 and obj false, and the handler then shows the end-of-list toast.
					msg.arg1 = over ? 1 : 0;
					boolean isHaveMoreData = false;
					if(newsList!=null&&!newsList.isEmpty()) isHaveMoreData = true;
					msg.obj = isHaveMoreData;
					handler.sendMessage(msg);
				} else if (isRefresh) {
					handler.sendEmptyMessage(1);
				} else {
					Message msg = handler.obtainMessage();msg.what = 0;msg.arg1 = over ? 1 : 0;handler.sendMessage(msg);
				}
				
			}
		};
		mHttpFactory.getTrendsDataHelper().asyncScoreResultData(mHttpFactory.getPool(), param, listener);	
		
	}
	
	private void setNoDataView() {
		if (scoreList == null || scoreList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
	
	private boolean toast() {
		if (!returnMsg.equals("")) {
			CustomToast.showToast(ScoreResultListActivity.this, returnMsg,0);
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	protected void onDestroy() {
		if(null!=mLoadingDialog&&mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		super.onDestroy();
	}

}
