/*
 * Shows a selectable list of comment templates for the category picked in the radio group
 * (selectID 0 to 4), so one template's text can be handed back to the calling screen. loadData
 * reads the category from the local database first and asks the server for the first page only
 * when the cache is empty. Pull-down fetches the first page again, and pull-up asks for the rows
 * after the last shown id. Each server reply is handled on the main thread and reported to the
 * handler by message code, where the list and adapter are rebuilt. Tapping a row keeps at most one
 * template checked, and the send button returns that template's text as the activity result.
 */
package com.bratanor.edusun.main.discuss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.model.CommentModel;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.DateUtil;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.widget.pullrefresh.PullToRefreshBase;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentModelActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back, btn_edit;
	private RadioGroup radioGroup;
	private PullToRefreshListView pullDownView; // 下拉刷新
	private ListView listView; // listview对象
	private CommentModelAdapter adapter; // 适配器

	private HttpFactory mHttpFactory;
	/**
	 * Rows for the current category; the adapter's getView indexes this field directly, so after
	 * cmodel is replaced a new adapter has to be set before the list draws again.
	 */
	private List<CommentModel> cmodel = null;
	private int selectID;
	private String returnMsg = "";
	private List<CommentModel> selectList;
	/**
	 * Set by pull-down and cleared when message 1 arrives; onResult checks it to choose which
	 * message to send.
	 */
	private boolean isRefresh = false;// 判断是否需要刷新
	/**
	 * Set by pull-up and cleared when message 2 arrives; it also decides whether a reply is
	 * appended or replaces the list.
	 */
	private boolean isLoadMore = false;// 判断是否是加载更多
	private LoadingDialog mLoadingDialog = null;  //加载动画

	/**
	 * Message codes: 0 finishes a first load, 1 finishes a pull-down refresh, 2 finishes a pull-up
	 * load, 4 shows the loading dialog and 11 reloads from the cache.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				adapter = new CommentModelAdapter(CommentModelActivity.this, cmodel);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// toast() returns true only when returnMsg is empty, and arg1 is 0 only when a
				// successful reply carried no rows, so the no-data toast needs both.
				if (toast() && msg.arg1 == 0) {
					Toast.makeText(CommentModelActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Holds true when the reply had at least one row; when it had none, or when the
				// tab changed meanwhile, newHWlist is null and the end-of-list toast shows.
				boolean isHasMoreData = (Boolean) msg.obj;
				if (isHasMoreData) {
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(CommentModelActivity.this, "已经到底啦", Toast.LENGTH_SHORT).show();
				}
				pullDownView.onPullUpRefreshComplete();// 停止加载
				isLoadMore = false;
				break;
			case 3:
				adapter = new CommentModelAdapter(CommentModelActivity.this, cmodel);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				toast();
				break;
			case 4:
				// Created once on first use and reused by later messages.
				if (CommentModelActivity.this.mLoadingDialog == null) {
					CommentModelActivity.this.mLoadingDialog = new LoadingDialog(CommentModelActivity.this, CommentModelActivity.this
							.getResources().getString(R.string.loading));
				}
				CommentModelActivity.this.mLoadingDialog.show();
				break;
			case 11:
				try {
					loadData();
				} catch (Exception e) {}
				break;
			case 1:
				adapter = new CommentModelAdapter(CommentModelActivity.this, cmodel);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				pullDownView.onPullDownRefreshComplete();// 停止刷新
				isRefresh = false;
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_comment_model);

		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		cmodel = new ArrayList<>();

		this.initUI();
		selectID = 0;
		selectList = new ArrayList<>();
		loadData();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.comment_model_btn_back);
		btn_edit = (Button) findViewById(R.id.comment_model_btn_send);
		radioGroup = (RadioGroup) findViewById(R.id.radiobtn);
		btn_back.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
		pullDownView = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
		pullDownView.setPullRefreshEnabled(true);
		pullDownView.setScrollLoadEnabled(true);
		listView = pullDownView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);// 去掉滚动条
		listView.setCacheColorHint(0);// 去掉滚动黑色底色
		listView.setDividerHeight(0);// 去掉分割线
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));// listview点击事件变透明
		adapter = new CommentModelAdapter(this, cmodel);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps at most one row checked: tapping a checked row clears every row, and
				// tapping any other row clears the rest and checks that one.
				if (cmodel.get(position).isCheck()) {
					for (int i = 0; i < cmodel.size(); i++) {
						cmodel.get(i).setCheck(false);
					}
				} else {
					for (int i = 0; i < cmodel.size(); i++) {
						cmodel.get(i).setCheck(false);
					}
					cmodel.get(position).setCheck(true);
				}

				adapter.notifyDataSetChanged();
			}
		});

		// 刷新
		pullDownView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String text = DateUtil.getSystemDate("MM-dd HH:mm");
				pullDownView.setLastUpdatedLabel(text); // 刷新时文字信息
				isRefresh = true;
				getCommentModel("0");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With an empty list the id falls back to "0", but getCommentModel omits DATAID in
				// that case anyway.
				String mid = (cmodel == null || cmodel.isEmpty()) ? "0" : cmodel.get(cmodel.size() - 1).getid();
				isLoadMore = true;
				getCommentModel(mid);
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clearing changes the list the adapter still holds, so old rows leave the screen
				// before loadData replaces cmodel.
				cmodel.clear();
				if (checkedId == R.id.radio_btn0) {
					selectID = 0;
				} else if (checkedId == R.id.radio_btn1) {
					selectID = 1;
				} else if (checkedId == R.id.radio_btn2) {
					selectID = 2;
				} else if (checkedId == R.id.radio_btn3) {
					selectID = 3;
				} else if (checkedId == R.id.radio_btn4) {
					selectID = 4;
				}
				loadData();
			}
		});
	}
	
	/**
	 * The cache lookup is keyed by the category number as a string; if it throws, cmodel keeps its
	 * old value, and a null or empty result starts a first-page request instead.
	 */
	private void loadData() {
		try {
			cmodel = DbUtil.getDatabase(this, "").getDiscussModelList(String.valueOf(selectID));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cmodel == null || cmodel.isEmpty()) {
			getCommentModel("0");
		} else {
			adapter = new CommentModelAdapter(CommentModelActivity.this, cmodel);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.comment_model_btn_back:
			finish();
			break;
		case R.id.comment_model_btn_send:
			Intent intent = new Intent(this, CommentNewActivity.class);
			// Returns an empty string when no row is checked, and the caller receives that empty
			// string under the "select" extra.
			String mes = getSelectContent();

			intent.putExtra("select", mes);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * Returns the text of the first checked row; only one can be checked, so the loop stops at the
	 * first match.
	 */
	private String getSelectContent() {
		String res = "";
		for (int i = 0; i < cmodel.size(); i++) {
			if (cmodel.get(i).isCheck()) {
				res = cmodel.get(i).getcontents();
				break;
			}
		}
		return res;
	}

	private void getCommentModel(String mID) {
		Map<String, String> param = new HashMap<>();
		// DATAID is sent only when rows are already shown, so a request made with an empty list
		// always asks for the first page.
		if (cmodel != null && !cmodel.isEmpty()) {
			param.put("DATAID", mID);
		}
		param.put("SCHID", StaticData.getInstance().getScID());
		// The server is asked for 15 rows per page.
		param.put("PSIZE", "15");
		param.put("TYPE", String.valueOf(selectID));
		// Captures the category at request time so that onResult can tell whether the user
		// switched tabs before the reply arrived.
		final String type = String.valueOf(selectID);

		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {}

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
				// over stays 1 unless a successful reply for the current tab had no rows; for
				// example, a reply whose success field is "[]" gives a null list and sets over to
				// 0.
				int over = 1;
				List<CommentModel> newHWlist = null;
				// The quoted success text must appear after position 0; a match at index 0 counts
				// as failure. A reply for a tab that is no longer selected leaves the list and cache alone.
				if (type.equals(String.valueOf(selectID)) && bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
					newHWlist = resolveToListByGsonModel(bean.success);
					if (newHWlist != null && !newHWlist.isEmpty()) {
						// Pulled-up rows are appended to the list the adapter already holds, so
						// message 2 only needs notifyDataSetChanged.
						if (isLoadMore) {
							for (int i = 0; i < newHWlist.size(); i++) {
								cmodel.add(newHWlist.get(i));
							}
						} else {
							// A first page or refresh replaces the list and overwrites the cache
							// for this category; appended pages are never written to the database.
							cmodel = newHWlist;
							DbUtil.getDatabase(CommentModelActivity.this, "").addDiscussModelList(newHWlist, String.valueOf(selectID));
						}
					} else {
						over = 0;
					}
				}

				// isLoadMore is tested first, so if both flags are set, a reply counts as a page
				// load and isRefresh stays set.
				if (isLoadMore) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.arg1 = over;
					msg.obj = !(newHWlist == null || newHWlist.isEmpty());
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
		mHttpFactory.getHomeWorkHelper().asyncGetCommentList(mHttpFactory.getPool(), param, listener);
	}

	/**
	 * Shows returnMsg when it is not empty and returns false; otherwise shows nothing and returns
	 * true, which lets message 0 show its own no-data text.
	 */
	private boolean toast() {
		boolean res = false;
		if (!returnMsg.equals("")) {
			Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();
		} else {
			res = true;
		}
		return res;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any successful result from a launched screen triggers a new request; with rows shown it
		// sends DATAID "0".
		if (resultCode == RESULT_OK) {
			getCommentModel("0");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A JSON text of four characters or fewer, such as "[]", counts as no data. A missing key in
	 * any element makes getString throw, and then the whole page becomes null rather than a
	 * partial list.
	 */
	private List<CommentModel> resolveToListByGsonModel(String json) {
		List<CommentModel> list;
		if (json == null || json.length() <= 4) {
			list = null;
		} else {
			try {
				JSONArray jsonArray = new JSONArray(json);
				list = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					CommentModel info = new CommentModel();
					info.setid(jsonObject.getString("id"));
					info.settype(jsonObject.getString("type"));
					info.settypeName(jsonObject.getString("typeName"));
					info.setcontents(jsonObject.getString("contents"));
					info.setinvokeNum(jsonObject.getString("invokeNum"));
					info.setcollectNum(jsonObject.getString("collectNum"));
					info.setrecomNum(jsonObject.getString("recomNum"));
					list.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}

	public class CommentModelAdapter extends BaseAdapter {

		private Context mContext;
		private List<CommentModel> list;

		public CommentModelAdapter(Context context, List<CommentModel> list) {
			this.mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null or empty list both give a count of 0.
			return (list != null && list.size() > 0) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_model_item, null);
				holder = new ViewHoler();
				holder.tv_content = (TextView) convertView.findViewById(R.id.txtcontent);
				holder.tv_checkbox = (CheckBox) convertView.findViewById(R.id.checbox);
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHoler) convertView.getTag();// 取出ViewHolder对象
			}
			// Rows are read from the activity's cmodel, not from this adapter's list, so both must
			// refer to the same list for the count and the rows to match.
			CommentModel cm = cmodel.get(position);
			holder.tv_content.setText(cm.getcontents());
			holder.tv_checkbox.setChecked(cm.isCheck());
			return convertView;
		}

		class ViewHoler {
			CheckBox tv_checkbox;
			TextView tv_content;
		}
	}

}
