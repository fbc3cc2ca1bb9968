/*
 * Shows one user's profile, with buttons and visible rows chosen by an integer mode passed in the
 * launching Intent together with the target user id. onCreate reads the extras, then initView
 * binds the views and calls initViewByType to hide or relabel controls, and fillData draws the
 * locally stored record before asking the server for a fresh copy. The server reply is broadcast
 * as a ContactsEvent, and onEventMainThread does the redraw, so the request callback only shows
 * failure toasts itself. Clicks branch on the same mode field, which initViewByType may already
 * have rewritten to TYPE_CONTACTS, and the delete and agree actions run XMPP calls in AsyncTasks,
 * touching the local database only after success.
 */
package com.bratanor.edusun.interaction.contacts;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseEventActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.eventbus.ContactsEvent;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.interaction.addfriend.NewFriend;
import com.bratanor.edusun.interaction.addfriend.VerifyActivity;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.UIHelper;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.UserInfo;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;

/**
 * 用户详细
 */
public class DetailActivity extends BaseEventActivity implements View.OnClickListener {
	private static final String TAG = DetailActivity.class.getSimpleName();

	/**
	 * Intent extra key for the display mode, one of the TYPE_ constants below; when absent it
	 * reads as 0, which initView treats as no mode.
	 */
	public static final String EXTRA_TYPE = "type";
	public static final int TYPE_SEARCH = 1;
	public static final int TYPE_VEIRFY = 2;
	public static final int TYPE_CONTACTS = 3;
	public static final int TYPE_COVERSATION = 4;
	public static final int TYPE_COVERSATION_GROUP = 5;

	public static final String EXTRA_USER_ID = "userId";
	private static final int REQUEST_CODE_REMARK = 1;

    /**
     * Result code set only after a successful delete, so a caller that started this screen for a
     * result can tell the contact was removed.
     */
    public final static int RESULT_DELETE_USER = 20;


	/**
	 * initViewByType may rewrite this from TYPE_SEARCH or TYPE_COVERSATION_GROUP to TYPE_CONTACTS,
	 * which changes both the click handling and whether the server reply is saved.
	 */
	private int mType = 0;
	private String mUserId = null;
	private UserInfo mUserInfo;

	private RoundedImageView mHead;
	private TextView mName;
	private TextView mLoginName;
	private TextView mLevel;
	private Button mRemark;
	private TextView mMessage;
	private TextView mChild;
	private TextView mMobileNum;
	private TextView mSignature;
	private Button mSubmit;
	private Button mDelete;

	private LinearLayout mChildInfoRow;
	private LinearLayout mMobileNumRow;
	private LinearLayout mMyZoneRow;
	private TextView mEmptyView;

	private ImageLoader mImageLoader;
    /**
     * Passed unchanged to UIHelper.showUserConversation; kept only when non-empty, so null means
     * the extra was not given.
     */
    private String isShowDetail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_detail_activity);
		mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
		mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        if(getIntent().getStringExtra("isShowDetail")!=null&&getIntent().getStringExtra("isShowDetail").length()>0){
            isShowDetail = getIntent().getStringExtra("isShowDetail");
        }

		mImageLoader = new ImageLoader(this, 6);

		initActionBar();
		initView();
		fillData();
	}

	// 初始化actionbar
	private void initActionBar() {
		Button mBackButton = (Button) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(this);
	}

	private void initView() {
		mEmptyView = (TextView) findViewById(R.id.emptyView);

		// Without a mode or a target id only the empty message is shown, and none of the other
		// view fields are bound.
		if (mType == 0 || mUserId == null) {
			mEmptyView.setText("没有指定展示类型\n或\n没有指定目标JID");
			mEmptyView.setVisibility(View.VISIBLE);
			return;
		}

		mHead = (RoundedImageView) findViewById(R.id.headImageView);
		mName = (TextView) findViewById(R.id.name);
		mLoginName = (TextView) findViewById(R.id.loginName);
		mLoginName.setText(getString(R.string.loginName, getString(R.string.no_data)));
		mLevel = (TextView) findViewById(R.id.level);
		mRemark = (Button) findViewById(R.id.remarkButton);
		mRemark.setOnClickListener(this);
		mMessage = (TextView) findViewById(R.id.message);
		mChild = (TextView) findViewById(R.id.childInfo);
		mMobileNum = (TextView) findViewById(R.id.mobileEmail);
		mSignature = (TextView) findViewById(R.id.signature);
		mSubmit = (Button) findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
		mDelete = (Button) findViewById(R.id.delete);
		mDelete.setOnClickListener(this);
		mChildInfoRow = (LinearLayout) findViewById(R.id.childInfoRow);
		mMobileNumRow = (LinearLayout) findViewById(R.id.mobileNumRow);
		mMyZoneRow = (LinearLayout) findViewById(R.id.myZoneRow);

		initViewByType();
	}

	/**
	 * 根据不同类型，隐藏不需要的控件
	 */
	private void initViewByType() {
		// 搜他来类中，需要专门处理
		if (mType == TYPE_SEARCH) {
			mRemark.setVisibility(View.GONE);
			mMessage.setVisibility(View.GONE);
			mMobileNumRow.setVisibility(View.GONE);
			mMyZoneRow.setVisibility(View.GONE);

			// The recursive call with TYPE_CONTACTS only hides the message and relabels submit as
			// send message; the delete button is then hidden after it returns, so a search hit who
			// is already a friend gets a send button and no delete button.
			if (DbUtil.getInstance().getContacts(mUserId) != null) {
				// 已经是自己的好友，改变类型为好友展示
				mType = TYPE_CONTACTS;
				initViewByType();
			} else if (!StaticData.getInstance().getUserID().equals(mUserId)) {
				// 不是自己的好友，加好友
				mSubmit.setText(R.string.addFriend);
			} else {
				// 是自己，隐藏加好友按钮
				mSubmit.setVisibility(View.GONE);
			}

			mDelete.setVisibility(View.GONE);
		} else if (mType == TYPE_VEIRFY) {
			mRemark.setVisibility(View.GONE);
			mMessage.setVisibility(View.GONE);
			mMobileNumRow.setVisibility(View.GONE);
			mMyZoneRow.setVisibility(View.GONE);
			mSubmit.setText(R.string.agreeVerify);
			mDelete.setVisibility(View.GONE);
		} else if (mType == TYPE_CONTACTS) {
			mMessage.setVisibility(View.GONE);
			mSubmit.setText(R.string.sendMsg);
		} else if (mType == TYPE_COVERSATION) {
			mRemark.setVisibility(View.GONE);
			mMessage.setVisibility(View.GONE);
			// Add-friend is offered only for another user who is not yet a contact; for oneself or
			// an existing contact, submit is hidden and delete stays visible.
			if (!StaticData.getInstance().getUserID().equals(mUserId)
					&& DbUtil.getInstance().getContacts(mUserId) == null) {
				// 不是自己的好友，加好友，隐藏删除好友按钮
				mSubmit.setText(R.string.addFriend);
				mDelete.setVisibility(View.GONE);
			} else {
				// 否则隐藏加好友按钮
				mSubmit.setVisibility(View.GONE);
			}
		}else if (mType == TYPE_COVERSATION_GROUP) {
			mRemark.setVisibility(View.GONE);
			mMessage.setVisibility(View.GONE);
			// Unlike the search branch, nothing is hidden after this recursion, so an existing
			// contact keeps the delete button with its normal label.
			if (DbUtil.getInstance().getContacts(mUserId) != null) {
				// 已经是自己的好友，改变类型为好友展示
				mType = TYPE_CONTACTS;
				initViewByType();
			} else if (!StaticData.getInstance().getUserID().equals(mUserId)) {
				// 不是自己的好友，加好友
				mSubmit.setText(R.string.addFriend);
				// The delete button is reused as a temporary-chat button here; onClick checks
				// TYPE_COVERSATION_GROUP to open a conversation instead of deleting.
				mDelete.setText(R.string.tempChat);
			} else {
				// 是自己，隐藏加好友和删除好友按钮
				mSubmit.setVisibility(View.GONE);
				mDelete.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 完善UI数据
	 */
	private void fillData() {
		// The locally cached record is drawn first; the server reply below replaces it later, keeping its remark.
		mUserInfo = DbUtil.getInstance().getUserInfoById(mUserId);
		// Does nothing when there is no local record; the screen then stays empty until the server
		// reply arrives.
		fillUserData();
		Map<String, String> param = new HashMap<String, String>();
		param.put("UID", mUserId);

		RequestListener<ResponseBean> l = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
				LogUtil.d(TAG, "请求用户详细start");
			}

			@Override
			public void onComplete(final ResponseBean bean) {
				LogUtil.d(TAG, "请求用户详细end");
				// Success is decided by an exact match on the reply's message text; any other text
				// is shown to the user as a toast.
				if ("请求成功".equals(bean.errorMsg)) {
					List<UserInfo> list = bean.resolveToListByGson(bean.success, UserInfo.class);
					if (!ListUtils.isEmpty(list)) {
						// 服务器的资料不带备注，保留本地的备注
						list.get(0).setRemark(mUserInfo == null ? null : mUserInfo.getRemark());
						mUserInfo = list.get(0);

						// Only contact and one-to-one conversation modes write the fresh record to
						// the database; in the other modes the reply is just broadcast.
						if (mType == TYPE_CONTACTS || mType == TYPE_COVERSATION) {
							 DbUtil.getInstance().updateUserInfo(mUserInfo);
						}

						// The redraw goes through this event so it happens in onEventMainThread,
						// just as the failure branch below moves its toast onto the UI thread with
						// runOnUiThread.
						ContactsEvent postEvent = new ContactsEvent(ContactsEvent.Type.update);
						postEvent.setUserInfo(mUserInfo);
						EventBus.getDefault().post(postEvent);
					}
				} else {
					// 通讯失败
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), bean.errorMsg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};

		EduSunApp.getInstance().mHttpFactory.helper(param, l, "EDU1101");
	}

	private void fillUserData() {
		if (mUserInfo != null) {
			mImageLoader.DisplayImage(mUserInfo.getHeadUrl(), mHead);
			StringBuilder s = new StringBuilder();
			// With remark "Dad" and real name "Li" the name reads "Dad（Li）"; with no remark it is
			// just "Li".
			if (mUserInfo.getRemark() == null) {
				s.append(mUserInfo.getRealName());
			} else {
				s.append(mUserInfo.getRemark()).append("（").append(mUserInfo.getRealName()).append("）");
			}
			mName.setText(s.toString());
			mLoginName.setText(getString(R.string.loginName, mUserInfo.getLoginName()));
			mLevel.setText(mUserInfo.getLevel());
			if (!ListUtils.isEmpty(mUserInfo.getStudents())) {
				s = new StringBuilder();
				for (int i = 0; i < mUserInfo.getStudents().size(); i++) {
					ChInfo stu = mUserInfo.getStudents().get(i);
					s.append(stu.getRealName()).append(" ");
					// Gender codes "0" and "1" map to the two labels and any other value adds
					// nothing; each student takes one line, with no newline after the last.
					if ("0".equals(stu.getGender())) {
						s.append("男").append(" ");
					} else if ("1".equals(stu.getGender())) {
						s.append("女").append(" ");
					}
					s.append(stu.getClsName() == null ? "" : stu.getClsName());
					if (i < mUserInfo.getStudents().size() - 1) {
						s.append("\n");
					}
				}

				mChild.setText(s.toString());
			} else {
				mChildInfoRow.setVisibility(View.GONE);
			}

			mMobileNum.setText(mUserInfo.getTel());
			mSignature.setText(mUserInfo.getSignature());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit:
				// mType is still TYPE_SEARCH only if the user was not a contact when the view was
				// built, so this check catches a friendship added since then.
				if (mType == TYPE_SEARCH) {
					if (DbUtil.getInstance().getContacts(mUserId) != null) {
						UIHelper.showUserConversation(this, mUserInfo);
					} else {
						Intent i = new Intent(this, VerifyActivity.class);
						i.putExtra(EXTRA_USER_ID, mUserId);
						startActivity(i);
					}
				} else if (mType == TYPE_VEIRFY) {
					new AgreeTask().execute();
				} else if (mType == TYPE_CONTACTS) {
					// Without loaded user info nothing opens, but the screen still finishes below.
					if (mUserInfo != null)
                        if(isShowDetail!=null&&isShowDetail.length()>0){
                            UIHelper.showUserConversation(this, mUserInfo,isShowDetail);
                        }else {
                            UIHelper.showUserConversation(this, mUserInfo);
                        }
				} else if (mType == TYPE_COVERSATION) {
					Intent i = new Intent(this, VerifyActivity.class);
					i.putExtra(EXTRA_USER_ID, mUserId);
					startActivity(i);
				}else if (mType == TYPE_COVERSATION_GROUP) {
					Intent i = new Intent(this, VerifyActivity.class);
					i.putExtra(EXTRA_USER_ID, mUserId);
					startActivity(i);

				}

				// Every submit branch closes this screen, so in verify mode AgreeTask's result is
				// handled after finish has already been requested.
				finish();
				break;
			case R.id.backButton:
				finish();
				break;
			case R.id.remarkButton:
				// The remark editor receives the stored database record, not the possibly newer
				// server copy held in mUserInfo.
				startActivityForResult(
						new Intent(this, ChangeRemarkActivity.class).putExtra("userInfo",
								DbUtil.getInstance().getUserInfoById(mUserId)), REQUEST_CODE_REMARK);
				break;
			case R.id.delete:
				// In group mode this button was relabelled as temporary chat, so it opens a
				// conversation instead of deleting.
				if(mType == TYPE_COVERSATION_GROUP){
                    if(isShowDetail!=null&&isShowDetail.length()>0){
                        UIHelper.showUserConversation(this, mUserInfo,isShowDetail);
                    }else {
                        UIHelper.showUserConversation(this, mUserInfo);
                    }
				}else{
					new DeleteTask().execute();
				}

				break;
		}
	}

	/**
	 * Removes the contact from the XMPP roster off the UI thread; the button stays disabled
	 * meanwhile and is re-enabled only on failure.
	 */
	private class DeleteTask extends AsyncTask<Void, Void, Integer> {
		protected void onPreExecute() {
			mDelete.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// 1 means the roster call returned without an XMPPException; any other exception type
			// is not caught here.
			int result = 0;

			try {
				XmppService.getInstance().getContactsManager().removeContacts(mUserId);
				result = 1;
			} catch (XMPPException e) {
				LogUtil.e(TAG, "XMPP Roster删除失败", e);
			}

			return result;
		}

		protected void onPostExecute(Integer result) {
			if (result == 1) {
				Toast.makeText(getApplicationContext(), R.string.deleteSuccess, Toast.LENGTH_LONG).show();

				// The local contact row is deleted only after the roster removal succeeded, so a
				// failed call leaves both unchanged.
				DbUtil.getInstance().deleteContacts(mUserId);

				EventBus.getDefault().post(new ContactsEvent(ContactsEvent.Type.delete));
                setResult(RESULT_DELETE_USER);
				finish();
			} else {
				mDelete.setEnabled(true);
				Toast.makeText(getApplicationContext(), R.string.connectFail, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Accepts a pending friend request over XMPP; on success it stores the new-friend entry with
	 * status 3 and opens the contact list, and on failure it re-enables the button.
	 */
	private class AgreeTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			mSubmit.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result = 0;
			try {
				XmppService.getInstance().getContactsManager().agreeVerify(mUserId);
				result = 1;
			} catch (XMPPException e) {
				LogUtil.e(TAG, "验证通过失败", e);
			}

			return result;
		}

		protected void onPostExecute(Integer result) {
			if (result == 1) {
				NewFriend newFriend = new NewFriend();
				newFriend.setUserId(mUserId);
				newFriend.setStatus(3);
				DbUtil.getInstance().updateNewFriend(newFriend);

				Intent intent = new Intent(getApplicationContext(), ContactsActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), R.string.connectFail, Toast.LENGTH_LONG).show();
				mSubmit.setEnabled(true);
			}
		}
	}

	/**
	 * Delete events are built without user info, so the type check must come before getUserInfo is
	 * read; this handler also receives the events fillData posts.
	 */
	public void onEventMainThread(ContactsEvent event) {
		if (event.getType() == ContactsEvent.Type.update) {
			// Only events for the user shown here trigger a redraw, and the redraw uses the event's
			// payload with the stored remark: a server copy (ContactsManager) carries no remark.
			if (mUserId.equals(event.getUserInfo().getId())) {
				UserInfo stored = DbUtil.getInstance().getUserInfoById(mUserId);
				mUserInfo = event.getUserInfo();
				mUserInfo.setRemark(stored == null ? null : stored.getRemark());
				fillUserData();
			}
		}
	}
}
