/*
 * Shows a pull-to-refresh, paged list of TD entries for the user id and type passed in the
 * launching intent. Each load goes through DocumentDataHelper on a background thread. Its listener
 * turns the result into Handler messages, and the Handler changes mDtAllList on the main thread:
 * code 1 is the first load, 2 is load-more, 3 is refresh and 4 is an empty or failed result. The
 * adapter reads the same list object, so it redraws after every change. Broadcasts and a
 * successful return from the detail screen also edit or reload that list.
 */
package com.bratanor.edusun.main.document;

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
import com.bratanor.edusun.friendlist.CommTrendsInfoActivity;
import com.bratanor.edusun.friendlist.TrendMainGridViewAdapter;
import com.bratanor.edusun.friendlist.TrendsZanAdapter;
import com.bratanor.edusun.publicmodule.PullDownView;
import com.bratanor.edusun.publicmodule.ScrollOverListView;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.AllUtill;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.ImageLoader;
import com.bratanor.xml.bean.IMLT;
import com.bratanor.xml.bean.TD;

import java.util.ArrayList;
import java.util.List;

/**
 * 家园生活剪影
 */
public class JianyingActivity extends BaseActivity {

	private PullDownView pullDownView;
	private ScrollOverListView listView;

	private String userid = "";

	/**
	 * The adapter holds this same instance, so the list is changed in place and never reassigned.
	 */
	private List<TD> mDtAllList;

	/**
	 * Both grid and like adapters are rebuilt on every getView, so these fields only hold the most
	 * recently bound row's adapters.
	 */
	private TrendsZanAdapter mTzAdapter;
	private TrendMainGridViewAdapter mTgvAdapter;

	/**
	 * Both loaders are released in onDestroy. This one feeds the like lists and the other one
	 * feeds the image grids.
	 */
	private ImageLoader headimageLoaderd = null;
	private ImageLoader imageLoaderd = null;

	private ProgressBar pb;

	private DocumentDataHelper helper=null;
	/**
	 * Sent unchanged as TYPE with every request.
	 */
	private String TYPE="";//传类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trends_at_me);
		mDtAllList = new ArrayList<TD>();
		headimageLoaderd = new ImageLoader(JianyingActivity.this, 6);
		imageLoaderd = new ImageLoader(JianyingActivity.this, 2);
		pb = (ProgressBar) findViewById(R.id.trends_atme_pgbar);
		pb.setVisibility(View.GONE);
		
		helper=new DocumentDataHelper();
		Intent intent = getIntent();
        userid = intent.getStringExtra("id");
        TYPE=intent.getStringExtra("type");
		initView();

		// The first load and the receiver registration both happen only when the id differs from
		// the empty string. Load type 1 with cursor "0" requests the first page.
		if (!"".equals(userid)) {
			getTrendsData(1, userid, "0");
			register();
		}
	}

	private MsgReciver msgReciver;

	/**
	 * 注册接受广播器
	 */
	private void register() {
		// The receiver object is reused if one already exists, and a new filter is registered each
		// time.
		if (msgReciver == null) {
			msgReciver = new MsgReciver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("delete");// 删除动态成功
		filter.addAction("refresh_zan_reply_num");// 点赞或取消点赞评论成功后更新
		registerReceiver(msgReciver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private JianyingAdapter adapter;

	/**
	 * 初始化界面各组件
	 */
	private void initView() {
		pullDownView = (PullDownView) findViewById(R.id.trends_atme_listView);
		pullDownView.enablePullDown(true);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();
		listView.setSelector(new ColorDrawable(0));
		listView.setCacheColorHint(0);
		listView.setPadding(0, 0, 0, 0);
		adapter = new JianyingAdapter(JianyingActivity.this, mDtAllList);
		listView.setAdapter(adapter);
		pullDownView.notifyDidDataLoad(false);

		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			// 刷新
			@Override
			public void onRefresh() {
				getTrendsData(3, userid, "0");
			}

			// 加载更多
			@Override
			public void onLoadMore() {
				// The DTID of the last loaded entry becomes the cursor for the next page. For
				// example, with 10 entries, the id at index 9 is sent as MID.
				if (mDtAllList != null && mDtAllList.size() > 0) {
					int mListSize = mDtAllList.size();
					String MixId = mDtAllList.get(
							(mListSize - 1 > 0 ? mListSize - 1 : 0)).getDTID();
					getTrendsData(2, userid, MixId);
				} else {
					// With nothing loaded there is no cursor, so the load-more state is ended at
					// once.
					pullDownView.notifyDidLoadMore(false);
				}
			}
		});

		pullDownView.setOnListViewIdleListener(new PullDownView.OnListViewIdleListener() {

			@Override
			public void onIdle(final int startIndex, final int count) {

				try {
					// Redraws once scrolling stops. Any exception thrown here is ignored.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		});

		((TextView) findViewById(R.id.trends_atme_tv_title))
		        .setText("生活剪影");
		findViewById(R.id.trends_atme_btn_return).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// getItemId returns the adapter position, so the id indexes mDtAllList directly.
				TD dt = mDtAllList.get((int) arg3);
				// The entry is handed over through a static field. Request code 1 is matched in
				// onActivityResult.
				CommTrendsInfoActivity.dtItem = dt;

				Intent intent = new Intent(JianyingActivity.this,
						CommTrendsInfoActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Runs on the main thread. message.what carries the result codes that getTrendsData produces.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Only load type 1 sends this, so the progress bar appears for the first load but not
			// for refresh or load-more.
			case 0:
				pb.setVisibility(View.VISIBLE);
				break;
			case 1:
				pb.setVisibility(View.GONE);
				// Appends, so a reload after clearing the list in onActivityResult starts from
				// empty.
				mDtAllList.addAll((List<TD>) msg.obj);
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(false);
				break;
			case 2:
				mDtAllList.addAll((List<TD>) msg.obj);
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidLoadMore(false);
				break;
			case 3:
				// Refresh replaces the whole list with the first page.
				mDtAllList.clear();
				mDtAllList.addAll((List<TD>) msg.obj);
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidRefresh(false);
				break;
			case 4:
				// The failing request could be any of the three kinds, so every loading state is
				// ended.
				pb.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(false);
				pullDownView.notifyDidLoadMore(false);
				pullDownView.notifyDidRefresh(false);
				
				String returnMsg = (String) msg.obj;
				// A non-empty obj is a server error message. An empty one means the list did not
				// parse, and arg1 holds the request type: 1 shows no data, 2 shows no more data,
				// and 3 shows nothing.
				if (!"".equals(returnMsg)) {
					Toast.makeText(JianyingActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
				} else {// 提示暂无数据或暂无更多数据
					int type = msg.arg1;
					if (type == 1) {
						Toast.makeText(JianyingActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					} else if (type == 2) {
						Toast.makeText(JianyingActivity.this, "暂无更多数据！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}

		}
	};
    
	/**
	 * type is 1 for the first load, 2 for load-more and 3 for refresh. mixId is "0" for a first
	 * page, or otherwise the last entry's DTID.
	 */
	private void getTrendsData(final int type,final String userid,final String mixId){
		RequestListener<ResponseBean> listener=new RequestListener<ResponseBean>() {
			
			@Override
			public void onStart() {
				// This runs on the pool thread, so the progress bar is shown through the handler.
				if (type == 1) {
					handler.sendEmptyMessage(0);
				}
			}
			
			@Override
			public void onComplete(ResponseBean bean) {
				String errorMsg = bean.errorMsg;
				if (errorMsg.equals("")) {
					List<TD> list = bean.resolveToList(TD.class);
					// A null list is reported as code 4 with an empty message and the load type in
					// arg1.
					if (list == null) {
						Message msg = handler.obtainMessage();
						msg.what = 4;
						msg.arg1 = type;
						msg.obj = errorMsg;
						handler.sendMessage(msg);
					} else {
						if (type == 1) {
							handler.sendMessage(handler.obtainMessage(1, list));
						} else if (type == 2) {
							handler.sendMessage(handler.obtainMessage(2, list));
						} else if (type == 3) {
							handler.sendMessage(handler.obtainMessage(3, list));
						}
					}
				} else {
					handler.sendMessage(handler.obtainMessage(4, errorMsg));
				}
			}
		};
		helper.asyncGetJanyingData(userid, mixId, TYPE, listener);
	}
	
	class JianyingAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * The initializer is replaced by the constructor argument, so the adapter shows the
		 * activity's list.
		 */
		private List<TD> dtListView = new ArrayList<TD>();

		public JianyingAdapter(Context context, List<TD> dtListView) {
			this.mContext = context;
			this.dtListView = dtListView;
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
				holder = new ViewHoler();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.main_document_list_row, null);
				holder.tv_time=(TextView) convertView.findViewById(R.id.main_document_row_tx_time);
				holder.tv_month=(TextView) convertView.findViewById(R.id.main_document_row_tx_month);
				holder.tv_content=(TextView) convertView.findViewById(R.id.main_document_row_tv_content);
				holder.ll_image=(LinearLayout) convertView.findViewById(R.id.main_document_row_ll_image);
                holder.tv_image_num=(TextView) convertView.findViewById(R.id.main_document_row_tv_num);
				holder.gridView=(GridView) convertView.findViewById(R.id.main_document_row_gv_image);
				
				// Turning off the grid's own click, press and enabled states keeps it from
				// reacting to touches inside the row.
				holder.gridView.setClickable(false);
				holder.gridView.setPressed(false);
				holder.gridView.setEnabled(false);
				
				holder.zanListView = (ListView) convertView.findViewById(R.id.main_document_row_zan_listview);
				holder.zanListView.setSelector(new ColorDrawable(0));
				convertView.setTag(holder);
			} else {
				holder = (ViewHoler) convertView.getTag();
			}
			
			TD child = dtListView.get(position);
			// The row is bound only when the entry exists and has content or an image list.
			// Otherwise the view is returned as inflated or recycled.
			if (child != null&&(!child.getCNT().equals("")||child.getIMLT()!=null)) {
				List<IMLT> imgsList=child.getIMLT();
				
				mTzAdapter = new TrendsZanAdapter(mContext, child, headimageLoaderd);
				holder.zanListView.setAdapter(mTzAdapter);
				if(!child.getPHTIME().equals("")){
					String time=AllUtill.getFormatTime(child.getPHTIME());
					// Labels for today, yesterday and the day before show only the part before the
					// first space. Other dates are split into time and month parts.
					if(!time.contains("今天")&&!time.contains("昨天")&&!time.contains("前天")){
						String[] date=AllUtill.getFormatTimeArray(time);
						holder.tv_time.setText(date[2]);//时间
						holder.tv_month.setText(date[1]);//月份
					}else{
						holder.tv_time.setText(time.split(" ")[0]);//时间
						holder.tv_month.setText("");//日期
					}
				}
				
				if(!child.getCNT().equals("")){
					holder.tv_content.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext, child.getCNT()));
				}else{
					holder.tv_content.setText("暂无发表内容...");
				}
				
				
				// A recycled row may have had its image area hidden.
				if(imgsList!=null&&imgsList.size()>0){
				// a recycled row may have had its image area hidden
				holder.ll_image.setVisibility(View.VISIBLE);
				// One image gets a single column, and more images get three. For example, 4 images
				// fill two rows.
				if(imgsList.size()==1){
					holder.gridView.setNumColumns(1);
				}else{
				    holder.gridView.setNumColumns(3);
				}
				mTgvAdapter = new TrendMainGridViewAdapter(mContext, imgsList,imageLoaderd);
				holder.gridView.setAdapter(mTgvAdapter);
				}else{
					holder.ll_image.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		class ViewHoler {
			TextView tv_time;
			TextView tv_month;
			TextView tv_content;
			LinearLayout ll_image;
			TextView tv_image_num;
			GridView gridView;  
			ListView zanListView;
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the caches and nulling the loaders releases the images they hold.
		if (headimageLoaderd != null) {
			headimageLoaderd.clearCache();
			headimageLoaderd = null;
		}
		if (imageLoaderd != null) {
			imageLoaderd.clearCache();
			imageLoaderd = null;
		}
		// The receiver is registered only when the id was not empty, so the null check avoids
		// unregistering one that never existed.
		if (msgReciver != null) {
			unregisterReceiver(msgReciver);
		}
		msgReciver = null;
		super.onDestroy();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			// finish is called and then the key is still passed on to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// The list reloads only when the detail screen returns extras. It is cleared first
				// so that the type-1 load, which appends, rebuilds it from scratch.
				if (data != null && data.getExtras() != null) {
					mDtAllList.clear();
					adapter.notifyDataSetChanged();
					getTrendsData(1, userid, "0");
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class MsgReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("delete".equals(intent.getAction())) {// 删除动态

				String dtid = intent.getStringExtra("dtid");
				// Removes only the first entry whose DTID matches, and then stops.
				for (int i = 0; i < mDtAllList.size(); i++) {
					if (dtid.equals(mDtAllList.get(i).getDTID())) {
						mDtAllList.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}

			}else if("refresh_zan_reply_num".equals(intent.getAction())){// 点赞或取消点赞评论成功后更新
				
				// No data is reloaded. The rows are redrawn so their like lists rebind from the
				// current entries.
				adapter.notifyDataSetChanged();
				
			}

		}

	}

}
