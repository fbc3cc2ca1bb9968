/*
 * Screen where a student writes a leave request to a teacher and sends it to the server. Touching
 * the time fields or the recipient button starts a picker activity with request code 0, 1 or 2,
 * and onActivityResult writes the picked value back into the matching view. sendLeaveReq checks
 * the inputs, fills the shared leaveResp bean and starts the HTTP call. The call's listener posts
 * codes 0, 1 and 2 to handler, which shows the loading dialog, shows a toast, or returns leaveResp
 * as the result and finishes. A separate InputHandler hides the send bar while the root layout is
 * shrunk.
 */
package com.bratanor.edusun.main.attendace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.publicmodule.wheel.WheelMainActivity;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.DateUtil;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.xml.bean.LEAVERESP;
import com.bratanor.xml.bean.UserInfo;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentLeaveRequestActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener {

	public static final String TAG =StudentLeaveRequestActivity.class.getSimpleName() ;
	private Button btn_back, btn_obj, btn_send;
	private EditText edt_content, etStartTime, etEndTime;;
	private TextWatcher textWatchContent = null;
	private UserInfo recipient;
	private LoadingDialog mLoadingDialog = null;
	private HttpFactory mHttpFactory;
	/**
	 * Request bean built up in stages: sendLeaveReq fills it, the response listener adds the
	 * server ID and teacher details, and it goes back to the caller under the extra key
	 * "leaveResp".
	 */
	private LEAVERESP leaveResp;
	private String returnMsg;
	/**
	 * BIGGER and SMALLER travel in arg1 of MSG_RESIZE messages; MSG_RESIZE goes in what, so
	 * sharing the value 1 with BIGGER causes no clash.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private static final int MSG_RESIZE = 1;
	private TextView tv_obj;
	private ResizeLayout leave_main_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_leaverequest);
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		leaveResp = new LEAVERESP();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LinearLayout layContent = (LinearLayout) findViewById(R.id.lay_content);
		ScrollView noticeScroll = (ScrollView) findViewById(R.id.notice_scroll);
		int scrollHeight = noticeScroll.getHeight();
		int layContentHeight = layContent.getHeight();
		int contentHeight = edt_content.getMeasuredHeight();
		// Stretches the content box so the form fills the scroll view: min height = edit height +
		// (scroll height − content layout height). For example, scroll 800, layout 600 and edit
		// 200 give a minimum of 400. It is recomputed on every focus change from the current
		// heights.
		edt_content.setMinHeight(contentHeight + scrollHeight - layContentHeight);
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void initView() {
		tv_obj = (TextView) findViewById(R.id.recipient_tv_content);
		edt_content = (EditText) findViewById(R.id.new_leave_edit_content);
		btn_back = (Button) findViewById(R.id.new_leave_btn_back);
		btn_obj = (Button) findViewById(R.id.new_leave_btn_recipient);
		btn_send = (Button) findViewById(R.id.new_leave_send_btn);
		leave_main_layout = (ResizeLayout) findViewById(R.id.leave_main);
		// A shrinking height maps to SMALLER and anything else to BIGGER; the visibility change is
		// posted through mHandler and not made inside the resize callback.
		leave_main_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg =new Message();
				msg.what=MSG_RESIZE;
				msg.arg1=change;
				mHandler.sendMessage(msg);
			}
		});

		btn_back.setOnClickListener(this);
		btn_obj.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		etStartTime = (EditText) findViewById(R.id.start_tv_content);
		etEndTime = (EditText) findViewById(R.id.end_tv_content);
		etStartTime.setOnTouchListener(this);
		etEndTime.setOnTouchListener(this);
		// The content box gets touchListener, which returns false so normal editing still happens;
		// the time fields use this activity's onTouch, which consumes every event.
		edt_content.setOnTouchListener(touchListener);
		watchTextLength();
	}

	// Hides the send bar while the layout is shrunk (soft keyboard shown)
	@SuppressLint("HandlerLeak")
	class InputHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_RESIZE:
					if (msg.arg1 == BIGGER) {
						findViewById(R.id.leave_send_layout).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.leave_send_layout).setVisibility(View.GONE);
					}
					break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match the launches: 0 is the teacher picker (extra "info"), and 1 and 2
		// are the start and end time pickers (extra "datetime"). Results without extras are
		// ignored.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				if (data != null && data.getExtras() != null){
					UserInfo info = (UserInfo) data.getSerializableExtra("info");
					tv_obj.setText(info.getRealName());
					recipient= info;
				}
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				if (data != null && data.getExtras() != null) {
					String datetime = (String) data.getSerializableExtra("datetime");
					etStartTime.setText(datetime);
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				if (data != null && data.getExtras() != null) {
					String datetime = (String) data.getSerializableExtra("datetime");
					etEndTime.setText(datetime);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A picker opens only on ACTION_UP, so one tap opens it once, and returning true keeps the
		// field from handling the touch itself.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& v.getId() == R.id.start_tv_content) {
			Intent intent = new Intent(this, WheelMainActivity.class);
			startActivityForResult(intent, 1);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& v.getId() == R.id.end_tv_content) {
			Intent intent = new Intent(this, WheelMainActivity.class);
			startActivityForResult(intent, 2);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.new_leave_btn_back:
			showEditTip();
			break;
			case R.id.new_leave_btn_recipient:
				intent = new Intent(this, SelectTeacherAttendanceGetListActivity.class);
				startActivityForResult(intent, 0);
				break;
		case R.id.new_leave_edit_content:
			showKeybord();
			break;
		case R.id.new_leave_send_btn:
			sendLeaveReq();
			break;
		default:
			break;
		}
	}

	private void sendLeaveReq() {
		// Checks run in order: recipient, start, end, duration, reason. The first failure shows a
		// toast and returns before leaveResp is touched.
		if (recipient == null || "".equals(recipient.getId())) {
			Toast.makeText(StudentLeaveRequestActivity.this,  "请添加发送对象", Toast.LENGTH_SHORT).show();
			return;
		}
		String startTime = etStartTime.getText().toString();
		if ("".equals(startTime)) {
			Toast.makeText(StudentLeaveRequestActivity.this,   "请输入请假开始时间", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String endTime = etEndTime.getText().toString();
		if ("".equals(endTime)) {
			Toast.makeText(StudentLeaveRequestActivity.this,  "请输入请假结束时间", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		try {
			// The gap between end and start is compared with 30 * 60 * 1000 = 1,800,000, which
			// matches the 30-minute minimum in the toast when read as milliseconds. Unparsable
			// times show a format error instead.
			if (DateUtil.isAfterHowLong(endTime, startTime) < 30 * 60 * 1000){
				Toast.makeText(StudentLeaveRequestActivity.this, "请假时长至少30分钟", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (ParseException e) {
			Toast.makeText(StudentLeaveRequestActivity.this, "时间格式错误", Toast.LENGTH_SHORT).show();
			return;
		}


		String content = edt_content.getText().toString();
		if ("".equals(content)) {
			Toast.makeText(StudentLeaveRequestActivity.this,  "请输入请假事由",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Reject content made only of whitespace
		if (content.length() != 0) {
			boolean isNull=false;
			for(int i=0;i<content.length();i++){
				char ch;
				ch = content.charAt(i);
				if(!Character.isWhitespace(ch)){
					isNull=true;

					break;
				}else{
					isNull=false;
				}
			}
			if (!isNull) {
				Toast.makeText(StudentLeaveRequestActivity.this,  "请输入请假事由",
						Toast.LENGTH_SHORT).show();
				return ;
			}
		}

		leaveResp.setCID(StaticData.getInstance().getClassid());
		leaveResp.setCONTENT(content);
		leaveResp.setSTARTTIME(startTime);
		leaveResp.setENDTIME(endTime);
		// New requests are always sent with state "0", both in the bean and in the request.
		// TEANAME starts as the picker's real name and may be replaced on success.
		leaveResp.setSTATE("0");
		leaveResp.setSTUNAME(StaticData.getInstance().getUserName());
		leaveResp.setTEANAME(recipient.getRealName());

		// The request is issued here, and the listener may read leaveResp later, so the fields set
		// below are filled only after the call has started.
		sendLeaveRequest(startTime, endTime, recipient.getId(),
				content, StaticData.getInstance().getUserID(), "0",
				StaticData.getInstance().getClassid());
		// The photo URL and phone number come from the local database record of the current user.
		UserInfo i = DbUtil.getDatabase(StudentLeaveRequestActivity.this, "").getUserInfoById(StaticData.getInstance().getUserID());
		leaveResp.setPHURL(i.getHeadUrl());
		leaveResp.setPTEL(i.getTel());

	}

	public void sendLeaveRequest(String startTime, String endtime,
			String teaid, String content, String stuid, String state, String cid) {

		LeaveRequestParam param = new LeaveRequestParam(
				startTime, endtime, teaid, content, stuid, state, cid);
		// Callbacks only post messages to handler, and the dialog and toasts are shown when
		// handler processes them.
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>(){

			@Override
			public void onStart() {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onComplete(ResponseBean responsBean) {
				returnMsg = responsBean.errorMsg;
				// An empty errorMsg means the call returned, and RET "0" then counts as success. A
				// different RET, bad JSON or a non-empty errorMsg each post failure code 1.
				if (returnMsg.equals("")) {
					String json = responsBean.json ;
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(json);
						if (jsonObject.getString("RET").equals("0")) {
							leaveResp.setID(jsonObject.getString("ID"));
							// The bean is saved to the local database before the teacher details
							// below are added, so the stored copy keeps the picker's name.
							DbUtil.getDatabase(StudentLeaveRequestActivity.this, "").addSingleLeave(leaveResp);
							UserInfo info = DbUtil.getDatabase(StudentLeaveRequestActivity.this, "").getUserInfoById(recipient.getId());
							// THURL, TEANAME and LEAVETIME are set only when a local record for
							// the teacher exists with a non-empty head URL; LEAVETIME copies the
							// start time.
							if (info != null && !"".equals(info.getHeadUrl())) {
								leaveResp.setTHURL(info.getHeadUrl());
								leaveResp.setTEANAME(info.getRealName());
								leaveResp.setLEAVETIME(leaveResp.getSTARTTIME()) ;
							}
							Intent intent = new Intent();
							Bundle bundle =new Bundle();
							bundle.putSerializable("leaveResp", leaveResp);
							intent.putExtras(bundle);
							// The result is set before message 2 triggers finish, so the caller
							// receives the filled bean.
							setResult(RESULT_OK, intent);
							handler.sendEmptyMessage(2) ;
						}else {
							handler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(1);
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		};
		mHttpFactory.getmLeaveAttendanceHelper().stuLeaveRequestParam(mHttpFactory.getPool(), param, listener);
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog that is still showing before the activity goes away.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Code 0 creates the loading dialog on first use and reuses it after that; code 1 reports
	 * failure and keeps the screen open; code 2 reports success and closes the activity.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mLoadingDialog == null) {
					mLoadingDialog = new LoadingDialog(
							StudentLeaveRequestActivity.this, "正在发送...");
				}
				mLoadingDialog.show();
				break;
			case 1:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(StudentLeaveRequestActivity.this, "请假发送失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(StudentLeaveRequestActivity.this, "请假发送成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * This field initializer runs when the activity is constructed, before onCreate registers the
	 * resize listener that uses it.
	 */
	private InputHandler mHandler= new InputHandler();

	private View.OnTouchListener touchListener = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				showKeybord();
			}
			return false;
		}
		
	};
	private void hiddenInputEnabled() {
		// peekDecorView returns null if the window has no decor yet; without a window token the
		// hide call is skipped.
		View v = getWindow().peekDecorView();
		if (v != null && v.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	private void showKeybord() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard on the content box without forcing it.
		manager.showSoftInput(edt_content, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}


	private void showEditTip() {
		// The screen closes at once only when the start time, end time and reason are all empty; a
		// picked recipient alone does not count as an edit. Otherwise a non-cancelable dialog asks
		// first, and only OK hides the keyboard and finishes.
		if ("".equals(etStartTime.getText().toString()) &&
				"".equals(etEndTime.getText().toString()) &&
				"".equals(edt_content.getText().toString())) {
			hiddenInputEnabled();
			finish();
			return;
		} else{
			new ConfirmDialog(StudentLeaveRequestActivity.this).setTitle("提示").setContent(getString(R.string.edit_content))
					.setConfirm_cancel("取消").setConfirm_ok("确定").setCancelables(false).setCancelListener(null)
					.setOkListener(new ConfirmDialog.ConfirmOkListener() {
						@Override
						public void onConfirmOkClick() {
							hiddenInputEnabled();
							finish();
						}
					}).show();
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key takes the same confirm path as the on-screen back button.
		showEditTip();
	}

	public void watchTextLength(){
		textWatchContent = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {		}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {	}
			@Override
			public void afterTextChanged(Editable s) {
				String sub = edt_content.getText().toString();  
				// Only warns and does not cut the text: once the text reaches 500 characters,
				// every further change shows the toast again.
				if(sub.length() >= 500 ){  
				    Toast.makeText(StudentLeaveRequestActivity.this, "内容长度必须在500字以内", Toast.LENGTH_SHORT).show();   
				}  
			}
		};
		edt_content.addTextChangedListener(textWatchContent);
	}
}
