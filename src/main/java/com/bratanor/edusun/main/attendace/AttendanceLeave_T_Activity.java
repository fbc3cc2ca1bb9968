/*
 * Shows a teacher the leave requests of one class at a time, with a sliding drawer for switching
 * classes, pull-to-refresh and load-more paging. Rows come from a local database cache or a server
 * request, and each class's list is also kept in memory by class ID. Server replies are posted to
 * the main thread and turned into handler messages that update the list and stop the pull view's
 * spinners. A list of pushed class IDs from the parent activity and from broadcasts decides which
 * classes must be fetched fresh, drives per-class badge counts in the drawer, and drives a "new"
 * marker on the parent's view.
 */
package com.bratanor.edusun.main.attendace;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.SlidingDrawerSelectClass;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceLeave_T_Activity extends BaseActivity{
	/**
	 * mLeaveRespListAll is the list the adapter displays, so it is changed in place and never
	 * reassigned; mLeaveRespList holds the latest database or server result.
	 */
	private List<LEAVERESP> mLeaveRespListAll, mLeaveRespList;
	private ListView list;
	private StudentAttendanceLeave_T_Adapter mStuAttLeaAdapter;
	private HttpFactory mHttpFactory;
	private Context mContext;
	private PullDownView pullDownView;
	private ScrollOverListView listView;
	private BroadcastReceiver broadcastReceiver;
	private ImageView tv;
	/**
	 * Per-class cache of fetched rows, keyed by class ID, so switching back to a class can skip a
	 * reload.
	 */
	private Map<String, List<LEAVERESP>> mapAll;
	private String returnMsg="";
	/**
	 * Paging cursor sent as mid: 0 asks for the newest page, while load-more sends the ID of the
	 * last shown row instead.
	 */
	private int mMID=0;//默认最新
	private String mClassId;//班级ID
	private int mSize=10;//每页总数
	private boolean isLoadData = false;//是否正在加载数据
	private boolean isLoadMore = false;//上拉是否获取更多数据
	private boolean isRefresh = false;//刷新
	private SlidingDrawerSelectClass classAdapter;
	private ImageButton imbg;
	private SlidingDrawer mDrawer;
	private String[] classIds,classNames;
	private ImageLoader imageload = null;
	/**
	 * Class IDs named in leave pushes; one ID may appear several times, once per push.
	 */
	private List<String> tsAttenLeaveId = new ArrayList<String>();
	/**
	 * Push count per class ID, built by setListNum and shared with the drawer adapter for its
	 * badges.
	 */
	private Map<String,Integer> numMap = null;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://加载数据完成
				// The current class has now been fetched, so its pending pushes are cleared.
				isCurrentClassidTS();
				isLoadData = false;
				mStuAttLeaAdapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(false);
				if(msg.arg1==0){
					Toast.makeText(AttendanceLeave_T_Activity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:// 错误
				// Load-more is checked before refresh, so only the loader that actually started is
				// stopped.
				if(isLoadMore){
					mStuAttLeaAdapter.notifyDataSetChanged();
					pullDownView.notifyDidLoadMore(false);
					isLoadMore = false;	
				}else if(isRefresh){
					mStuAttLeaAdapter.notifyDataSetChanged();
					pullDownView.notifyDidRefresh(false);
					isRefresh = false;
				}else{
					mStuAttLeaAdapter.notifyDataSetChanged();
					pullDownView.notifyDidDataLoad(false);
					isLoadData = false;
				}
				Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1: // 刷新完成
				isCurrentClassidTS();
				mStuAttLeaAdapter.notifyDataSetChanged();
				pullDownView.notifyDidRefresh(false);	
				isRefresh = false;
				Toast.makeText(AttendanceLeave_T_Activity.this, "刷新完成", Toast.LENGTH_SHORT).show();
				break;
			case 2://加载更多完成
				mStuAttLeaAdapter.notifyDataSetChanged();
				pullDownView.notifyDidLoadMore(false);	
				isLoadMore = false;
				if(msg.arg1==0){
					Toast.makeText(AttendanceLeave_T_Activity.this, "没有更多", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AttendanceLeave_T_Activity.this, "加载更多完成", Toast.LENGTH_SHORT).show();
				}
				break;
			case SlidingDrawerSelectClass.MSG_SELECT_CLASS: {
				try {
					mDrawer.close();
					// 设置班级
					mClassId= classIds[msg.arg1];
					setSelection();
					classAdapter.notifyDataSetChanged();

					List<LEAVERESP> mValueList = mapAll.get(mClassId);//从缓存取出当前班级的数据
					// No cached rows: clear the screen first so the old class's rows don't stay
					// visible while loadData reads the database or server.
					if(mValueList==null||mValueList.isEmpty()|| mValueList.size() == 0){
						mLeaveRespListAll.clear();
						mStuAttLeaAdapter.notifyDataSetChanged();
						loadData();
						return;
					}
					mLeaveRespListAll.clear();
					mLeaveRespListAll.addAll(mValueList);
					mStuAttLeaAdapter.notifyDataSetChanged();
					// Cached rows were shown without a fetch, so the class's pushes are kept and
					// only the marker visibility is reapplied.
					unReadMark();
				} catch (Exception e) {
				}
				
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.student_attendance_t_history_statistical);
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		this.classIds = StaticData.getInstance().getTeacher_CLID();
		this.classNames = StaticData.getInstance().getTeacher_CLName();
		imageload = new ImageLoader(this, 6);
		mLeaveRespListAll = new ArrayList<LEAVERESP>();
		mLeaveRespList = new ArrayList<LEAVERESP>();
		mapAll = new HashMap<String, List<LEAVERESP>>();
		numMap = new HashMap<String, Integer>();
		// Push class IDs arrive through the parent activity's intent, not this activity's.
		tsAttenLeaveId = getParent().getIntent().getStringArrayListExtra("pushMsg");
		setListNum(tsAttenLeaveId);
		initUI();
		setClass();
		loadData();
		registBroadcast();
	}

	private void initUI(){
		tv	= (ImageView) getParent().findViewById(R.id.main_attendance_leave_new);
		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.enablePullDown(true);
		// Lets the pull view start load-more by itself when the list is scrolled to the end.
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mStuAttLeaAdapter = new StudentAttendanceLeave_T_Adapter(mContext, mLeaveRespListAll, imageload);
		listView.setAdapter(mStuAttLeaAdapter);
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener(){
			@Override
			public void onRefresh() {
				isRefresh = true;
				//刷新
				getAttenLeaveList(String.valueOf(mMID), String.valueOf(mSize), mClassId);
			}
			@Override
			public void onLoadMore() {
				// Pages by ID: the next request starts after the last row shown, for example mid
				// "120" if the bottom row has ID 120.
				String mid = mLeaveRespListAll.get(mLeaveRespListAll.size()-1).getID();
				isLoadMore = true;
				getAttenLeaveList(String.valueOf(mid), String.valueOf(mSize), mClassId);
			}
			
		});
		// Redraws visible rows when scrolling stops, so images that loaded meanwhile are shown.
		pullDownView.setOnListViewIdleListener(new PullDownView.OnListViewIdleListener() {
			@Override
			public void onIdle(int firstPosition, int childCount) {
				try {
					mStuAttLeaAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		});
		InitSlidingDrawer();
		
	}
	/**
	 * Selects the first class by default; the drawer is shown only when there are two or more
	 * classes, and is hidden for a single class.
	 */
	private void setClass(){
        classIds = StaticData.getInstance().getTeacher_CLID();
        classNames = StaticData.getInstance().getTeacher_CLName();
        if(classIds.length>0){
			mClassId=classIds[0];							
			if(classIds.length>1){
				classAdapter = new SlidingDrawerSelectClass(this,handler,classNames,classIds,numMap);
				setSelection();
				list.setAdapter(classAdapter);				
			}else{
				mDrawer.setVisibility(View.GONE);
			}		
        }else{
        	Toast.makeText(mContext, "该用户没有管辖班级!", Toast.LENGTH_LONG).show();
        }
	}
	/**
	 * Chooses between the database cache and the server. A pushed class is always fetched from the
	 * server, so its new requests appear; any other class uses its cached rows and is fetched only
	 * when the cache is empty. A missing class ID just stops the loading spinner.
	 */
	private void loadData(){
		if(mClassId== null || "".equals(mClassId)){
			pullDownView.notifyDidDataLoad(false);
			return;
		}
		try {
			// A failed database read leaves mLeaveRespList as it was, and the branches below then
			// treat it as the cache.
			mLeaveRespList = DbUtil.getDatabase(this, "").getMulLeaveTByCId(mClassId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(tsAttenLeaveId!=null && !tsAttenLeaveId.isEmpty()){
			if(tsAttenLeaveId.contains(mClassId)){//检查当前班级是否为推送班级
				isLoadData = true;
				getAttenLeaveList(String.valueOf(mMID), String.valueOf(mSize),mClassId);
			}else{
				if(mLeaveRespList==null||mLeaveRespList.isEmpty()){
					isLoadData = true;
					getAttenLeaveList(String.valueOf(mMID), String.valueOf(mSize),mClassId);
				}else{
					mLeaveRespListAll.clear();
					mLeaveRespListAll.addAll(mLeaveRespList);
					mapAll.put(mClassId, mLeaveRespList);
					mStuAttLeaAdapter.notifyDataSetChanged();
					pullDownView.notifyDidDataLoad(false);
				}
			}
		}else{
			if(mLeaveRespList==null||mLeaveRespList.isEmpty()){
				isLoadData = true;
				getAttenLeaveList(String.valueOf(mMID), String.valueOf(mSize),mClassId);
			}else{
				mLeaveRespListAll.clear();
				mLeaveRespListAll.addAll(mLeaveRespList);
				mapAll.put(mClassId, mLeaveRespList);
				mStuAttLeaAdapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(false);
			}
		}
	}
	private void InitSlidingDrawer(){
		imbg = (ImageButton) findViewById(R.id.handle);
		mDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
        list = (ListView) findViewById(R.id.class_and_grade_list);
        //添加事件
        mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() {
				imbg.setBackgroundResource(R.drawable.ic_slide_right_arrow_selector);
			}
		});
        mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				imbg.setBackgroundResource(R.drawable.ic_slide_left_arrow_selector);
			}
		});   
        mDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
			
			@Override
			public void onScrollStarted() {
				
			}
			
			@Override
			public void onScrollEnded() {
				
			}
		});
	}
	/**
	 * Requests one page of up to pSize rows for class cid, starting after mid. The reply's
	 * handling depends on isLoadMore and isRefresh, which the caller must set before calling.
	 */
	public void getAttenLeaveList(String mid,String pSize,final String cid) {
		LeaveRequestParam param = new LeaveRequestParam(mid, pSize, cid,
				StaticData.getInstance().getUserID());
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {}
			@Override
			public void onComplete(final ResponseBean bean) {
				// The adapter holds the list, so the reply is handled on the main thread.
				handler.post(new Runnable() { public void run() { complete(bean); } });
			}
			private void complete(ResponseBean bean) {
				// over stays true only when the reply holds at least one row; it becomes arg1 so
				// the handler can show its "no data" or "no more" toast.
				boolean over = true;
				returnMsg = bean.errorMsg;
				// A non-empty errorMsg means failure; returnMsg keeps it for the toast in case 5.
				if (!returnMsg.equals("")) {//错误
					handler.sendEmptyMessage(5);
				} else {//正确
					mLeaveRespList = bean.resolveToList(LEAVERESP.class);
					if (mLeaveRespList == null || mLeaveRespList.isEmpty()) {
						over = false;
					}else{
						if(isLoadMore){
							for (int i = 0; i < mLeaveRespList.size(); i++) {
								mLeaveRespListAll.add(mLeaveRespList.get(i));
							}
						
							// Load-more appends to the class's cached list, or starts that list if
							// the class has none yet.
							if(mapAll.get(cid)==null)
								mapAll.put(cid, mLeaveRespList);
					
							else mapAll.get(cid).addAll(mLeaveRespList);

						}else{
							// A first load or refresh replaces the whole list and rewrites the
							// class's database rows: the old rows are deleted, then the new page
							// is stored.
							mLeaveRespListAll.clear();
							for (int i = 0; i < mLeaveRespList.size(); i++) {
								mLeaveRespListAll.add(mLeaveRespList.get(i));
							}
							mapAll.put(cid, mLeaveRespList);
							DbUtil.getDatabase(AttendanceLeave_T_Activity.this, "")
							.deleteLeave(cid);
							DbUtil.getDatabase(AttendanceLeave_T_Activity.this, "")
							.addMulTLeave(mLeaveRespListAll);
						}
					}
					if(isLoadMore){
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.arg1 = over ? 1 : 0;
						handler.sendMessage(msg);
					}else if(isRefresh){
						handler.sendEmptyMessage(1);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.arg1 = over ? 1 : 0;
						handler.sendMessage(msg);
					}
				}
			}
		};
		mHttpFactory.getmLeaveAttendanceHelper()
		.getAttenLeaveRequestParam(mHttpFactory.getPool(), param,
			listener);
	}

	/**
	 * 判断当前班级是否被推送
	 */
	private void isCurrentClassidTS(){
		if(tsAttenLeaveId!=null && !tsAttenLeaveId.isEmpty()){
			boolean isCurrentTS = false;
			for (int i = 0; i < tsAttenLeaveId.size(); i++) {
				if(tsAttenLeaveId.get(i).equals(mClassId)){
					tsAttenLeaveId.remove(i);
					i--;
					isCurrentTS = true;
				}
			}
			if(isCurrentTS){
				sendMsg();
				setListNum(tsAttenLeaveId);
				if(classAdapter!=null)classAdapter.notifyDataSetChanged();
			}
			if(tsAttenLeaveId.isEmpty()){
				tv.setVisibility(View.GONE);
			}
		}else tv.setVisibility(View.GONE);
	}
	
	/**
	 * Marks the current class's row in the drawer; when mClassId is not in classIds, nothing is
	 * marked.
	 */
	private void setSelection() {
		int position = -1;
		if (mClassId != null && !mClassId.equals("") && classIds != null
				&& classIds.length > 0) {
			for (int i = 0; i < classIds.length; i++) {
				if (mClassId.equals(classIds[i])) {
					position = i;
					break;
				}
			}
		}
		if (position > -1)
			classAdapter.setSelection(position);
	}
	/**
	 * Caches a row's views on the row through setTag, so recycled rows skip the findViewById
	 * calls.
	 */
	static class ViewHolder {
		RoundedImageView head;
		TextView personname;
		TextView leavetime;
		TextView starttime;
		TextView endtime;
		TextView reason;
		TextView statustv;
		RelativeLayout contactparentlayout; 
		RelativeLayout readstatuslayout;
		ImageView statusimg;
	}
	/**
	 * Inner adapter, so its click handlers can call the activity's startActivity and getResources.
	 * It shares the activity's mLeaveRespListAll by reference, so the activity's changes show
	 * after notifyDataSetChanged.
	 */
	public class StudentAttendanceLeave_T_Adapter extends BaseAdapter {
		private LayoutInflater inflater;
		ViewHolder holder;
		private List<LEAVERESP> mLeaveRespList;
		private Context mContext;
		private HttpFactory mHttpFactory;
		private String  returnMsg;
		private ImageLoader imageLoader;
		/**
		 * ID of the request whose read button was tapped last; the success message marks this ID
		 * as read.
		 */
		private String leaveId = "0";

		public StudentAttendanceLeave_T_Adapter(Context context,
				List<LEAVERESP> list, ImageLoader imageLoader) {
			this.mContext = context;
			this.inflater = LayoutInflater.from(mContext);
			this.mLeaveRespList = list;
			this.mHttpFactory = EduSunApp.getInstance().mHttpFactory;
			this.imageLoader = imageLoader;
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
			return position;
		}
		
		View vHold;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LEAVERESP mLeaveResp = mLeaveRespList.get(position);
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.student_attendance_t_leave_item, null);
				holder = new ViewHolder();
				holder.head = (RoundedImageView) convertView.findViewById(R.id.student_head);
				holder.personname = (TextView) convertView.findViewById(R.id.student_name);
				holder.leavetime = (TextView) convertView.findViewById(R.id.send_time);
				holder.starttime = (TextView) convertView.findViewById(R.id.time_start_content);
				holder.endtime = (TextView) convertView.findViewById(R.id.time_end_content);
				holder.reason = (TextView) convertView.findViewById(R.id.leave_reason);
				holder.statustv = (TextView) convertView.findViewById(R.id.read_status_tv);
				holder.statusimg = (ImageView) convertView.findViewById(R.id.read_status_img);
				holder.contactparentlayout = (RelativeLayout) convertView.findViewById(R.id.contact_parent_layout);
				holder.readstatuslayout = (RelativeLayout) convertView.findViewById(R.id.read_status_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so the default avatar is set first; otherwise a row without a
			// photo URL would keep the previous student's picture.
			imageLoader.setDefaultImage(holder.head, 3);
			if (mLeaveResp.getPHURL() != null
					&& !mLeaveResp.getPHURL().equals("")) {
				imageLoader.DisplayImage(mLeaveResp.getPHURL(), null,
						holder.head);
			}
			holder.personname.setText(mLeaveResp.getSTUNAME());
			holder.leavetime.setText(mLeaveResp.getLEAVETIME());
			holder.starttime.setText(mLeaveResp.getSTARTTIME());
			holder.endtime.setText(mLeaveResp.getENDTIME());
			holder.reason.setText(mLeaveResp.getCONTENT());
			holder.contactparentlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the dialer with the parent's number filled in; the user still places
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mLeaveResp.getPTEL()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			holder.readstatuslayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leaveId = mLeaveResp.getID();
					sendTeaConfirm(leaveId, "1");
				}
			});
			// STATE "1" means already read: the row is grey and its button no longer clickable;
			// any other value shows "未读" and allows a tap.
			if("1".equals(mLeaveResp.getSTATE())){
				holder.statustv.setText("已阅");
				holder.statustv.setTextColor(getResources().getColor(R.color.att_gray_color));
				holder.statusimg.setBackgroundResource(R.drawable.att_read_normal);
				holder.readstatuslayout.setClickable(false);
			}else{
				holder.statustv.setText("未读");
				holder.statustv.setTextColor(getResources().getColor(R.color.att_blue_color));
				holder.statusimg.setBackgroundResource(R.drawable.att_read_pressed);
				holder.readstatuslayout.setClickable(true);
			}
			return convertView;
		}
		/**
		 * Sends the read confirmation for one request. A reply with RET "0" marks it read, any
		 * other RET shows a failure toast, and a reply with a non-empty errorMsg or unparsable
		 * JSON shows nothing.
		 */
		public void sendTeaConfirm(String id,String state) {
			LeaveRequestParam param = new LeaveRequestParam(id,state);
			RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
				@Override
				public void onStart() {
					// This handler is the adapter's own field, which has no case 0, so the message
					// does nothing.
					handler.sendEmptyMessage(0);
				}
				@Override
				public void onComplete(ResponseBean bean) {
					returnMsg = bean.errorMsg;
					if (returnMsg.equals("")) {
						String json = bean.json;
						try {
							JSONObject jsonObject = new JSONObject(json);
							String result = jsonObject.getString("RET");
							if(result.equals("0")){
								//刷新列表
								handler.sendEmptyMessage(2);
							}else{
								handler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
			mHttpFactory.getmLeaveAttendanceHelper()
			.teaConfirmLeaveRequestParam(mHttpFactory.getPool(), param,
					listener);
		}

		@SuppressLint("HandlerLeak") 
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1://同意请假失败
					Toast.makeText(mContext, "同意请假未成功", Toast.LENGTH_LONG).show();
					break;
				case 2://同意请假成功
					// Every row whose ID equals leaveId is set to read, and the database row is
					// updated as well, so the change survives a reload from the cache.
					for (int i = 0; i < mLeaveRespList.size(); i++) {
						String id = mLeaveRespList.get(i).getID();
						if(id.equals(leaveId)){
							mLeaveRespList.get(i).setSTATE("1");
						}
					}
					DbUtil.getDatabase(EduSunApp.context, "").updateLeaveState("1", leaveId);
					notifyDataSetChanged();
					break;	
				default:
					break;
				}
				
			}
		};
	}
	/**
	 * 注册请假推送广播
	 */
	private void registBroadcast(){
    	broadcastReceiver = new AttendanceLeaveBroadcast();
    	IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(20008));
        registerReceiver(broadcastReceiver, intentFilter);
    }

	@Override
	protected void onDestroy() {
		//取消注册广播
		if(broadcastReceiver!=null){
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		if(imageload!=null){
			imageload.clearCache();
			imageload=null;
		}
		super.onDestroy();
	}
	/**
	 * Sorts class ID strings by numeric value, largest first: for "3" and "10" it returns a
	 * positive value, so "10" comes before "3". A non-numeric ID throws NumberFormatException from
	 * parseInt.
	 */
	class ComparatorTsId implements Comparator<String> {
		// 按班级ID降序排序
		@Override
		public int compare(String lhs, String rhs) {
			Integer classId1 = Integer.parseInt(lhs);
			Integer classId2 = Integer.parseInt(rhs);
			return (classId2.compareTo(classId1));
		}

	}
	/**
	 * On a leave push, replaces the whole push list with the one sent in the intent, recounts the
	 * badges, and shows or hides the parent's marker.
	 */
	class AttendanceLeaveBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (String.valueOf(20008).equals(intent.getAction())) {
				tsAttenLeaveId = intent.getStringArrayListExtra("pushMsg");
				setListNum(tsAttenLeaveId);
				if(classAdapter!=null)classAdapter.notifyDataSetChanged();
				unReadMark();			
			}
		}
	}
	/**
	 * Broadcasts "dataChange" with type "20008" and the current class ID, after isCurrentClassidTS
	 * has cleared that class's pushes.
	 */
	public void sendMsg(){
		Intent intent=new Intent("dataChange").putExtra("msgType", String.valueOf(20008)).putExtra("classid", mClassId);
		sendBroadcast(intent);
	}
	/**
	 * Shows the parent's "new" marker only while at least one pushed class ID remains.
	 */
	private void unReadMark(){
		if (tsAttenLeaveId != null && !tsAttenLeaveId.isEmpty()) {
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
		}
	}
	/**
	 * Rebuilds numMap from scratch as a count of each ID in the list; for example ["5","7","5"]
	 * gives 5 → 2 and 7 → 1. An ID already in the map is skipped, so each ID is counted once.
	 */
	private void setListNum(List<String> list){
		numMap.clear();
		for (int i = 0; i < list.size(); i++) {
			String temp=list.get(i);		
			if (!numMap.containsKey(temp)) {
				int num=1;
				for (int j = i+1; j < list.size(); j++) {					
					if(temp.equals(list.get(j))) num++; 				
				}
				numMap.put(temp, num);
			}
		}
	}
}
