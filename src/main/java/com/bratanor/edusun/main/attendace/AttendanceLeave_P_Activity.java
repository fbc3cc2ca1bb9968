/*
 * Shows a parent the leave requests of the current class as a pull-to-refresh list, inside a tab
 * whose parent activity owns the leave button and the new-leave badge. On create it reads the
 * class's cached records from the local database and shows them, but asks the server for the first
 * page instead when the parent intent carried push ids or the cache is empty. Server replies
 * arrive on a pool thread, are posted to the main-thread handler, merged into the list the adapter
 * holds, and turned into a message code that ends the matching loading state. Broadcasts with
 * action "20008" show the badge; sendMsg hides it once a first page or refresh succeeds.
 */
package com.bratanor.edusun.main.attendace;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.publicmodule.PullDownView;
import com.bratanor.edusun.publicmodule.ScrollOverListView;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.LEAVERESP;

import java.util.ArrayList;
import java.util.List;

public class AttendanceLeave_P_Activity extends BaseActivity {

	private Context mContext;
	private ScrollOverListView listView;
	private StudentAttendanceLeave_P_Adapter mStuAttLeaAdapter;
	/**
	 * The adapter keeps this exact list object, so it is only changed in place (clear, add,
	 * addAll) and never reassigned.
	 */
	private List<LEAVERESP> mLeaveRespListAll;
	/**
	 * Scratch list holding the latest database read or server page; it is overwritten on each load
	 * and copied into mLeaveRespListAll.
	 */
	private List<LEAVERESP> mLeaveRespList;
	private PullDownView pullDownView;
    private String returnMsg;
    private String mClassId;

	/**
	 * Page size sent as the IPG parameter, for example "10" for each first-page, refresh or
	 * load-more request.
	 */
	private int mSize = 10;
	private boolean isLoadData = false;
	/**
	 * Set just before a request and reset in handleMessage; complete() checks isLoadMore before
	 * isRefresh, so if both are set the reply is handled as a load-more.
	 */
	private boolean isLoadMore = false;
	private boolean isRefresh = false;
    private ImageLoader imageload = null;
	private HttpFactory mHttpFactory;
	private AttenLeaveBroadcast broadcastReceiver;
    /**
     * Push ids of new leave records; a non-empty list forces a server fetch in loadData and is
     * cleared after the next successful first page or refresh.
     */
    private List<String> tsAttenLeaveId=new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.student_attendance_p_history_statistical);
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		mClassId = StaticData.getInstance().getClassid();
		mLeaveRespListAll = new ArrayList<>();
		mLeaveRespList=new ArrayList<>();
        imageload = new ImageLoader(this, 6);
        // initUI must run before loadData, which uses the adapter and pullDownView. The push ids
        // the main screen handed to the attendance screen make loadData fetch from the server.
        tsAttenLeaveId = getParent().getIntent().getStringArrayListExtra("pushMsg");
        initUI();
        loadData();
        registBroadcast();
	}

	private void initUI() {
        // The button lives in the parent activity's layout; request code 0 is the one
        // onActivityResult handles.
        getParent().findViewById(R.id.main_attendance_roll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                startActivityForResult(new Intent(AttendanceLeave_P_Activity.this, StudentLeaveRequestActivity.class), 0);
			}
		});



		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.enablePullDown(true);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();
		// A fully transparent selector, so pressed rows get no highlight.
		listView.setSelector(new ColorDrawable(0));
		mStuAttLeaAdapter = new StudentAttendanceLeave_P_Adapter(mContext, mLeaveRespListAll, imageload);
		listView.setAdapter(mStuAttLeaAdapter);
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// A refresh always restarts from MID "0", so its reply replaces the list and
				// rewrites the cache.
				isRefresh = true;
                getAttenLeaveList("0", String.valueOf(mSize),mClassId);
			}

			@Override
			public void onLoadMore() {
				// The ID of the last shown record is the cursor the server pages from.
				String mid = mLeaveRespListAll.get(mLeaveRespListAll.size() - 1).getID();
				isLoadMore = true;
                getAttenLeaveList(mid, String.valueOf(mSize),mClassId);
			}
		});

		pullDownView.setOnListViewIdleListener(new PullDownView.OnListViewIdleListener() {

			@Override
			public void onIdle(int mFirst, int mLast) {
				try {
					mStuAttLeaAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		});

	}

    private void loadData() {
        // Without a class id nothing is fetched; the loader is just told loading finished.
        if (null != mClassId && !"".equals(mClassId)) {
			try {
                // If the read throws, mLeaveRespList keeps its previous value, which on first
                // create is the empty list.
                mLeaveRespList = DbUtil.getDatabase(this, "").getMulLeaveTByCId(mClassId);
			} catch (Exception e) {
				e.printStackTrace();
			}
            // Pending push ids take priority over the cache, since the cache cannot hold the new
            // records.
            if (null != tsAttenLeaveId && !tsAttenLeaveId.isEmpty()) {// 推送返回是否有数据
				isLoadData = true;
                getAttenLeaveList("0", String.valueOf(mSize), mClassId);
			} else {
                if (null != mLeaveRespList && !mLeaveRespList.isEmpty()) {// 本地缓存list非空不需要网络请求
                    mLeaveRespListAll.clear();
                    mLeaveRespListAll.addAll(mLeaveRespList);
					mStuAttLeaAdapter.notifyDataSetChanged();
					pullDownView.notifyDidDataLoad(false);
				} else {// 本地缓存list为空首次进入
					isLoadData = true;
                    getAttenLeaveList("0", String.valueOf(mSize), mClassId);
				}
			}
		} else {
			pullDownView.notifyDidDataLoad(false);
		}
	}

    public void getAttenLeaveList(String mid, String pSize, String cid) {
        // The user id comes from the shared StaticData, so the request is per class and per user.
        LeaveRequestParam param = new LeaveRequestParam(mid, pSize, cid, StaticData.getInstance().getUserID());
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(final ResponseBean bean) {
				// The adapter holds the list, so the reply is handled on the main thread.
				handler.post(new Runnable() { public void run() { complete(bean); } });
			}
			private void complete(ResponseBean bean) {
                // An empty errorMsg means success; any other text is shown as a toast through
                // message code 5.
                returnMsg = bean.errorMsg;
                if (returnMsg.equals("")) {
                    mLeaveRespList = bean.resolveToList(LEAVERESP.class);
                    // Passed as arg1: 1 when the page had rows, 0 when it was empty, so the
                    // handler can toast "no data" or "no more".
                    int over = 1;
                    if (null != mLeaveRespList && !mLeaveRespList.isEmpty()) {// 请求回来的数据判断是否为空
						if (isLoadMore) {
                            for (int i = 0; i < mLeaveRespList.size(); i++) { // 添加加载更多数据
                                mLeaveRespListAll.add(mLeaveRespList.get(i));
							}
						} else {
                            // A first page or refresh replaces everything: the list is rebuilt and
                            // the class's cache is deleted then rewritten from it. Load-more pages
                            // are not cached.
                            mLeaveRespListAll.clear();
                            for (int i = 0; i < mLeaveRespList.size(); i++) {
                                mLeaveRespListAll.add(mLeaveRespList.get(i));
							}
                            DbUtil.getDatabase(AttendanceLeave_P_Activity.this, "").deleteLeave(mClassId);
                            DbUtil.getDatabase(AttendanceLeave_P_Activity.this, "").addMulTLeave(mLeaveRespListAll);
						}
					} else {
						over = 0;
					}
                    // Message codes: 2 for load-more, 1 for refresh, 0 for the initial load; the
                    // flags are still set here and reset in the handler.
                    if (isLoadMore) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.arg1 = over;
						handler.sendMessage(msg);

                    } else if (isRefresh) {
						handler.sendEmptyMessage(1);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.arg1 = over;
						handler.sendMessage(msg);
					}
                } else {
                    // Failure keeps the list as it is; code 5 only ends the loading state and
                    // shows returnMsg.
                    handler.sendEmptyMessage(5);
				}
			}
		};
        // The request runs on the factory's executor, which also calls the listener, hence the
        // post to the handler.
        mHttpFactory.getmLeaveAttendanceHelper().getAttenLeaveRequestParam(mHttpFactory.getPool(), param, listener);

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
                // A successful first page consumes the push ids: they are cleared and sendMsg
                // hides the badge and tells others the data changed.
                if (null != tsAttenLeaveId && !tsAttenLeaveId.isEmpty()) {
                    tsAttenLeaveId.clear();
					sendMsg();
				}
				isLoadData = false;
				mStuAttLeaAdapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(false);
				if (msg.arg1 == 0) {
					Toast.makeText(AttendanceLeave_P_Activity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
				}
				break;
			// Refresh ends the pull-down refresh state and always shows a refresh-done toast, even
			// when the page was empty.
			case 1:
                if (null != tsAttenLeaveId && !tsAttenLeaveId.isEmpty()) {
                    tsAttenLeaveId.clear();
					sendMsg();
				}
				mStuAttLeaAdapter.notifyDataSetChanged();
				pullDownView.notifyDidRefresh(false);
				isRefresh = false;
				Toast.makeText(AttendanceLeave_P_Activity.this, "刷新完成", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				mStuAttLeaAdapter.notifyDataSetChanged();
				pullDownView.notifyDidLoadMore(false);
				isLoadMore = false;
				if (msg.arg1 == 0) {
					Toast.makeText(AttendanceLeave_P_Activity.this, "没有更多", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AttendanceLeave_P_Activity.this, "加载更多完成", Toast.LENGTH_SHORT).show();
				}
				break;
            // Ends whichever of the three loading states is active, checked in the same order as
            // complete().
            case 5:
                if (isLoadMore){
                    mStuAttLeaAdapter.notifyDataSetChanged();
                    pullDownView.notifyDidLoadMore(false);
                    isLoadMore = false;
                }else if(isRefresh){
                    mStuAttLeaAdapter.notifyDataSetChanged();
					pullDownView.notifyDidRefresh(false);
					isRefresh = false;
				}else{
		    		isLoadData = false;
                    mStuAttLeaAdapter.notifyDataSetChanged();
			    	pullDownView.notifyDidDataLoad(false);
                }
                Toast.makeText(mContext,returnMsg, Toast.LENGTH_SHORT).show();
                break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
	    case 0:
	        if (resultCode == RESULT_OK) {
	            if (null != data) {
                    LEAVERESP leaveResp = (LEAVERESP) data.getSerializableExtra("leaveResp");
                    if (leaveResp != null) {
                        // The newly submitted record goes to the top, and the whole list is
                        // written back as the class's cache.
                        mLeaveRespListAll.add(0, leaveResp);
                        DbUtil.getDatabase(AttendanceLeave_P_Activity.this, "").deleteLeave(mClassId);
                        DbUtil.getDatabase(AttendanceLeave_P_Activity.this, "").addMulTLeave(mLeaveRespListAll);
				            mStuAttLeaAdapter.notifyDataSetChanged();
	                }
	            }
	        }
	        break;
        }
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void registBroadcast() {
		broadcastReceiver = new AttenLeaveBroadcast();
		IntentFilter intentFilter = new IntentFilter();
        // The action is the string "20008", the same code sendMsg puts in msgType.
        intentFilter.addAction(String.valueOf(20008));
		registerReceiver(broadcastReceiver, intentFilter);
	}

	public void sendMsg() {
        // The badge sits in the parent activity's layout, like the leave button.
        ImageView imageView = (ImageView) getParent().findViewById(R.id.main_attendance_leave_new);
        imageView.setVisibility(View.GONE);
        Intent intent = new Intent("dataChange").putExtra("msgType", String.valueOf(20008));
		sendBroadcast(intent);
	}

	/**
	 * Non-static inner adapter: it reads the activity's list without copying and uses the
	 * activity's resources for colours.
	 */
	public class StudentAttendanceLeave_P_Adapter extends BaseAdapter {
		/**
		 * The holder and row view are fields reused across getView calls, not per-call locals.
		 */
		private ViewHolder holder;
		private View vHold;
		private Context mContext;
		private LayoutInflater inflater = null;
		private List<LEAVERESP> mLeaveRespList;
		private ImageLoader imageLoader=null;

		public StudentAttendanceLeave_P_Adapter(Context context, List<LEAVERESP> list, ImageLoader imageLoader) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			mLeaveRespList = list;
			this.imageLoader=imageLoader;
		}

		@Override
		public int getCount() {
			return mLeaveRespList == null ? 0 : mLeaveRespList.size();
		}

		@Override
		public Object getItem(int position) {
			return mLeaveRespList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as id; records carry no numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LEAVERESP mLeaveResp = mLeaveRespList.get(position);
			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// rows reuse them.
			if (convertView == null) {
				vHold = inflater.inflate(R.layout.student_attendance_p_leave_item, null);
				holder = new ViewHolder();
				holder.leavetime = (TextView) vHold.findViewById(R.id.send_time);
				holder.head = (RoundedImageView) vHold.findViewById(R.id.tea_head);
				holder.tnaname = (TextView) vHold.findViewById(R.id.tea_name);
				holder.starttime = (TextView) vHold.findViewById(R.id.time_start_content);
				holder.endtime = (TextView) vHold.findViewById(R.id.time_end_content);
				holder.reason = (TextView) vHold.findViewById(R.id.leave_reason);
				holder.statustv = (TextView) vHold.findViewById(R.id.read_status_tv);
				holder.statusimg = (ImageView) vHold.findViewById(R.id.read_status_img);
				vHold.setTag(holder);
			} else {
				vHold = convertView;
				holder = (ViewHolder) vHold.getTag();
			}

			// The default head is set first so a recycled row never keeps the previous teacher's
			// photo when THURL is null or empty.
			imageLoader.setDefaultImage(holder.head, 3);

            if (mLeaveResp.getTHURL() != null && !mLeaveResp.getTHURL().equals("")) {
                imageLoader.DisplayImage(mLeaveResp.getTHURL(), null, holder.head);
			}
			holder.tnaname.setText(mLeaveResp.getTEANAME());
			holder.leavetime.setText(mLeaveResp.getLEAVETIME());
			holder.starttime.setText(mLeaveResp.getSTARTTIME());
			holder.endtime.setText(mLeaveResp.getENDTIME());
			holder.reason.setText(mLeaveResp.getCONTENT());

			// STATE "0" shows the unconfirmed label and icon; every other value, null included,
			// shows confirmed.
			if ("0".equals(mLeaveResp.getSTATE())) {
                holder.statustv.setText("未确认");
				holder.statustv.setTextColor(getResources().getColor(R.color.att_blue_color));
				holder.statusimg.setBackgroundResource(R.drawable.att_icon_unsure);
			} else {
                holder.statustv.setText("已确认");
				holder.statustv.setTextColor(getResources().getColor(R.color.att_gray_color));
				holder.statusimg.setBackgroundResource(R.drawable.att_read_normal);
			}
			return vHold;
		}
	}

	static class ViewHolder {
		RoundedImageView head;
		TextView tnaname;
		TextView leavetime;
		TextView starttime;
		TextView endtime;
		TextView reason;
		TextView statustv;
		ImageView statusimg;
	}

	@Override
	protected void onDestroy() {
		// Unregistered once and nulled so a repeated call does nothing.
		if (null != broadcastReceiver) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		// 清除缓存图片
		if (null != imageload) {
			imageload.clearCache();
			imageload = null;
		}
		super.onDestroy();
	}

	class AttenLeaveBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            if (String.valueOf(20008).equals(intent.getAction())) {// 返回是否有数据的动作
                // The broadcast only replaces the pending ids and shows the badge; it does not
                // fetch.
                tsAttenLeaveId = intent.getStringArrayListExtra("pushMsg");
                if (null != tsAttenLeaveId && !tsAttenLeaveId.isEmpty()) {
					ImageView imageView = (ImageView) getParent().findViewById(R.id.main_attendance_leave_new);
					imageView.setVisibility(View.VISIBLE);
				}
			}

		}

	}
}
