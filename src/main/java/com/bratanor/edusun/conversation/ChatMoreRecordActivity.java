/*
 * Pages through stored chat history for one user or group, taken from the intent's id and
 * messageType (default 2). loadPage is the single path that queries DbUtil, fills the adapter and
 * updates the page label and buttons. The prev, next and search buttons only change the page or
 * keyword and then call loadPage, while clearing deletes the stored messages and broadcasts so
 * other screens can react.
 */
package com.bratanor.edusun.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.adapter.MoreRecordAdapter;
import com.bratanor.data.MsgCache;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.StringUtil;
import com.bratanor.util.VoiceProcess;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.xml.bean.MessageInfo;

import java.util.List;

/**
 * 聊天记录：按页（第1页为最新）浏览与某人（messageType 2）或某群（messageType 1）的消息，
 * 可按关键字搜索文字消息，可清空记录
 */
public class ChatMoreRecordActivity extends BaseActivity implements View.OnClickListener {

	private String mId;
	private int mMessageType;
	/**
	 * Empty means unfiltered; it is set only by search and reset by clearing.
	 */
	private String mKeyword = "";
	private int mPage = 1;
	private int mPageCount = 0;

	private MoreRecordAdapter mAdapter;
	private ImageLoader mImageLoader;
	private VoiceProcess mVoiceProcess;
	private ListView mListView;
	private TextView mPageText;
	private EditText mKeywordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_more_record);

		mId = getIntent().getStringExtra("id");
		mMessageType = getIntent().getIntExtra("messageType", 2);

		findViewById(R.id.record_back).setOnClickListener(this);
		findViewById(R.id.record_clear).setOnClickListener(this);
		findViewById(R.id.record_search).setOnClickListener(this);
		findViewById(R.id.record_prev).setOnClickListener(this);
		findViewById(R.id.record_next).setOnClickListener(this);
		mPageText = (TextView) findViewById(R.id.record_page);
		mKeywordEdit = (EditText) findViewById(R.id.record_keyword);
		mListView = (ListView) findViewById(R.id.record_list);
		mListView.setEmptyView(findViewById(R.id.record_empty));

		// The name lookup passes 2 for a group and 1 for a user, the reverse of messageType.
		String name = DbUtil.getInstance().getNameById(mId, mMessageType == 1 ? 2 : 1);
		mImageLoader = new ImageLoader(this, 6);
		mVoiceProcess = new VoiceProcess(this);
		mAdapter = new MoreRecordAdapter(this, name, mMessageType, mImageLoader, mVoiceProcess);
		mListView.setAdapter(mAdapter);

		loadPage(1);
	}

	/**
	 * 加载第page页，有关键字时只查含关键字的文字消息
	 */
	private void loadPage(int page) {
		List<MessageInfo> list;
		if (StringUtil.isEmpty(mKeyword)) {
			// The page count and the list use the same filter, so the label matches what is shown.
			mPageCount = DbUtil.getInstance().getPageCount(mId, mMessageType);
			list = mMessageType == 1 ? DbUtil.getInstance().getMessageInfosInGroup(mId, page)
					: DbUtil.getInstance().getMessageInfosInUser(mId, page);
		} else {
			mPageCount = DbUtil.getInstance().getPageCount(mId, mMessageType, mKeyword);
			list = mMessageType == 1 ? DbUtil.getInstance().getMessageInfosInGroup(mId, page, mKeyword)
					: DbUtil.getInstance().getMessageInfos(mId, page, mKeyword);
		}
		// mPage is updated only after the query, so it always names the page on screen.
		mPage = page;
		mAdapter.setData(list);
		mAdapter.notifyDataSetChanged();
		// For example, page 2 of 5 shows "2/5" with both buttons enabled; with no messages it
		// shows "0/0" and both are disabled, since 1 > 1 and 1 < 0 are both false.
		mPageText.setText(mPageCount == 0 ? "0/0" : mPage + "/" + mPageCount);
		findViewById(R.id.record_prev).setEnabled(mPage > 1);
		findViewById(R.id.record_next).setEnabled(mPage < mPageCount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_back:
			finish();
			break;
		case R.id.record_prev:
			if (mPage > 1) {
				loadPage(mPage - 1);
			}
			break;
		case R.id.record_next:
			if (mPage < mPageCount) {
				loadPage(mPage + 1);
			}
			break;
		case R.id.record_search:
			// The keyword is trimmed, so a blank entry returns to the unfiltered list; a new
			// search always restarts at page 1.
			mKeyword = mKeywordEdit.getText().toString().trim();
			loadPage(1);
			break;
		case R.id.record_clear:
			new ConfirmDialog(this).setTitle(getString(R.string.record_clear))
					.setContent(getString(R.string.record_clear_confirm))
					.setConfirm_cancel(getString(R.string.chat_preview_cancel))
					.setConfirm_ok(getString(R.string.chat_preview_ok))
					.setCancelables(true)
					.setCancelListener(null)
					.setOkListener(new ConfirmDialog.ConfirmOkListener() {
						@Override
						public void onConfirmOkClick() {
							clearRecord();
						}
					}).show();
			break;
		}
	}

	/**
	 * 清空记录：删除消息，通知打开的会话清屏、会话列表去掉该会话
	 */
	private void clearRecord() {
		if (mMessageType == 1) {
			DbUtil.getInstance().removeMessageInfosInGroup(mId);
		} else {
			DbUtil.getInstance().removeMessageInfos(mId);
		}
		// A count of 0 removes this conversation's unread count.
		MsgCache.addCount(this, mId, 0);
		sendBroadcast(new Intent("clearMsg"));
		// The "remove" broadcast carries the id of the cleared conversation.
		sendBroadcast(new Intent("remove").putExtra("id", mId));
		// The keyword is reset before reloading, so page 1 of the now empty, unfiltered record is
		// shown.
		mKeyword = "";
		mKeywordEdit.setText("");
		loadPage(1);
	}

	@Override
	protected void onDestroy() {
		// Releases the voice player and image cache owned by this screen.
		if (mVoiceProcess != null) {
			mVoiceProcess.releaseRecord();
		}
		if (mImageLoader != null) {
			mImageLoader.clearCache();
		}
		super.onDestroy();
	}
}
