/*
 * Sends a friend request to the user whose id arrives in the userId extra. Without that extra the
 * screen shows a notice and hides the send button. Otherwise the text box is prefilled with a
 * request line built from the current user's name. Sending runs off the main thread, and the
 * screen closes only after it succeeds.
 */
package com.bratanor.edusun.interaction.addfriend;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.util.LogUtil;

import org.jivesoftware.smack.XMPPException;

public class VerifyActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = VerifyActivity.class.getSimpleName();

	public static final String EXTRA_USER_ID = "userId";

	private TextView mEmptyView;
	private EditText mVerifyEditText;
	private Button mSendButton;
	
	private String mUserId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriend_verify_activity);

		// Null when the extra is missing, which initView checks before offering the send button.
		this.mUserId = getIntent().getStringExtra(EXTRA_USER_ID);

		initActionBar();
		initView();
	}

	/**
	 * 初始化ActionBar，加上“返回”“ 发送”按钮的监听
	 */
	private void initActionBar() {
		Button mBackButton = (Button)findViewById(R.id.backButton);
		mBackButton.setOnClickListener(this);
		mSendButton = (Button)findViewById(R.id.sendButton);
		mSendButton.setOnClickListener(this);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mEmptyView = (TextView)findViewById(R.id.emptyView);
		if (this.mUserId == null){
			mEmptyView.setText("没有指定JID");
			mEmptyView.setVisibility(View.VISIBLE);
			mSendButton.setVisibility(View.GONE);
		} else {
			mVerifyEditText = (EditText)findViewById(R.id.verifyEditText);

			String username = StaticData.getInstance().getUserName();
			// The hint resource is formatted with the user name as its argument.
			mVerifyEditText.setText(this.getString(R.string.applyForVerifyHint,username));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backButton:
			finish();
			break;
		case R.id.sendButton:
			this.send();
			break;
		}
	}

	/**
	 * The button stays disabled while sending, so a second tap cannot start another request. Only
	 * an XMPPException is caught and reported as result 0; any other exception is not handled
	 * here.
	 */
	private void send(){
		new AsyncTask<String, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				mSendButton.setEnabled(false);
				mEmptyView.setVisibility(View.VISIBLE);
			}

			@Override
			protected Integer doInBackground(String... params) {
				try {
					XmppService.getInstance().getContactsManager().sendVerify(params[0]);
					return 1;
				} catch (XMPPException e) {
					LogUtil.e(TAG, "发送申请失败", e);
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// On failure the button and the view go back to their pre-send state so the user
				// can retry.
				if (result == 1) {
					Toast.makeText(getApplicationContext(), R.string.sended, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), R.string.connectFail, Toast.LENGTH_LONG).show();
					mSendButton.setEnabled(true);
					mEmptyView.setVisibility(View.GONE);
				}
			}
		}.execute(this.mUserId);
	}
}
