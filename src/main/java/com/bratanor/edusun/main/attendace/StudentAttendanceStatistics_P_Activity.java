/*
 * Shows a parent the student's attendance history as a pull-down list, filled from the local
 * database cache when it has rows and otherwise from the server. Network replies arrive through
 * listeners and are turned into handler messages, so list changes and pull-down state updates run
 * on the main thread. One list, mSagrtPespListAll, is shared with the adapter; it is what is shown
 * and what is written back to the cache. A broadcast with action 20007 supplies pushed record ids.
 * While those ids are pending, a pull-down refresh fetches up to mSize of those records instead of
 * the first page, then clears the ids and broadcasts dataChange.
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
import com.bratanor.util.DateUtil;
import com.bratanor.xml.bean.SAGRTPesp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *  家长端
 *         学生考勤 统计概览的 Activity
 */
public class StudentAttendanceStatistics_P_Activity extends BaseActivity {

	private Context mContext;
	private PullDownView pullDownView;
	private ScrollOverListView listView;
	private StudentAttendanceNoticeAdapter mSanAdapter;
	/**
	 * Latest batch read from the cache or the server, before it is merged into the shown list.
	 */
	private List<SAGRTPesp> mSagrtPespList;
	/**
	 * Rows the adapter displays. The adapter holds this same list object, so it is only cleared
	 * and refilled, never reassigned.
	 */
	private List<SAGRTPesp> mSagrtPespListAll;
	private HttpFactory mHttpFactory;
	/**
	 * Page size sent with every list request, and also the most pushed ids sent in one id-based
	 * fetch.
	 */
	private int mSize = 10;
	/**
	 * Flags for which pull-down operation is in flight. The reply handling and handler case 5 read
	 * them to decide which pull-down state to finish, checking load-more first, then refresh, then
	 * initial load.
	 */
	private boolean isLoadMore = false;
	private boolean isRefresh = false;
	private boolean isLoadData = false;
	/**
	 * Error text of the last server reply; handler case 5 shows it as a toast.
	 */
	private String returnMsg;

	/**天数加号id列表*/
	private List<String> tsAttenRollId = new ArrayList<String>();
	private BroadcastReceiver broadcastReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.student_attendance_p_history_statistical);
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		mSagrtPespList = new ArrayList<SAGRTPesp>();
		mSagrtPespListAll = new ArrayList<SAGRTPesp>();
		initUI();
		// loadData runs before registBroadcast, so tsAttenRollId is still the empty list from its
		// field initializer and the cache-or-first-page path is taken.
		loadData();
		registBroadcast();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mSanAdapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(false);
				isLoadData = false;
				if(msg.arg1 == 0){
					Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				mSanAdapter.notifyDataSetChanged();
				pullDownView.notifyDidRefresh(false);
				isRefresh = false;
				Toast.makeText(StudentAttendanceStatistics_P_Activity.this, "刷新完成", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				mSanAdapter.notifyDataSetChanged();
				pullDownView.notifyDidLoadMore(false);
				isLoadMore = false;
				if(msg.arg1 == 0){
					Toast.makeText(StudentAttendanceStatistics_P_Activity.this, "没有更多", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(StudentAttendanceStatistics_P_Activity.this, "加载更多完成", Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				// The error message does not say which request failed, so this ends whichever
				// pull-down state the flags mark as active.
				if(isLoadMore){
					mSanAdapter.notifyDataSetChanged();
					pullDownView.notifyDidLoadMore(false);
					isLoadMore = false;
				}else if (isRefresh) {
					mSanAdapter.notifyDataSetChanged();
					pullDownView.notifyDidRefresh(false);
					isRefresh = false;
				}else {
					mSanAdapter.notifyDataSetChanged();
					pullDownView.notifyDidDataLoad(false);
					isLoadData = false;
				}
				Toast.makeText(StudentAttendanceStatistics_P_Activity.this, returnMsg, Toast.LENGTH_SHORT).show();
				break;
			case 6:
					setTSdata(msg.getData().getString("json"));
				break;
			default:
				break;
			}
		}
	};

	private void initUI() {
		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.enablePullDown(true);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();
		listView.setSelector(new ColorDrawable(0));
		mSanAdapter = new StudentAttendanceNoticeAdapter(mContext, mSagrtPespListAll);
		listView.setAdapter(mSanAdapter);
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				// Pending pushed ids switch the refresh to fetching those records; with none, the
				// first page is fetched again.
				if(tsAttenRollId!=null &&!tsAttenRollId.isEmpty()){
					getTSTeacherPushData();
				}else{
					getTeacherPushData(0, mSize);
				}
			}
			
			@Override
			public void onLoadMore() {
				String mid = "";
				// The last shown record's ID, parsed as an integer, is passed in the page slot of
				// the request, so IDs must be decimal integers.
				mid = mSagrtPespListAll.get(mSagrtPespListAll.size()-1).getID();
					// Set before the request so that the reply appends rows instead of replacing
					// them.
					isLoadMore = true;
					getTeacherPushData(Integer.parseInt(mid), mSize);
			}
		});
		
		pullDownView.setOnListViewIdleListener(new PullDownView.OnListViewIdleListener(){
			@Override
			public void onIdle(int startIndex, int count) {
				try{
					// Redraws the rows once scrolling stops; any exception from the redraw is
					// swallowed.
					mSanAdapter.notifyDataSetChanged();
				}catch (Exception e) {

				}
			}
		});
	}

	private void loadData() {
		try {
			// If reading the cache fails, mSagrtPespList stays the empty list from onCreate and
			// the network path below is taken.
			mSagrtPespList = DbUtil.getDatabase(this, "").getAllAttenPRoll();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(tsAttenRollId!=null &&!tsAttenRollId.isEmpty()){
			isLoadData = true;
			getTeacherPushData(0, mSize);
		}else{
			// Cached rows are shown without any network request; only an empty cache triggers a
			// first-page fetch with isLoadData set.
			if(mSagrtPespList != null && !mSagrtPespList.isEmpty()){
				mSagrtPespListAll.clear();
				mSagrtPespListAll.addAll(mSagrtPespList);
				mSanAdapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(false);
			}else{
				isLoadData = true;
				getTeacherPushData(0, mSize);
			}
		}
	}
	static class ViewHolder {
		TextView teacherName;
		TextView time;
		TextView week;
		TextView date;
		ImageView status_img;
	}
	
	/**
	 * Binds each SAGRTPesp to a list row. It keeps the list object it was given, here the
	 * activity's shown list, so changes appear after notifyDataSetChanged.
	 */
	public class StudentAttendanceNoticeAdapter extends BaseAdapter {

		private List<SAGRTPesp> mSagrtPespList;
		private Context mContext;
		private LayoutInflater inflater;
		/**
		 * A single field reused across getView calls; it only refers to the row currently being
		 * bound.
		 */
		ViewHolder holder;

		public StudentAttendanceNoticeAdapter(Context context, List<SAGRTPesp> list) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			mSagrtPespList = list;
		}

		@Override
		public int getCount() {
			return mSagrtPespList == null ? 0 : mSagrtPespList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSagrtPespList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SAGRTPesp mSagrtPesp = mSagrtPespList.get(position);
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.student_attendance_p_history_statistical_item, null);
				holder = new ViewHolder();
				
				holder.teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
				holder.time = (TextView) convertView.findViewById(R.id.time_tv);
				holder.week = (TextView) convertView.findViewById(R.id.week_tv);
				holder.date = (TextView) convertView.findViewById(R.id.date_tv);
				holder.status_img = (ImageView) convertView.findViewById(R.id.status_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Calendar d = Calendar.getInstance(Locale.CHINA);
			Date date = DateUtil.formatDate(mSagrtPesp.getTIM());
			d.setTime(date);
			// Hour and minute are not zero padded, so a time of 08:05 shows as 8:5.
			holder.time.setText(d.get(Calendar.HOUR_OF_DAY) + ":" + d.get(Calendar.MINUTE));
			holder.week.setText(DateUtil.DateToWeek(date) + "");
			// Calendar months start at 0, hence the +1; for example March is returned as 2 and
			// shown as 3.
			holder.date.setText(d.get(Calendar.YEAR) + "-" + (d.get(Calendar.MONTH) + 1) + "-" + d.get(Calendar.DAY_OF_MONTH));
			holder.teacherName.setText(mSagrtPesp.getTNA());
			// The first row gets att_non_arrival and every later row gets att_non_arrival_history.
			if(position == 0){
				holder.status_img.setImageResource(R.drawable.att_non_arrival);
			}else{
				holder.status_img.setImageResource(R.drawable.att_non_arrival_history);
			}
			return convertView;
		}
	}
	// 获取天数加号的推送数据
	private void getTSTeacherPushData() {
		String strId = "";
		// When there are more ids than fit in one request, the ids are sorted highest first so the
		// largest mSize are sent, and the cached rows are cleared. For example, with 12 ids the
		// list is sorted descending and the first 10 are joined.
		if(tsAttenRollId.size()>mSize){
			ComparatorTsId comparator = new ComparatorTsId();
			Collections.sort(tsAttenRollId, comparator);
			DbUtil.getDatabase(this, StaticData.getInstance().getUserID()).deleteAttenPRoll();
		}
		// Joins at most mSize ids with commas; for example, ids 3, 12 and 7 become "3,12,7".
		for (int i = 0; i < tsAttenRollId.size(); i++) {
			if(i<mSize){
				if (i == 0)
					strId += tsAttenRollId.get(i);
				else
					strId += "," + tsAttenRollId.get(i);
			}
		}
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("IDS", strId);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {

			}
			@Override
			public void onComplete(ResponseBean bean) {
				returnMsg = bean.errorMsg;
				// An empty errorMsg means success. The raw json is then handed to the main thread
				// as case 6; any other reply becomes case 5.
				if (returnMsg.equals("")) {
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("json",bean.json);
					msg.setData(b);
					msg.what = 6;
					msg.sendToTarget();
				} else {
					handler.sendEmptyMessage(5);
				}
			}
		};
		mHttpFactory.getStudentAttendanceHelper().asyncGetTSAttenRoll(mHttpFactory.getPool(), mMap,
				listener);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The null check and reset keep the receiver from being unregistered twice.
		if (broadcastReceiver!=null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
	public void getTeacherPushData(int page, int size) {
		// The third argument is fixed at 0. The page is 0 for the first page, or the last record's
		// ID on load-more.
		StudentGetListRequestParam param = new StudentGetListRequestParam(page, size, 0);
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
				returnMsg = bean.errorMsg;
				if (returnMsg.equals("")) {
					mSagrtPespList = bean.resolveToList(SAGRTPesp.class);
					int over = 1;
					// over becomes 0 for a null or empty parsed list. Handler cases 0 and 2 then
					// show the no-data or no-more toast, and the shown list is left unchanged.
					if (mSagrtPespList == null || mSagrtPespList.isEmpty()) {
						over = 0;
					} else {
						// Load-more only appends, and the cache is not rewritten here.
						if (isLoadMore) {
							for (int i = 0; i < mSagrtPespList.size(); i++) {
								mSagrtPespListAll.add(mSagrtPespList.get(i));
							}
						}else{
							// Initial load and refresh replace the shown list and rewrite the
							// cache with it, so the next start shows these rows without a request.
							mSagrtPespListAll.clear();
							for (int i = 0; i < mSagrtPespList.size(); i++) {
								mSagrtPespListAll.add(mSagrtPespList.get(i));
							}
							DbUtil.getDatabase(StudentAttendanceStatistics_P_Activity.this, "").deleteAttenPRoll();
							DbUtil.getDatabase(StudentAttendanceStatistics_P_Activity.this, "").addMulAttenPRoll(mSagrtPespListAll);
						}
					}
					if (isLoadMore) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.arg1 = over;
						handler.sendMessage(msg);
					} else if (isRefresh) {
						// Refresh sends no over flag, so a refresh that returns no rows still
						// reports completion and keeps the old rows.
						handler.sendEmptyMessage(1);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.arg1 = over;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(5);
				}
			}
		};

		mHttpFactory.getStudentAttendanceHelper().asyncParentsGetStudentAttendanceRequestParam(mHttpFactory.getPool(), param,
				listener);
	}
	private void setTSdata(String json){ 
		List<SAGRTPesp> newSGlist = ResponseBean.resolveToList(json, SAGRTPesp.class);
		// An empty id-based reply only ends the refresh. tsAttenRollId is kept, so the next
		// refresh asks for the same ids again.
		if(newSGlist==null||newSGlist.isEmpty()){
			mSanAdapter.notifyDataSetChanged();
			pullDownView.notifyDidRefresh(false);
			isRefresh = false;
			return;
		}
		mSagrtPespListAll.clear();
		for (int i = 0; i < newSGlist.size(); i++) {
			mSagrtPespListAll.add(newSGlist.get(i));
		}
		
		DbUtil.getDatabase(this, StaticData.getInstance().getUserID()).deleteAttenPRoll();
		DbUtil.getDatabase(this, StaticData.getInstance().getUserID()).addMulAttenPRoll(mSagrtPespListAll);
		// Clearing the ids sends later refreshes back to page fetching. sendMsg then announces a
		// dataChange of type 20007.
		tsAttenRollId.clear();
		sendMsg();
		if (isRefresh) {
			mSanAdapter.notifyDataSetChanged();
			pullDownView.notifyDidRefresh(false);
			isRefresh = false;
			((ImageView)(getParent().findViewById(R.id.main_attendance_statistics_new))).setVisibility(View.GONE);
			Toast.makeText(StudentAttendanceStatistics_P_Activity.this, "刷新完成", Toast.LENGTH_SHORT).show();
		}else{
			mSanAdapter.notifyDataSetChanged();
			pullDownView.notifyDidDataLoad(false);
			isLoadData = false;
		}
	}

	private void registBroadcast() {
		broadcastReceiver = new AttendanceBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		// The action is the string "20007"; sendMsg sends the same code back as msgType.
		intentFilter.addAction(String.valueOf(20007));
		registerReceiver(broadcastReceiver, intentFilter);
	}
	class AttendanceBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (String.valueOf(20007).equals(
					intent.getAction())) {
				// Replaces the pending ids with the pushMsg extra rather than merging them, and
				// the extra may be null. onRefresh and loadData treat null the same as empty.
				tsAttenRollId = intent.getStringArrayListExtra("pushMsg");
				if (tsAttenRollId != null && !tsAttenRollId.isEmpty()) {
					((ImageView) (getParent().findViewById(R.id.main_attendance_statistics_new))).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void sendMsg() {
		Intent intent = new Intent("dataChange");
		intent.putExtra("msgType", String.valueOf(20007));
		sendBroadcast(intent);
	}
	class ComparatorTsId implements Comparator<String> {
		@Override
		public int compare(String lhs, String rhs) {
			Integer classId1 = Integer.parseInt(lhs);
			Integer classId2 = Integer.parseInt(rhs);
			return classId2.compareTo(classId1);
		}
	}
}
