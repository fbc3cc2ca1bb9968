/*
 * Lets the user search for other users by keyword and open a chosen user's details. Each text
 * change resets a shared countdown that a background thread runs down, so a request goes out about
 * one second after typing stops. The request callback turns the reply into a numbered message for
 * the main-thread handler, which is the only place the adapter list and the empty view are
 * updated. Replies for a keyword that no longer matches the current text are dropped.
 */
package com.bratanor.edusun.interaction.addfriend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ClearEditText mEditText;
	private SearchFriendAdapter mAdapter;
	private View mEmptyView;
	private ListView mListView;

	/**
	 * Latest text in the search box. It is written on each change and read by the counting thread
	 * and the request callback to spot stale replies.
	 */
	private String mKeyword;

	private ImageLoader mImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriend_search_friend_activity);

		mImageLoader = new ImageLoader(this, 6);

		initActionBar();
		initView();
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		Button mBackButton = (Button)findViewById(R.id.back);
		mBackButton.setOnClickListener(this);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mEditText = (ClearEditText)findViewById(R.id.searchEditText);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Clearing the box hides the "no results" view at once, before the delayed search
				// posts code 2.
				if(s.length() == 0){
					mEmptyView.setVisibility(View.GONE);
				}
				mKeyword = s.toString();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				//延时运行查找
				if (typing == 0){
					typing = 1000;
					new Thread(typingCount).start();
				} else {
					typing = 1000;
				}
			}

		});

		List<SearchUserInfo> list = new ArrayList<SearchUserInfo>();
		mAdapter = new SearchFriendAdapter(this.getApplicationContext(), list, mImageLoader);
		mListView = (ListView)findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mEmptyView = (TextView)findViewById(R.id.emptyView);
		mEmptyView.setVisibility(View.GONE);
	}

	// 输入停止指定时间后执行搜索
	private int typing = 0;
	Runnable typingCount = new Runnable() {
		@Override
		public void run() {
			// The value starts at 1000 and drops in 200 ms steps, so it stays a multiple of 200
			// and the loop ends at exactly 0. That lets the next keystroke start a fresh thread.
			// search() then runs on this worker thread.
			while (typing > 0) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException ignore) {}
				typing -= 200;
			}
			search();
		}
	};

	/**
	 * Sends the keyword as SHKEY to request EDU0100. When the box is empty it posts code 2
	 * instead, which clears the list without showing the empty view.
	 */
	private void search(){
		if(StringUtil.isEmpty(mKeyword)){
			Message message = handler.obtainMessage(2);
			message.sendToTarget();
		}else{					
			Map<String, String> param = new HashMap<String, String>();
			// Captured so the callback can compare it with the text at the time the reply arrives;
			// a reply for "ab" is ignored once the box reads "abc".
			final String keyword = mKeyword;
			param.put("SHKEY", keyword);
			RequestListener<ResponseBean> mListener = new RequestListener<ResponseBean>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(ResponseBean responseBean) {
					if (!keyword.equals(mKeyword)) {
						return;
					}
					Message msg = null;
					// Counted as success only when the raw reply contains the quoted success
					// marker after its first character; the success payload then becomes the user
					// list. Any other reply shows errorMsg as a toast.
					if (responseBean.ret != null && responseBean.ret.indexOf("\"请求成功\"") > 0){
						List<SearchUserInfo> data = responseBean.resolveToListByGson(responseBean.success, SearchUserInfo.class);
						if(ListUtils.isEmpty(data)) {
							msg = handler.obtainMessage(0);
						} else {
							msg = handler.obtainMessage(1, data);
						}
					} else {
						msg = handler.obtainMessage(-1, responseBean.errorMsg);
					}
					msg.sendToTarget();
				}
			};
			EduSunApp.getInstance().mHttpFactory.helper(param, mListener, "EDU0100");
		}
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Codes: -1 error toast, 0 no matches (clear and show the empty view), 1 replace the
			// list, 2 empty keyword (clear and hide the empty view).
			switch(msg.what) {
			case -1:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// Clears whatever list the adapter holds now, which after a code 1 is the list
				// from the last reply.
				mAdapter.getList().clear();
				mAdapter.notifyDataSetChanged();
				mEmptyView.setVisibility(View.VISIBLE);
				break;
			case 1:
				List<SearchUserInfo> list = (List<SearchUserInfo>) msg.obj;
				mAdapter.setList(list);
				mAdapter.notifyDataSetChanged();
				mEmptyView.setVisibility(View.GONE);
				break;
			case 2:
				mAdapter.getList().clear();
				mAdapter.notifyDataSetChanged();
				mEmptyView.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	public class SearchUserInfo {
		private String UID, HEADURL, USERNAME, SIGN, USERROLE;

		public String getUID() {
			return UID;
		}

		public void setUID(String uID) {
			UID = uID;
		}

		public String getHEADURL() {
			return HEADURL;
		}

		public void setHEADURL(String hEADURL) {
			HEADURL = hEADURL;
		}

		public String getUSERNAME() {
			return USERNAME;
		}

		public void setUSERNAME(String uSERNAME) {
			USERNAME = uSERNAME;
		}

		public String getSIGN() {
			return SIGN;
		}

		public void setSIGN(String sIGN) {
			SIGN = sIGN;
		}

		public String getUSERROLE() {
			return USERROLE;
		}

		public void setUSERROLE(String uSERROLE) {
			USERROLE = uSERROLE;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("type", 1);
		// position indexes the adapter's current list, so it must match what the list view was
		// last notified of.
		intent.putExtra("userId", mAdapter.getList().get(position).getUID());
		startActivity(intent);
	}
}
