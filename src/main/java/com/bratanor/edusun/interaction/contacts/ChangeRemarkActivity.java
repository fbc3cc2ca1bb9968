/*
 * Lets the user edit the remark of one contact, which arrives in the launching intent as a
 * serialized UserInfo. fillData puts the current remark in the edit field. Save writes the edited
 * text into that same UserInfo and runs RemarkTask, which sends it through the XMPP contacts
 * manager and then updates the local database. On success a ContactsEvent update is posted and the
 * screen closes. On failure the remark captured when the task was built is written back and Save
 * is enabled again.
 */
package com.bratanor.edusun.interaction.contacts;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.eventbus.ContactsEvent;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.util.LogUtil;
import com.bratanor.widget.ClearEditText;
import com.bratanor.xml.bean.UserInfo;
import com.ypy.eventbus.EventBus;

import org.jivesoftware.smack.XMPPException;

/**
 * 修改备注
 */
public class ChangeRemarkActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = ChangeRemarkActivity.class
			.getSimpleName();
	public static final String EXTRA_USERINFO = "userInfo";

	private Button mBack;
	private Button mSubmit;
	private ClearEditText mRemark;

	private UserInfo mUserInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_change_remark_activity);
		initView();
		fillData();
	}

	private void initView() {
		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mSubmit = (Button) findViewById(R.id.save);
		mSubmit.setOnClickListener(this);
		mRemark = (ClearEditText) findViewById(R.id.remark);
	}

	private void fillData() {
		if (getIntent() == null
				|| getIntent().getSerializableExtra(EXTRA_USERINFO) == null) {
			Toast.makeText(getApplicationContext(), R.string.no_data,
					Toast.LENGTH_SHORT).show();
			// With no UserInfo, Save is hidden, so onClick never reaches the save branch while
			// mUserInfo is still null.
			mSubmit.setVisibility(View.GONE);
		} else {
			mUserInfo = (UserInfo) getIntent().getSerializableExtra(
					EXTRA_USERINFO);
			mRemark.setText(mUserInfo.getRemark());
			mRemark.selectAll();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.save:
			String remark = mRemark.getText().toString();
			// Unchanged text closes the screen without a network call. An empty field over a null
			// remark does not match here, so it continues and sends null.
			if (remark.equals(mUserInfo.getRemark())) {
				this.finish();
				return;
			}
			// An empty field is stored as null, so clearing it removes the remark instead of
			// saving an empty string.
			if (remark.length() == 0) {
				remark = null;
			}
			
			// The task keeps the stored remark so it can be put back if the update fails.
			RemarkTask task = new RemarkTask();
			// This must stay after the task is constructed; if it came first, the task would
			// capture the new remark as its rollback value.
			mUserInfo.setRemark(remark);
			task.execute();
			break;
		}
	}

	private class RemarkTask extends AsyncTask<Void, Void, Integer> {
		private final String mOldRemark = mUserInfo.getRemark();

		@Override
		protected void onPreExecute() {
			// Save stays disabled while the task runs, so repeated taps cannot start a second
			// update; only the failure path enables it again.
			mSubmit.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// 1 means both the server and the database were updated. Because the database call
			// comes second, an XMPPException from the server leaves the local row untouched and
			// returns 0.
			int result = 0;
			try {
				XmppService.getInstance().getContactsManager()
						.remarkContacts(mUserInfo);
				DbUtil.getInstance().updateUserRemarkByUserId(mUserInfo);
				result = 1;
			} catch (XMPPException e) {
				LogUtil.e(TAG, "修改备注失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) { // 成功
				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT)
						.show();
				ContactsEvent event = new ContactsEvent(
						ContactsEvent.Type.update);
				event.setUserInfo(mUserInfo);
				EventBus.getDefault().post(event);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), R.string.connectFail,
						Toast.LENGTH_SHORT).show();
				// Puts the old remark back into the shared UserInfo, because onClick changed it
				// before the update was sent.
				mUserInfo.setRemark(mOldRemark);
				mSubmit.setEnabled(true);
			}
		}
	}
}
