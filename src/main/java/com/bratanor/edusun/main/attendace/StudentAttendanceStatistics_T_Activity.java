/*
 * Shows a teacher's attendance roll-call records for one class at a time and lets each record be
 * sent from its row. On start it picks the first of the teacher's classes, reads that class's rows
 * from the local database, and asks the server for the first page only when none are stored.
 * Server replies are turned into handler messages that update the shared displayed list, stop the
 * pull-down spinner and show a toast. A per-class cache lets the side drawer switch classes
 * without refetching. Records returned by the roll-call screen are prepended and written back to
 * the database.
 */
package com.bratanor.edusun.main.attendace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import com.bratanor.util.DateUtil;
import com.bratanor.xml.bean.SAGRNPesp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤统计界面
 */
public class StudentAttendanceStatistics_T_Activity extends BaseActivity {

	private Context mContext;
	private HttpFactory mHttpFactory;
	/**
	 * Holds the most recent batch read from the database or returned by the server, before it is
	 * copied into the displayed list.
	 */
	private List<SAGRNPesp> mAgrnPesList;
	/**
	 * The list the adapter displays. It is mostly cleared and refilled in place rather than
	 * replaced, because the adapter keeps a reference to this same object.
	 */
	private List<SAGRNPesp> mAgrnPesListAll;
	/**
	 * Per-class cache keyed by class id, consulted when the drawer switches classes so an already
	 * loaded class is shown without a request.
	 */
	private Map<String, List<SAGRNPesp>> mapAll;
	/**
	 * Error text of the last server reply; message 5 shows it as a toast.
	 */
	private String returnMsg;
	private StudentAttendanceHistoryStatisticalAdapter mSahsAdapter;

	/** 刷新加载， 动态显示条目数 */
	private int mSize = 10;

	private PullDownView pullDownView;
	/**
	 * Tell which pull-down action is waiting for a reply, so complete() and message 5 can pick the
	 * matching notify call that ends the spinner.
	 */
	private boolean isLoadData = false, isLoadMore = false, isRefresh = false;
	private ScrollOverListView listView;

	/**
	 * Class currently shown; when null or empty, loadData only stops the spinner and makes no
	 * request.
	 */
	private String mClassId;
	/**
	 * Parallel arrays: classNames[i] labels classIds[i], and the drawer's selected position is
	 * used as an index into classIds.
	 */
	private String[] classIds;
	private String[] classNames;

	// 侧拉菜单
	private SlidingDrawer mDrawer;
	private ImageButton imbg;
	private SlidingDrawerSelectClass classAdapter;
	private ListView list;

	/**
	 * Message codes: 0 ends the first load, 1 a refresh, 2 a load-more, 5 a server error, and
	 * MSG_SELECT_CLASS a drawer pick. For 0 and 2, arg1 is 1 when the reply had rows and 0 when it
	 * was empty.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case 0:
					isLoadData = false;
					mSahsAdapter.notifyDataSetChanged();
					pullDownView.notifyDidDataLoad(false);
					if (msg.arg1 == 0) {// 没有数据时给与提示
						Toast.makeText(StudentAttendanceStatistics_T_Activity.this, R.string.no_data,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					mSahsAdapter.notifyDataSetChanged();
					pullDownView.notifyDidRefresh(false);
					isRefresh = false;
					Toast.makeText(StudentAttendanceStatistics_T_Activity.this, "\u5237\u65b0\u5b8c\u6210", Toast.LENGTH_SHORT).show();
					break;
				// 加载更多完成
				case 2:
					mSahsAdapter.notifyDataSetChanged();
					pullDownView.notifyDidLoadMore(false);
					isLoadMore = false;
					if (msg.arg1 == 0) {
						Toast.makeText(StudentAttendanceStatistics_T_Activity.this, "\u6ca1\u6709\u66f4\u591a", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(StudentAttendanceStatistics_T_Activity.this, "\u52a0\u8f7d\u66f4\u591a\u5b8c\u6210", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				// On an error reply the spinner to stop is chosen with load-more checked first,
				// then refresh, then the first load, the same priority complete() uses.
				case 5:
					if (isLoadMore) {
						mSahsAdapter.notifyDataSetChanged();
						pullDownView.notifyDidLoadMore(false);
						isLoadMore = false;
					} else if (isRefresh) {
						mSahsAdapter.notifyDataSetChanged();
						pullDownView.notifyDidRefresh(false);
						isRefresh = false;
					} else {
						mSahsAdapter.notifyDataSetChanged();
						pullDownView.notifyDidDataLoad(false);
						isLoadData = false;
					}
					Toast.makeText(mContext, returnMsg, Toast.LENGTH_SHORT).show();
					break;

				// For a drawer pick, arg1 is the position in classIds. A cached class is shown at
				// once; otherwise the list is emptied and loadData tries the database, then the
				// server, for the new class.
				case SlidingDrawerSelectClass.MSG_SELECT_CLASS:
					try {
						mDrawer.close();
						classAdapter.notifyDataSetChanged();
						mClassId = classIds[msg.arg1];
						List<SAGRNPesp> classList = mapAll.get(mClassId);
						if (classList == null || classList.isEmpty() || classList.size() == 0) {
							mAgrnPesListAll.clear();
							mSahsAdapter.notifyDataSetChanged();
							loadData();
						} else {
							mAgrnPesListAll.clear();
							mAgrnPesListAll.addAll(classList);
							mSahsAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}

					break;
				default:
					break;
			}
		}

		;
	};

	/**
	 * The order matters: the lists must exist before initUI builds the adapter around
	 * mAgrnPesListAll, setClass needs the drawer views found in initUI, and loadData needs the
	 * mClassId that setClass sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.student_attendance_t_history_statistical);
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		classIds = StaticData.getInstance().getTeacher_CLID();
		classNames = StaticData.getInstance().getTeacher_CLName();

		mAgrnPesListAll = new ArrayList<SAGRNPesp>();
		mAgrnPesList = new ArrayList<SAGRNPesp>();
		mapAll = new HashMap<String, List<SAGRNPesp>>();
		initUI();
		setClass();
		loadData();

	}

	private void initUI() {

		// The roll-call button is looked up in the parent activity's layout, so this screen only
		// works when hosted inside a parent activity. Request code 0 is the one onActivityResult
		// handles.
		getParent().findViewById(R.id.main_attendance_roll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(StudentAttendanceStatistics_T_Activity.this,
						StudentAttendanceTableActivity.class).putExtra("classid", mClassId), 0);
			}
		});

		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.enablePullDown(true);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();
		// A transparent selector hides the default highlight on pressed rows.
		listView.setSelector(new ColorDrawable(0));
		mSahsAdapter = new StudentAttendanceHistoryStatisticalAdapter(StudentAttendanceStatistics_T_Activity.this,
				mAgrnPesListAll);
		listView.setAdapter(mSahsAdapter);

		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {// 自定义下拉加载监听

			// A refresh asks again for the first page, since a last id of 0 means no cursor.
			public void onRefresh() {
				isRefresh = true;
				getStudentNotSingnData(mClassId, 0, mSize);
			}

			@Override
			public void onLoadMore() {
				// The ID of the last displayed record is the paging cursor. It must parse as an
				// int, and the list must be non-empty here or get(size - 1) throws.
				String mid = mAgrnPesListAll.get(mAgrnPesListAll.size() - 1).getID();
				isLoadMore = true;
				getStudentNotSingnData(mClassId, Integer.parseInt(mid), mSize);
			}
		});

		pullDownView.setOnListViewIdleListener(new PullDownView.OnListViewIdleListener() {
			@Override
			public void onIdle(int startIndex, int count) {
				try {
					mSahsAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		});

		InitSlidingDrawer();

	}

	/**
	 * Acts only for role type "2". With one class the drawer is hidden; with none, mClassId stays
	 * null, so loadData only stops the spinner.
	 */
	private void setClass() {

		if ("2".equals(StaticData.getInstance().getRoleType())) {
			classIds = StaticData.getInstance().getTeacher_CLID();
			classNames = StaticData.getInstance().getTeacher_CLName();
			if (classIds.length > 0) {
				mClassId = classIds[0];
				if (classIds.length > 1) {
					classAdapter = new SlidingDrawerSelectClass(StudentAttendanceStatistics_T_Activity.this, handler,
							classNames);
					// Highlights the entry for mClassId (here index 0) before the adapter is
					// attached.
					setSelection();
					list.setAdapter(classAdapter);
				} else {
					mDrawer.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(mContext, "\u8be5\u7528\u6237\u6682\u672a\u6dfb\u52a0\u70b9\u540d\u73ed\u7ea7!", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Prefers rows stored in the database and falls back to the server's first page when none are
	 * stored. A database hit also fills the cache for that class.
	 */
	private void loadData() {
		if (mClassId == null || "".equals(mClassId)) {
			pullDownView.notifyDidDataLoad(false);
		} else {
			try {
				mAgrnPesList = (DbUtil.getDatabase(StudentAttendanceStatistics_T_Activity.this, "")).getAttenRollByCID(mClassId);
			} catch (Exception e) {
				e.printStackTrace();

			}
			// A null or empty result, including one left by a failed read, sends the first-page
			// request with the first-load flag set.
			if (mAgrnPesList == null || mAgrnPesList.isEmpty()) {
				isLoadData = true;
				getStudentNotSingnData(mClassId, 0, mSize);
			} else {
				mAgrnPesListAll.clear();
				mAgrnPesListAll.addAll(mAgrnPesList);
				mapAll.put(mClassId, mAgrnPesList);
				mSahsAdapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(false);
			}
		}
	}

	/**
	 * Reloads the record's class from the database, puts the record at the top and rewrites that
	 * class's stored rows from the result.
	 */
	private void addSagrn2SagrnList(SAGRNPesp mSagrn) {
		if (mClassId == null || "".equals(mClassId)) {
			pullDownView.notifyDidDataLoad(false);
		} else {
			try {
				mAgrnPesListAll = (DbUtil.getDatabase(StudentAttendanceStatistics_T_Activity.this, "")).getAttenRollByCID(mSagrn
						.getCLID());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mAgrnPesListAll == null || mAgrnPesListAll.isEmpty()) {
				isLoadData = true;
				getStudentNotSingnData(mSagrn.getCLID(), 0, mSize);
			} else {
				if (mSagrn != null && !"".equals(mSagrn)) {
					mAgrnPesListAll.add(0, mSagrn);
				}
				(DbUtil.getDatabase(StudentAttendanceStatistics_T_Activity.this, "")).deleteAttenRoll(mSagrn.getCLID());
				(DbUtil.getDatabase(StudentAttendanceStatistics_T_Activity.this, "")).addMulAttenRoll(mAgrnPesListAll);
				// A new adapter is bound because mAgrnPesListAll now refers to the list read from
				// the database, while the previous adapter still holds the earlier object.
				mSahsAdapter = new StudentAttendanceHistoryStatisticalAdapter(StudentAttendanceStatistics_T_Activity.this,
						mAgrnPesListAll);
				listView.setAdapter(mSahsAdapter);
				mSahsAdapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(false);
			}
		}
	}

	/**
	 * Wires the class drawer so its handle shows a right arrow while open and a left arrow while
	 * closed.
	 */
	private void InitSlidingDrawer() {
		imbg = (ImageButton) findViewById(R.id.handle);
		mDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		list = (ListView) findViewById(R.id.class_and_grade_list);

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
	 * Asks the server for up to size records of class mPesId after lastid, with 0 for the first
	 * page. The reply is handled by complete() on the main thread.
	 */
	public void getStudentNotSingnData(final String mPesId, int lastid, int size) {

		// 封装id号
		StudentGetListRequestParam param = new StudentGetListRequestParam(mPesId, lastid, size);

		RequestListener<ResponseBean> requestListener = new RequestListener<ResponseBean>() {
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
					mAgrnPesList = bean.resolveToList(SAGRNPesp.class);
					int size = 0;
					if (mAgrnPesList != null && !mAgrnPesList.isEmpty()) {
						size = 1;
						// A reply for a class other than the one now shown, because the user
						// switched while waiting, updates only the cache and database and leaves
						// the visible list alone. Two null ids count as the same class.
						boolean current = mPesId == null ? mClassId == null : mPesId.equals(mClassId);
						// Load-more appends the batch to the cache and, for the current class, to
						// the display, without touching the database. A first load or refresh
						// replaces both the cached list and the stored rows.
						if (isLoadMore) {
							for (int i = 0; current && i < mAgrnPesList.size(); i++) {
								mAgrnPesListAll.add(mAgrnPesList.get(i));
							}
							if (mapAll.get(mPesId) == null) {
								mapAll.put(mPesId, mAgrnPesList);
							} else {
								mapAll.get(mPesId).addAll(mAgrnPesList);
							}

						} else {
							if (current) {
								mAgrnPesListAll.clear();
								for (int i = 0; i < mAgrnPesList.size(); i++) {
									mAgrnPesListAll.add(mAgrnPesList.get(i));
								}
							}
							// Deleting and then re-adding replaces that class's stored rows with
							// this page only.
							mapAll.put(mPesId, mAgrnPesList);
							(DbUtil.getDatabase(StudentAttendanceStatistics_T_Activity.this, "")).deleteAttenRoll(mPesId);
							(DbUtil.getDatabase(StudentAttendanceStatistics_T_Activity.this, "")).addMulAttenRoll(mAgrnPesList);
						}
					}

					// The message is chosen from the same flags as message 5. A size of 0 makes
					// messages 0 and 2 show their empty-result toasts, while refresh ignores it.
					if (isLoadMore) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.arg1 = size;
						handler.sendMessage(msg);
					} else if (isRefresh) {
						handler.sendEmptyMessage(1);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.arg1 = size;
						handler.sendMessage(msg);
					}
				} else {
					// A non-empty errorMsg skips parsing and only reports the error.
					handler.sendEmptyMessage(5);
				}
			}
		};
		mHttpFactory.getStudentAttendanceHelper().asyncNotSingnStudentAttendanceRequestParam(mHttpFactory.getPool(),
				param, requestListener);

	}

	/**
	 * Finds mClassId in classIds; with classIds {"a","b"} and mClassId "b" the position is 1. When
	 * it is not found the position stays -1 and nothing is selected.
	 */
	private void setSelection() {
		int position = -1;
		if (mClassId != null && !mClassId.equals("") && classIds != null && classIds.length > 0) {
			for (int i = 0; i < classIds.length; i++) {
				if (mClassId.equals(classIds[i])) {
					position = i;
					break;
				}
			}
		}
		if (position > -1) {
			classAdapter.setSelection(position);
		}
	}

	/**
	 * A record returned by the roll-call screen under request code 0 goes to the top of the
	 * displayed list and of its class's cache. The stored rows for its class are then rewritten
	 * from the displayed list. Records without a class id are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK && data != null) {
					SAGRNPesp mSagrn = (SAGRNPesp) data.getSerializableExtra("mSagrn");
					if (mSagrn != null) {
						if (mSagrn.getCLID() == null || "".equals(mSagrn.getCLID())) {
							return;
						}
						mAgrnPesListAll.add(0, mSagrn);
						List<SAGRNPesp> cached = mapAll.get(mSagrn.getCLID());
						if (cached != null) {
							cached.add(0, mSagrn);
						}
						(DbUtil.getDatabase(StudentAttendanceStatistics_T_Activity.this, "")).deleteAttenRoll(mSagrn.getCLID());
						(DbUtil.getDatabase(StudentAttendanceStatistics_T_Activity.this, "")).addMulAttenRoll(mAgrnPesListAll);
						mSahsAdapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps each inflated row's child views so recycled rows skip repeated findViewById calls.
	 */
	static class ViewHolder {
		TextView attHistoryTv;
		TextView attTimeTv;
		TextView attWeekTv;
		TextView attDateTv;
		ImageView attImgSend;
		TextView attHistoryTypeTv;
		RelativeLayout layout_send;

	}

	/**
	 * Renders records and sends a single record to the server. It shares the activity's list
	 * object, so changes the activity makes appear after notifyDataSetChanged.
	 */
	public class StudentAttendanceHistoryStatisticalAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;
		private List<SAGRNPesp> mAgrnPesList;
		private HttpFactory mHttpFactory;
		// 保存点击的View对象
		View vHold;
		/**
		 * ID of the record whose send button was last tapped; message 2 marks every record with
		 * this ID as sent.
		 */
		private String getId = "0";
		// 请求返回的错误信息
		private String returnMsg;
		ViewHolder holder;

		/**
		 * Message 1 reports a failed send and message 2 a successful one; message 0, sent when a
		 * request starts, does nothing here.
		 */
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

					case 1:
						Toast.makeText(mContext, "\u53d1\u9001\u70b9\u540d\u8bb0\u5f55\u5931\u8d25", Toast.LENGTH_LONG).show();
						break;
					case 2:
						for (int i = 0; i < mAgrnPesList.size(); i++) {
							String id = mAgrnPesList.get(i).getID();
							if (id.equals(getId)) {
								mAgrnPesList.get(i).setHS("1");
							}
						}

						notifyDataSetChanged();
						break;

					default:
						break;
				}
			}
		};

		public StudentAttendanceHistoryStatisticalAdapter(Context context, List<SAGRNPesp> list) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			mAgrnPesList = list;
			mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		}

		@Override
		public int getCount() {
			// A null list is shown as empty.
			return mAgrnPesList == null ? 0 : mAgrnPesList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAgrnPesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SAGRNPesp mSagr = mAgrnPesList.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.student_attendance_t_history_statistical_item, null);
				holder = new ViewHolder();
				holder.attHistoryTv = (TextView) convertView.findViewById(R.id.students_name);
				holder.attTimeTv = (TextView) convertView.findViewById(R.id.time_tv);
				holder.attWeekTv = (TextView) convertView.findViewById(R.id.week_tv);
				holder.attDateTv = (TextView) convertView.findViewById(R.id.date_tv);
				holder.attImgSend = (ImageView) convertView.findViewById(R.id.img_send);
				holder.attHistoryTypeTv = (TextView) convertView.findViewById(R.id.tv_send);
				holder.layout_send = (RelativeLayout) convertView.findViewById(R.id.layout_send);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The count is the number of comma-separated ids, so "A,B,C" gives 3.
			int stuCount = getStuCount(mSagr.getUIDS(), ",");
			String stuNameString = mSagr.getUIDS() + " " + stuCount + "\u4eba\u672a\u5230";
			SpannableStringBuilder style = new SpannableStringBuilder(stuNameString);
			// The text before the last space (the ids) is dark grey, and from the last space
			// onward (the count suffix) lighter grey. The whole string is 15 dp.
			style.setSpan(new ForegroundColorSpan(Color.rgb(51, 51, 51)), 0, stuNameString.lastIndexOf(" "),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置的文字颜色
			style.setSpan(new ForegroundColorSpan(Color.rgb(128, 128, 128)), stuNameString.lastIndexOf(" "),
					stuNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置的文字颜色
			style.setSpan(new AbsoluteSizeSpan(15, true), 0, stuNameString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置的文字大小
			holder.attHistoryTv.setText(style);
			// Time is shown as H:M without zero padding, e.g. 9:5. The month gets +1 because
			// Calendar months start at 0.
			Calendar d = Calendar.getInstance(Locale.CHINA);
			Date date = DateUtil.formatDate(mSagr.getTIM());
			d.setTime(date);
			holder.attTimeTv.setText(d.get(Calendar.HOUR_OF_DAY) + ":" + d.get(Calendar.MINUTE));
			holder.attWeekTv.setText("" + DateUtil.DateToWeek(date));
			holder.attDateTv.setText(d.get(Calendar.YEAR) + "-" + (d.get(Calendar.MONTH) + 1) + "-"
					+ d.get(Calendar.DATE));

			// HS "0" means not yet sent; any other value shows the sent state. Both states use the
			// same text color.
			if (mSagr.getHS().equals("0")) {
				holder.attImgSend.setBackgroundResource(R.drawable.ques_icon_send);
				holder.attHistoryTypeTv.setText("\u672a\u53d1\u9001");
				holder.attHistoryTypeTv.setTextColor(getResources().getColor(R.color.send_unable_color));
			} else {
				holder.attImgSend.setBackgroundResource(R.drawable.ques_icon_unsend);
				holder.attHistoryTypeTv.setText("\u5df2\u53d1\u9001");
				holder.attHistoryTypeTv.setTextColor(getResources().getColor(R.color.send_unable_color));
			}

			// The listener is set again on every bind so a recycled row sends its current record,
			// not the one it first showed.
			holder.layout_send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					vHold = v;
					// Remembered so message 2 can find which record to mark as sent.
					getId = mSagr.getID();
					sendStudentAttend(mSagr.getID());

				}
			});

			return convertView;
		}

		/**
		 * Posts the record id to the server. STATUS "0" in the reply JSON leads to message 2 and
		 * any other status to message 1. An errorMsg or unparsable JSON sends no message, so the
		 * user sees nothing.
		 */
		public void sendStudentAttend(String mSagrId) {

			// 封装id号
			StudentGetListRequestParam param = new StudentGetListRequestParam(mSagrId, 0);
			RequestListener<ResponseBean> requestListener = new RequestListener<ResponseBean>() {
				@Override
				public void onStart() {
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onComplete(ResponseBean bean) {
					returnMsg = bean.errorMsg;
					if (returnMsg.equals("")) {
						String json = bean.json;
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json);
							if (jsonObject.getString("STATUS").equals("0")) {
								handler.sendEmptyMessage(2);

							} else {
								handler.sendEmptyMessage(1);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};

			mHttpFactory.getStudentAttendanceHelper().asyncSendStudentAttendanceRequestParam(mHttpFactory.getPool(),
					param, requestListener);

		}

	}

	// 判断几人未点名
	public int getStuCount(String source, String sub) {
		// Counts non-overlapping matches of sub and adds one, giving the number of separated
		// entries: "a,b,c" has 2 commas and returns 3, and a string without a separator returns 1.
		int index = 0;
		int count = 0;
		while (true) {
			index = source.indexOf(sub, index);
			if (index == -1) {
				break;
			}
			// Searching again from just past the match keeps indexOf from finding the same
			// position forever.
			index = index + sub.length();
			count++;
		}
		return count + 1;
	}
}
