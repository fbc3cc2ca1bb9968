/*
 * Shows a pull-to-refresh list of class notices that are cached in the local database and fetched
 * from the server five at a time. onCreate checks for unread records of type 20002; when any exist
 * it deletes them and skips the cache once, so the first list comes from the network. Each server
 * reply is parsed on the UI thread into the notice list, which the adapter shares. A full reload
 * also rewrites the database cache, and then a Handler message picks the screen update: first
 * load, pull-down refresh, or load more. NoticeAdapter draws each notice with its voice button,
 * image grid and either the sender or a recipient list that can be expanded.
 */
package com.bratanor.edusun.main.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.learning.event.MessageType;
import com.bratanor.edusun.model.HomeWork;
import com.bratanor.edusun.model.HomeWorkDetailList;
import com.bratanor.edusun.model.HomeWorkFileList;
import com.bratanor.edusun.model.Unread;
import com.bratanor.edusun.publicmodule.ImageGridViewAdapter;
import com.bratanor.edusun.publicmodule.VoiceFileDown;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.AllUtill;
import com.bratanor.util.CustomToast;
import com.bratanor.util.DateUtil;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.util.ListUtils;
import com.bratanor.util.VoiceProcess;
import com.bratanor.util.WindowInfo;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知列表
 */
public class NoticeActivity extends BaseActivity{

	private HttpFactory mHttpFactory; // 网络模块管理器
	/**
	 * The single list that the adapter reads from; onResult and loadData change it in place, so
	 * the adapter must be told after each change.
	 */
	private List<HomeWork> notice = null;
	private TextView emptyView;
	private PullToRefreshListView pullDownView;
	private ListView listView;
	private NoticeAdapter adapter;
	
	private List<Unread> unreadList;
	/**
	 * The unread filter, used both to query and to delete the pending notice records.
	 */
	private Unread[] param ;
	
	private NoticeMainActivity noticeMainActivity ;

	/**
	 * When not empty, toast() shows this text in place of the handler's status toasts.
	 */
	private String returnMsg = "";
	/**
	 * These two flags decide which handler message onResult sends; the handler clears each one
	 * once its update is done.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;

	private LoadingDialog mLoadingDialog = null;

	private VoiceProcess voice = null;

	private static final String TAG = NoticeActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		noticeMainActivity= new NoticeMainActivity();
		
		// If unread records exist, isNewPush makes the next loadData skip the cache. The records
		// are then deleted, so later launches use the cache again.
		param = new Unread[] { new Unread(20002) };
		unreadList = DbUtil.getInstance().getUnreadList(param);
		
		if(!ListUtils.isEmpty(unreadList)){
			isNewPush = true;
			DbUtil.getInstance().deleteUnread(param);
		}
		
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		notice = new ArrayList<HomeWork>();
		voice = new VoiceProcess(NoticeActivity.this);
		
		// initUI must run first, because loadData uses emptyView and adapter.
		initUI();
		loadData();
	}
	
	/**
	 * 方法描述:初始化控件
	 */
	private void initUI() {
		emptyView = (TextView) findViewById(R.id.emptyView);
		pullDownView = (PullToRefreshListView) findViewById(R.id.pullToRefresh_notice);
		pullDownView.setPullRefreshEnabled(true);
		pullDownView.setScrollLoadEnabled(true);
		listView = pullDownView.getRefreshableView();
		listView.setDivider(null);
		listView.setDividerHeight(WindowInfo.dip2px(getApplicationContext(), 0.5f));
		// 清除listView的缓存，防止listview刷新时出现半透明效果。
		listView.setCacheColorHint(0);
		// 去掉滚动时的黄色边框
		listView.setFadingEdgeLength(0);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		adapter = new NoticeAdapter(this, notice);
		listView.setAdapter(adapter);

		pullDownView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 在下拉刷新的时候清空通知的未读 （20002）
				EventBus.getDefault().post(new MessageType(1));
				
				// unreadList is the snapshot taken in onCreate and is not read again. If it was
				// non-empty, every pull-down deletes again and sets isNewPush again.
				if (!ListUtils.isEmpty(unreadList)) {
					isNewPush = true;
					DbUtil.getInstance().deleteUnread(param);
				}
				// 上拉刷新或下拉刷新的时候停止播放小喇叭动画、回归默认状态
				if(voice!=null) {
						if(voice.isPlay()) {
							voice.stopRecord(R.drawable.icon_play_select);
					}	
						
				}
				String label = DateUtil.getSystemDate("MM-dd HH:mm");// Get
				// current
				// time
				pullDownView.setLastUpdatedLabel(label);
				isRefresh = true;
				// "0" becomes DATAID only when the list already has items; with an empty list the
				// request is sent without DATAID.
				getNotice("0");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Load more uses the HID of the last shown notice as its cursor. With no items
				// there is no cursor, so only the footer spinner is stopped.
				if (notice.size() < 1) {
					pullDownView.onPullUpRefreshComplete();
				} else {
					String mid = notice.get(notice.size() - 1).getHID();
					isLoadMore = true;
					getNotice(mid);
				}

			}
		});
	}

	private boolean isNewPush = false;

	/**
	 * 方法描述:加载数据库数据
	 */
	private void loadData() {
		// Example: isNewPush is false and the cache holds three notices, so they are shown and no
		// request is made. If the cache is empty or throws, or isNewPush was true, the list is
		// fetched with getNotice("0").
		List<HomeWork> classNotices = null;
		if (!isNewPush) {
			try {
				classNotices = DbUtil.getDatabase(this, "").getClassNotice(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			isNewPush = false;
		}
		if (classNotices != null && !classNotices.isEmpty()) {
			emptyView.setVisibility(View.GONE);
			notice.clear();
			notice.addAll(classNotices);
			adapter.notifyNewDataChange(notice);
		} else {
			getNotice("0");
		}
	}

	/**
	 * 方法描述: 获取通知列表
	 */
	private void getNotice(String mID) {
		Map<String, String> param = new HashMap<String, String>();
		if (notice != null && !notice.isEmpty()) {
			param.put("DATAID", mID);
		}
		param.put("SCHID", StaticData.getInstance().getScID());
		// Page size of five; a load-more reply with zero items counts as the end.
		param.put("PSIZE", "5");
		param.put("SDTP", "2");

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
				// over ends up 0 only when the call succeeded but parsing gave no items. A failed
				// reply leaves it at 1, so case 0 then shows no "no data" toast.
				int over = 1;
				List<HomeWork> newHWlist = null;
				// The quoted success text must occur after index 0; a match at the very start or a
				// null ret counts as failure.
				if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
					newHWlist = resolveToListByGsonHomeWork(bean.success);
					if (newHWlist == null || newHWlist.isEmpty()) {
						over = 0;
					} else {
						// Load-more pages are only appended in memory. A first load or refresh
						// replaces the list and the whole cache, so the database holds only the
						// latest first page.
						if (isLoadMore) {
							notice.addAll(newHWlist);
						} else {
							notice.clear();
							notice.addAll(newHWlist);
							DbUtil.getDatabase(NoticeActivity.this, "").deleteClassNotice(null);
							for (int i = 0; i < notice.size(); i++) {
								DbUtil.getDatabase(NoticeActivity.this, "").addClassNotice(notice.get(i));
							}
						}
					}
				}
				// isLoadMore is checked before isRefresh, so if both are set the reply is treated
				// as load more.
				if (isLoadMore) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.arg1 = over;
					// obj tells case 2 whether any new items arrived; a failed reply also counts
					// as "no more".
					msg.obj = newHWlist == null || newHWlist.isEmpty() ? false : true;
					handler.sendMessage(msg);
				} else if (isRefresh) {
					handler.sendEmptyMessage(1);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.arg1 = over;
					handler.sendMessage(msg);
				}
			}
		};
		// The request runs on the factory's shared pool; the listener above brings the result back
		// to the UI thread.
		mHttpFactory.getHomeWorkHelper().asyncGetHomeWorkTList(mHttpFactory.getPool(), param, listener);
	}

	private void setNoDataView() {
		if (notice == null || notice.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 方法描述：
	 * 有返回信息时提示该信息并返回false，否则返回true
	 */
	private boolean toast() {
		boolean z = false;
		if (!returnMsg.equals("")) {
			CustomToast.showToast(NoticeActivity.this, returnMsg, Toast.LENGTH_SHORT);
		} else
			z = true;
		return z;
	}

	/**
	 * What codes: 0 is the first load, 1 a pull-down refresh, 2 load more, 4 shows the loading
	 * dialog, and 11 stops the voice and reloads from the cache.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				if (mLoadingDialog != null && mLoadingDialog.isShowing())
					mLoadingDialog.dismiss();
				// Builds a new adapter over the same notice list instead of notifying the old one,
				// which also resets its selected voice row.
				adapter = new NoticeAdapter(NoticeActivity.this, notice);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				if (toast()) {
					if (msg.arg1 == 0)
						CustomToast.showToast(NoticeActivity.this, R.string.no_data, Toast.LENGTH_SHORT);
				}
				setNoDataView();
				break;
			case 1:
				adapter.notifyNewDataChange(notice);
				pullDownView.onPullDownRefreshComplete();
				isRefresh = false;
				if (toast()) {
					CustomToast.showToast(NoticeActivity.this, "刷新完成", Toast.LENGTH_SHORT);
				}
				setNoDataView();
				break;
			case 2:
				// Unboxes the Boolean that onResult placed in obj; each message with what 2 must
				// carry it.
				boolean isHasMoreData = (Boolean) msg.obj;
				if (isHasMoreData) {
					adapter.notifyNewDataChange(notice);
				} else {
					Toast.makeText(getApplicationContext(), "已经到底啦", Toast.LENGTH_SHORT).show();
				}
				pullDownView.onPullUpRefreshComplete();
				isLoadMore = false;
				if (toast()) {
					if (msg.arg1 == 0) {
						CustomToast.showToast(NoticeActivity.this, "没有更多", Toast.LENGTH_SHORT);
					} else {
						CustomToast.showToast(NoticeActivity.this, "加载更多完成", Toast.LENGTH_SHORT);
					}
				}
				setNoDataView();
				break;
			case 4:
				if (mLoadingDialog == null) {
					mLoadingDialog = new LoadingDialog(NoticeActivity.this,
							getResources().getString(R.string.loading));
				}
				mLoadingDialog.show();
				break;
			case 11:
				try {
					if (voice != null) {
						voice.stopRecord(R.drawable.icon_play_select);
					}
					loadData();
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any playing notice voice when the screen leaves the foreground.
		if (voice != null) {
			voice.stopPublicModuleVoice();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog and releases the voice player before the activity goes, and clears
		// both references.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		if (voice != null) {
			voice.releaseRecord();
			voice = null;
		}
		super.onDestroy();
	}

	// 将返回的字符串解析为List
		private List<HomeWork> resolveToListByGsonHomeWork(String json) {
			List<HomeWork> list = null;
			if (json != null && json.length() > 4) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(json);

					JSONObject jsonObject;
					list = new ArrayList<HomeWork>();
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						HomeWork info = new HomeWork();
						info.setHID(jsonObject.getString("id"));
						info.setHType(jsonObject.getString("sendType"));
						info.setHcontent(jsonObject.getString("content"));
						info.setHisParentSign(jsonObject.getString("isParentSign"));
						info.setHsendTime(jsonObject.getString("sendTime"));
						info.setHremark(jsonObject.getString("remark"));
						info.setHteaName(jsonObject.getString("teaName"));
						info.setHtitle(jsonObject.getString("title"));
						info.setHdetailList(jsonObject.getString("detailList"));
						info.setHfileList(jsonObject.getString("fileList"));
						// The two set...Map calls turn the raw fileList and detailList strings
						// into the lists the adapter reads later.
						info.setfileListMap();
						info.setdetailListMap();
						info.setClid("");
						list.add(info);
					}
				} catch (Exception e) {
					e.printStackTrace();
					list = null;
				}
			}
			return list;
		}

	public void onChildActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a refetch. With neither flag set, the reply goes through case 0
		// and the adapter is rebuilt.
		switch (resultCode) {
		case RESULT_OK:
			getNotice("0");
			break;
		default:
			break;
		}
	}

	/**
	 * Binds each notice row; voice playback state lives in the activity's shared VoiceProcess and
	 * in Pos.
	 */
	public class NoticeAdapter extends BaseAdapter {
		private ImageGridViewAdapter mTgvAdapter;
		private Context mContext;
		private List<HomeWork> list;
		private String[] photoPath = null;
		private String[] voicePath = null;
		private String videoPath = "";

		public NoticeAdapter(Context context, List<HomeWork> list) {
			mContext = context;
			this.list = list;
		}

		public void notifyNewDataChange(List<HomeWork> list) {
			// Replaces the held reference as well as notifying, so a caller may pass a different
			// list.
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			int count = 0;
			// Returns 0 for a null list, so an adapter built before the data exists draws nothing.
			if (list != null && list.size() > 0) {
				count = list.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 初始化选中为-1
		private String Pos = "-1";

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHoler holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_list_item_t, null);
				holder = new ViewHoler();
				holder.tv_title = (TextView) convertView.findViewById(R.id.notice_row_title);
				holder.iv_course = (ImageView) convertView.findViewById(R.id.notice_row_course);
				holder.tv_content = (TextView) convertView.findViewById(R.id.notice_row_content);
				holder.tv_date = (TextView) convertView.findViewById(R.id.notice_row_date);
				holder.iv_voice = (ImageView) convertView.findViewById(R.id.notice_row_voice);
				holder.gridView = (GridView) convertView.findViewById(R.id.notice_row_grid);
				holder.sure_layout = (LinearLayout) convertView.findViewById(R.id.notice_row_sure_layout);
				holder.tv_object = (TextView) convertView.findViewById(R.id.notice_row_object);
				holder.tv_display_person = (LinearLayout) convertView.findViewById(R.id.layout3);
				holder.tv_object_arrow = (ImageView) convertView.findViewById(R.id.notice_row_object_arrow);
				holder.gv_person = (GridView) convertView.findViewById(R.id.gv_person);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoler) convertView.getTag();
			}

			HomeWork hm = list.get(position);
			
			String course = hm.getHtitle();
			// An empty title shows just the prefix; otherwise the title follows the prefix and a
			// colon.
			if("".equals(course)){
				course="班级通知";
			}else{
				course="班级通知："+course;
			}
			holder.tv_title.setText(course);
			//系统初始时间格式变化
			String dispData = AllUtill.getFormatTime(hm.getHsendTime());
			// If the formatter returns an empty string, the raw send time is shown as is.
			if (dispData.length() > 0) {
				holder.tv_date.setText(dispData);
			} else {
				holder.tv_date.setText(hm.getHsendTime());
			}

			// 内容处理
			String contentJson = hm.getHcontent();
			// Removes leading whitespace only; for example "  hi " becomes "hi ". A string that is
			// all whitespace is left unchanged.
			for (int i = 0; i < contentJson.length(); i++) {
				char ch = contentJson.charAt(i);
				if (!Character.isWhitespace(ch)) {
					contentJson = contentJson.substring(i, contentJson.length());
					break;
				}
			}
			holder.tv_content.setText(ExpressionUtil.convertNormalStringToSpannableString(mContext, contentJson));

			// 附件处理
			List<HomeWorkFileList> fileList = hm.getfileListMap();
			String vPath = null;
			String iPath = null;

			// A file entry with a voice path counts as voice, otherwise as an image if it has an
			// image path. Paths are joined with commas and split later, so voice paths a and b
			// give ["a","b"].
			for (int i = 0; i < fileList.size(); i++) {
				if (fileList.get(i).getVoicePath() != null) {
					if (vPath == null) {
						vPath = fileList.get(i).getVoicePath();
					} else {
						vPath = vPath + "," + fileList.get(i).getVoicePath();
					}
				} else if (fileList.get(i).getImagePath() != null) {
					if (iPath == null) {
						iPath = fileList.get(i).getImagePath();
					} else {
						iPath = iPath + "," + fileList.get(i).getImagePath();
					}
				}
			}

			if (vPath != null) {
				voicePath = vPath.split(",");
			} else {
				voicePath = null;
			}

			if (voicePath != null && voicePath.length > 0) {
				holder.iv_voice.setVisibility(View.VISIBLE);
				// 下载语音到本地
				VoiceFileDown.downFile(voicePath);
			} else {
				holder.iv_voice.setVisibility(View.GONE);
			}

			// 判断选哪个播放
			if (hm.getHID().equals(Pos)) {
				if (voice.isPlay()) {
					holder.iv_voice.setBackgroundResource(R.drawable.icon_paly_sound);
					AnimationDrawable anim = (AnimationDrawable) holder.iv_voice.getBackground();
					anim.start();
					voice.setVoiceAnimation(anim);
				} else {
					holder.iv_voice.setBackgroundResource(R.drawable.icon_play_select);
				}
			} else {
				holder.iv_voice.setBackgroundResource(R.drawable.icon_play_select);
			}

			final ViewHoler holer = holder;
			holder.iv_voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 其它正在播放，停止其它
					if (voice != null && voice.isPlay()) {
						// Resets this row's icon if something is playing; other rows update when
						// they are next bound.
						holer.iv_voice.setBackgroundResource(R.drawable.icon_play_select);
					}

					// 点击一个条播放，其它正在播放停止
					HomeWork hm = list.get(position);
					Pos = hm.getHID();

					List<HomeWorkFileList> fileList = hm.getfileListMap();
					String path = "";

					// Only the first voice attachment is played. Its file name is the part after
					// the last slash, so "a/b/c" plays "c".
					for (int i = 0; i < fileList.size(); i++) {
						if (fileList.get(i).getVoicePath() != null) {
							path = fileList.get(i).getVoicePath();
							break;
						}
					}

					if (!"".equals(path)) {
						String VoiceName = path.substring(path.lastIndexOf("/") + 1, path.length());
						voice.playPulbicModuleVoice(VoiceName, holer.iv_voice, R.drawable.icon_play_select,
								R.drawable.icon_paly_sound);
					}
				}
			});

			if (iPath != null) {
				photoPath = iPath.split(",");
			} else {
				photoPath = null;
			}

			if (photoPath != null && photoPath.length > 0) {
				holder.gridView.setVisibility(View.VISIBLE);
				// One image gets a single column; two or more get three columns.
				if (photoPath.length == 1) {
					holder.gridView.setNumColumns(1);
				} else {
					holder.gridView.setNumColumns(3);
				}
				mTgvAdapter = new ImageGridViewAdapter(mContext, photoPath);
				holder.gridView.setAdapter(mTgvAdapter);
			} else {
				holder.gridView.setVisibility(View.GONE);
			}

			String type = String.valueOf(StaticData.getInstance().getRoleId());
			// For role 6 the row shows a recipient list that can be toggled; every other role sees
			// the sender's name instead.
			if (String.valueOf(6).equals(type)) {
				holder.tv_object.setTextColor(0xFF999999);
				holder.tv_display_person.setVisibility(View.GONE);
				holder.tv_object_arrow.setVisibility(View.INVISIBLE);
				holder.sure_layout.setVisibility(View.VISIBLE);

				// 点击展开或收起接收人员名单
				final List<HomeWorkDetailList> detailList = hm.getdetailListMap();
				holder.tv_object.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 读取人数gridview
						final List<String> stuName = new ArrayList<String>();
						for (int i = 0; i < detailList.size(); i++) {
							stuName.add(detailList.get(i).getstuName());
						}
						// The arrow's visibility is the expanded flag: visible means expanded, so
						// a click collapses; otherwise it expands and fills the grid.
						if (holer.tv_object_arrow.getVisibility() == View.VISIBLE) {
							holer.tv_object.setTextColor(0xFF999999);
							holer.tv_display_person.setVisibility(View.GONE);
							holer.tv_object_arrow.setVisibility(View.INVISIBLE);
						} else {
							holer.tv_object.setTextColor(Color.rgb(5, 187, 226));
							holer.tv_display_person.setVisibility(View.VISIBLE);
							holer.tv_object_arrow.setVisibility(View.VISIBLE);
							holer.gv_person.setAdapter(new GridViewAdapter(NoticeActivity.this, stuName));
						}
					}
				});
			} else {
				holder.tv_object.setTextColor(0xFF999999);
				holder.tv_object.setText("发送人：" + hm.getHteaName());
				holder.tv_display_person.setVisibility(View.GONE);
				holder.tv_object_arrow.setVisibility(View.GONE);
				holder.sure_layout.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		// 布局控件实例
		class ViewHoler {
			public ImageView iv_course;// 作业科目图片
			public TextView tv_title;// 作业标题
			public TextView tv_content;// 作业简述
			public TextView tv_date;// 发布时间
			public ImageView iv_voice;// 作业语音
			public GridView gridView;// 作业图片
			public TextView tv_object;// 作业接受人
			public LinearLayout tv_display_person;// 作业接受人名单
			public GridView gv_person;
			public ImageView tv_object_arrow;// 箭头符号
			public LinearLayout sure_layout;// 家长已读
		}
	}

	/**
	 * Shows recipient names in a grid. It copies the given list, so a null list gives an empty
	 * grid.
	 */
	public class GridViewAdapter extends BaseAdapter {

		Context context;
		List<String> names;

		public GridViewAdapter(Context context, List<String> cnames) {
			this.context = context;

			names = new ArrayList<String>();
			if (cnames != null) {
				names.addAll(cnames);
			}
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new view on every call and ignores convertView.
			View view = LayoutInflater.from(context).inflate(R.layout.person_view, null);
			TextView tv = (TextView) view.findViewById(R.id.modeId);
			tv.setText(names.get(position) + "");

			return view;
		}

	}
}
