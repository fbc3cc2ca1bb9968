/*
 * Shows a pull-to-refresh list of discussion posts for the current school, filled from the local
 * database cache or from paged network requests. onCreate clears any pending unread record of code
 * 20010, builds the list and calls loadData, which fetches from the network when no cached rows
 * are used. getHomeWork sends one page request. Its listener merges the reply into the shared
 * homeWork list on the main thread, then posts a handler message whose what code (0 first load, 1
 * refresh, 2 load more, 3 the isSelectCourse mode) selects how the adapter and spinners are
 * updated. The inner adapter draws each post and shares the activity's VoiceProcess for clip
 * playback.
 */
package com.bratanor.edusun.main.discuss;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_edit, btn_back;
	private TextView emptyView;
	private PullToRefreshListView pullDownView;// 下拉刷新容器
	private ListView listView;
	private THomeWorkAdapter adapter;
	private HttpFactory mHttpFactory;
	/**
	 * The single list the adapter holds by reference; replies change it in place and the adapter
	 * is then notified, so it must not be reassigned.
	 */
	private List<HomeWork> homeWork = null;
	/**
	 * When non-empty, toast() shows this text and returns false, which suppresses the handler's
	 * own follow-up toasts.
	 */
	private String returnMsg = "";
	/**
	 * These mode flags are read by onResult in the order isLoadMore, isRefresh, isSelectCourse to
	 * decide which handler message to send; the handler clears the matching flag.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;// 是否加载更多
	private boolean isSelectCourse = false;
	private LoadingDialog mLoadingDialog = null;

	private VoiceProcess voice = null;
	private boolean isNewPush = false;// true:从推送获取作业 flase:从数据库获取作业

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comlist);

		// 推送
		Unread[] param = new Unread[1];
		// If unread rows with code 20010 exist, they are deleted and isNewPush makes the next
		// loadData skip the cache once.
		param[0] = new Unread(20010);
		List<Unread> unreadList = DbUtil.getInstance().getUnreadList(param);
		if (!ListUtils.isEmpty(unreadList)) {
			isNewPush = true;
			DbUtil.getInstance().deleteUnread(param);
		}

		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		// Created before initUI because the adapter built there keeps this same reference.
		homeWork = new ArrayList<HomeWork>();
		voice = new VoiceProcess(this);
		initUI();
		loadData();
	}

	private void initUI() {
		emptyView = (TextView) findViewById(R.id.emptyView);
		btn_back = (Button) findViewById(R.id.comment_btn_back);
		btn_edit = (Button) findViewById(R.id.comment_btn_send);
		// 获取角色代号
		String type = String.valueOf(StaticData.getInstance().getRoleId());
		// Only role id 6 keeps the post button; INVISIBLE still reserves its space in the layout.
		if (!String.valueOf(6).equals(type)) {
			// 其他角色不显示发表按钮
			btn_edit.setVisibility(View.INVISIBLE);
		}
		btn_back.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
		pullDownView = (PullToRefreshListView) findViewById(R.id.pullToRefresh_comlist);
		pullDownView.setPullRefreshEnabled(true);// 可以下拉刷新
		pullDownView.setScrollLoadEnabled(true);// 可以上拉加载更多
		listView = pullDownView.getRefreshableView();
		listView.setDivider(null);
		listView.setDividerHeight(WindowInfo.dip2px(getApplicationContext(),
				0.5f));
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		adapter = new THomeWorkAdapter(this, homeWork);
		listView.setAdapter(adapter);

		pullDownView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						//推送
						Unread[] param = new Unread[1];
						param[0] = new Unread(20010);
						// The same unread check as onCreate runs on every pull-down, so a newer
						// push also bypasses nothing extra here but is consumed before the
						// refetch.
						List<Unread> unreadList = DbUtil.getInstance().getUnreadList(param);
						if (!ListUtils.isEmpty(unreadList)) {
							isNewPush = true;
							DbUtil.getInstance().deleteUnread(param);
						}

						//设置刷新时间
						String text = DateUtil.getSystemDate("MM-dd HH:mm");
						pullDownView.setLastUpdatedLabel(text);

						//停止语音播放
						if (voice != null && voice.isPlay()) {
							// Stops a playing clip before the rows are rebound, so no recycled row
							// keeps the playing animation.
							voice.stopRecord(R.drawable.icon_play_select);
						}
						isRefresh = true;
						// "0" is sent as DATAID only when the list already has rows, because
						// getHomeWork omits DATAID for an empty list.
						getHomeWork("0");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With nothing to page from, the spinner is closed at once; otherwise it
						// would stay shown with no request to finish it.
						if (homeWork.size() < 1) {
							pullDownView.onPullUpRefreshComplete();
							return;
						}
						// The last post's HID is the paging cursor, e.g. with 5 posts loaded the
						// fifth post's HID asks for the next 5.
						String mid = homeWork.get(homeWork.size() - 1).getHID();
						isLoadMore = true;
						getHomeWork(mid);
					}
				});

	}

	/**
	 * A cache read failure is printed and leaves comments null, so the code falls through to a
	 * network load.
	 */
	private void loadData() {
		List<HomeWork> comments = null;
		if (!isNewPush) {
			try {
				comments = DbUtil.getDatabase(CommentListActivity.this, "").getComments(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Reset so that only the first load after a push skips the cache.
			isNewPush = false;
		}
		// With both isRefresh and isLoadMore false, this network load ends in handler case 0 and
		// rewrites the cache.
		if (comments == null || comments.isEmpty()) {
			getHomeWork("0");
		} else {
			emptyView.setVisibility(View.GONE);
			homeWork.clear();
			homeWork.addAll(comments);
			adapter.notifyNewDataChange(homeWork);
		}
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.comment_btn_back:// 退出
			CustomToast.ToastClose();
			finish();
			break;
		case R.id.comment_btn_send:// 发表
			Intent intent = new Intent(this, CommentNewActivity.class);
			// Request code 1; onActivityResult refetches on any RESULT_OK without checking the
			// code.
			startActivityForResult(intent, 1);
			break;
		}

	}

	/**
	 * PSIZE asks for 5 posts per page and SDTP is sent as a fixed "1"; the reply arrives later on
	 * a pool thread through the listener.
	 */
	private void getHomeWork(String mID) {
		final Map<String, String> param = new HashMap<String, String>();
		if (homeWork != null && !homeWork.isEmpty()) {
			param.put("DATAID", mID);
		}
		param.put("SCHID", StaticData.getInstance().getScID());
		param.put("PSIZE", "5");
		param.put("SDTP", "1");

		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

			public void onComplete(final ResponseBean bean) {
				// The list is shared with the adapter, so the reply is handled on the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						onResult(bean);
					}
				});
			}

			// over starts at 1 and drops to 0 only when a successful reply parses to no rows; an
			// unsuccessful reply leaves the list untouched and over at 1.
			private void onResult(ResponseBean bean) {
				List<HomeWork> newHWlist = null;
				int over = 1;
				// The reply text must contain the quoted success marker after its first character,
				// and resolveToListByGsonHomeWork returns null for short or unparsable JSON.
				if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
					newHWlist = resolveToListByGsonHomeWork(bean.success);
					if (newHWlist != null && !newHWlist.isEmpty()) {
						if (isLoadMore) {
							homeWork.addAll(newHWlist);
						} else {
							if (isSelectCourse) {
								homeWork.clear();
								homeWork.addAll(newHWlist);
							} else {
								homeWork.clear();
								homeWork.addAll(newHWlist);
								// A first load or refresh replaces the whole cached table with
								// this page, so the next launch shows these rows; load-more pages
								// are never cached.
								DbUtil.getDatabase(CommentListActivity.this, "").deleteComment();
								for (int i = 0; i < homeWork.size(); i++) {
									DbUtil.getDatabase(CommentListActivity.this, "").addCommentInfo(homeWork.get(i));
								}

							}
						}
					} else {
						over = 0;
					}
				}
				// Exactly one message is sent per reply, even on failure, so the matching spinner
				// always closes.
				if (isLoadMore) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.arg1 = over;
					// Carries whether this page brought any rows; false both for an empty page and
					// a failed request, and case 2 casts it back to Boolean.
					msg.obj = newHWlist != null && !newHWlist.isEmpty();
					handler.sendMessage(msg);
				} else if (isRefresh) {
					handler.sendEmptyMessage(1);
				} else if (isSelectCourse) {
					handler.sendEmptyMessage(3);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.arg1 = over;
					handler.sendMessage(msg);
				}
			}

			public void onStart() {
			}
		};

		mHttpFactory.getHomeWorkHelper().asyncGetDisscussList(
				mHttpFactory.getPool(), param, listener);
	}

	/**
	 * Built with the constructing thread's looper, so the cases run on the main thread alongside
	 * the list updates.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				// Case 0 builds a new adapter over homeWork, replacing the one made in initUI.
				adapter = new THomeWorkAdapter(CommentListActivity.this,
						homeWork);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// The no-data toast appears only when returnMsg is empty and a successful reply
				// had no rows.
				if (toast() && msg.arg1 == 0) {
					CustomToast.showToast(CommentListActivity.this,
							R.string.no_data, Toast.LENGTH_SHORT);
				}
				setNoDataView();
				break;
			case 1:
				// 刷新
				adapter.notifyNewDataChange(homeWork);
				pullDownView.onPullDownRefreshComplete();
				isRefresh = false;
				if (toast()) {
					CustomToast.showToast(CommentListActivity.this,
							"刷新完成", Toast.LENGTH_SHORT);
				}
				setNoDataView();
				break;
			case 2:
				// 加载更多
				isLoadMore = false;

				// msg.obj is always the Boolean set in onResult for what 2.
				boolean isHasMoreData = (Boolean) msg.obj;
				if (isHasMoreData) {
					adapter.notifyNewDataChange(homeWork);
				} else {
					// The end-of-list toast also appears when a load-more request fails, since obj
					// is then false.
					Toast.makeText(getApplicationContext(), "已经到底啦",
							Toast.LENGTH_SHORT).show();
				}

				pullDownView.onPullUpRefreshComplete();
				setNoDataView();
				break;
			case 3:
				adapter.notifyNewDataChange(homeWork);
				toast();
				isSelectCourse = false;
				break;
			case 4:
				// The loading dialog is created once and reused for later case 4 messages.
				if (mLoadingDialog == null) {
					mLoadingDialog = new LoadingDialog(CommentListActivity.this,
							getResources().getString(R.string.loading));
				}
				mLoadingDialog.show();
				break;
			case 11:
				// Stops playback and reloads from the cache or network; any exception is ignored.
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


	private void setNoDataView() {
		if (homeWork == null || homeWork.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true only when returnMsg is empty, letting the caller show its own toast; otherwise
	 * shows returnMsg and returns false.
	 */
	private boolean toast() {
		boolean flag = false;
		if (!returnMsg.equals("")) {
			CustomToast.showToast(CommentListActivity.this, returnMsg,
					Toast.LENGTH_SHORT);
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (voice != null) {
			voice.stopPublicModuleVoice();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses a showing dialog so it does not outlive the activity's window.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		if (voice != null) {
			// Releases the player and clears the field so later null checks skip playback.
			voice.releaseRecord();
			voice = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			getHomeWork("0");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取讨论区
	 */
	private List<HomeWork> resolveToListByGsonHomeWork(String json) {
		List<HomeWork> list = null;
		// Text of 4 characters or fewer, such as "[]", counts as no data and returns null.
		if (json == null || json.length() <= 4) {
			return null;
		}
		try {
			JSONArray jsonArray = new JSONArray(json);
			list = new ArrayList<HomeWork>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HomeWork info = new HomeWork();
				// getString throws when a key is missing, and the catch then returns null for the
				// whole page, dropping every item.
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
				info.setfileListMap();
				info.setdetailListMap();
				info.setClid("");
				list.add(info);
			}
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Holds the activity's list by reference; notifyNewDataChange swaps the reference and redraws.
	 */
	public class THomeWorkAdapter extends BaseAdapter {
		private Context mContext;
		private String[] photoPath = null;
		private String[] voicePath = null;
		/**
		 * HID of the post whose clip was last tapped, used by getView to restore the playing
		 * animation on a rebound row; starts as "-1".
		 */
		private String Pos = "-1";
		private ImageGridViewAdapter mTgvAdapter;
		private List<HomeWork> list;

		public THomeWorkAdapter(Context _context, List<HomeWork> list) {
			this.mContext = _context;
			this.list = list;
		}

		public void notifyNewDataChange(List<HomeWork> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHoler {
			TextView tv_date;
			TextView tv_content;
			ImageView iv_voice;
			TextView tv_object;
			GridView gridView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHoler holder;
			// A final copy of the holder so the click listener can reach the row's voice icon.
			final ViewHoler holer;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_com_detail, null);
				holder = new ViewHoler();
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.homework_row_content);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.homework_row_date);
				holder.iv_voice = (ImageView) convertView
						.findViewById(R.id.homework_row_voice);
				holder.gridView = (GridView) convertView
						.findViewById(R.id.homework_row_grid);
				holder.tv_object = (TextView) convertView
						.findViewById(R.id.homework_row_object);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoler) convertView.getTag();
			}

			// 获取角色代号
			String type = String.valueOf(StaticData.getInstance().getRoleId());
			HomeWork hm = list.get(position);
			// Uses the formatted time when formatting yields text; otherwise shows the raw send
			// time.
			String dispData = AllUtill.getFormatTime(hm.getHsendTime()); // 日期
			if (dispData.length() > 0) {
				holder.tv_date.setText(dispData);
			} else {
				holder.tv_date.setText(hm.getHsendTime());
			}

			String contentJson = hm.getHcontent();
			// 去掉内容开头的空白字符
			for (int i = 0; i < contentJson.length(); i++) {
				char ch = contentJson.charAt(i);
				boolean b = Character.isWhitespace(ch);
				if (!b) {
					contentJson = contentJson.substring(i, contentJson.length());
					break;
				}
			}
			holder.tv_content.setText(ExpressionUtil.convertNormalStringToSpannableString(
					mContext, contentJson));

			List<HomeWorkFileList> fileList = hm.getfileListMap();
			String vPath = null;
			String iPath = null;
			// An entry with a voice path counts as voice even if it also has an image path; paths
			// are joined with commas and split back below, e.g. "a.jpg,b.jpg" gives two images.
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
				// Clip files are requested each time a row with voice is bound.
				VoiceFileDown.downFile(voicePath);
			} else {
				holder.iv_voice.setVisibility(View.GONE);
			}
			// Only the row whose HID matches Pos shows the animation, and only while the shared
			// player is playing.
			if (hm.getHID().equals(Pos)) {
				if (voice.isPlay()) {
					holder.iv_voice.setBackgroundResource(R.drawable.icon_paly_sound);
					AnimationDrawable anim = (AnimationDrawable) holder.iv_voice
							.getBackground();
					anim.start();
					voice.setVoiceAnimation(anim);
				} else {
					holder.iv_voice
							.setBackgroundResource(R.drawable.icon_play_select);
				}
			} else {
				holder.iv_voice.setBackgroundResource(R.drawable.icon_play_select);
			}
			holer = holder;

			holder.iv_voice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (voice != null) {
						if (voice.isPlay()) {
							// Resets the tapped row's icon when something is already playing,
							// before starting the new clip.
							holer.iv_voice.setBackgroundResource(R.drawable.icon_play_select);
						}
					}
					// Reads the post by the position captured when the row was bound.
					HomeWork hm = list.get(position);
					Pos = hm.getHID();
					List<HomeWorkFileList> fileList = hm.getfileListMap();
					String path = "";
					// Only the first voice path of the post is played.
					for (int i = 0; i < fileList.size(); i++) {
						if (fileList.get(i).getVoicePath() != null) {
							path = fileList.get(i).getVoicePath();
							break;
						}
					}
					if (!"".equals(path)) {
						// Passes just the file name after the last "/", e.g. "dir/x.amr" gives
						// "x.amr".
						String VoiceName = path.substring(
								path.lastIndexOf("/") + 1, path.length());
						voice.playPulbicModuleVoice(VoiceName, holer.iv_voice,
								R.drawable.icon_play_select,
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
				// A single image fills one column; two or more use a three-column grid.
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

			// Role id 6 sees the recipients' student names joined by two spaces; other roles see
			// the teacher's name.
			if (String.valueOf(6).equals(type)) {
				String objectStr = "";
				List<HomeWorkDetailList> detailList = hm.getdetailListMap();
				for (int i = 0; i < detailList.size(); i++) {
					HomeWorkDetailList detaillist = detailList.get(i);
					if (objectStr.length() < 1) {
						objectStr = detaillist.getstuName();
					} else {
						objectStr = objectStr + "  " + detaillist.getstuName();
					}
				}
				holder.tv_object.setText("发送对象：" + objectStr);
			} else {
				holder.tv_object.setText("发送人：" + hm.getHteaName());
			}

			return convertView;
		}

	}

}
