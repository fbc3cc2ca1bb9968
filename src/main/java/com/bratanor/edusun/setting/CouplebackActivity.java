/*
 * Collects a feedback message of up to 120 characters and sends it with PLAT and CNT parameters
 * through the app's HttpFactory. A watcher on the text box updates a remaining-character counter,
 * trims input past the limit, and enables the send button only when the text holds a
 * non-whitespace character. That enabled state also decides whether leaving, by the return button
 * or the back key, first asks for confirmation. Request progress and results come back as message
 * codes on the handler field, which drives the loading dialog and the toasts.
 */
package com.bratanor.edusun.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class CouplebackActivity extends BaseActivity{

	private TextView tv_num;
	private EditText tv_content;
	private Button btn_send;

	private HttpFactory mHttpFactory;

	/**
	 * Character limit. The counter shows num minus the current length, so 5 typed characters show
	 * 115.
	 */
	private int num = 120;
	private String returnMsg;
	private LoadingDialog mLoadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupleback);
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		initUI();
	}
	

	private void initUI() {
		findViewById(R.id.feedback_btn_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEditTip();
					}
				});
		btn_send = (Button) findViewById(R.id.feedback_btn_send);
		// Starts disabled so that nothing can be sent until the watcher finds a non-whitespace
		// character.
		btn_send.setEnabled(false);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
		tv_num = (TextView) findViewById(R.id.feedback_tv_num);
		tv_content = (EditText) findViewById(R.id.feedback_edit_content);
		
		tv_content.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Keeps the text seen before the edit for the over-limit check below.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = num - s.length();
				tv_num.setText("" + number);
				selectionStart = tv_content.getSelectionStart();
				selectionEnd = tv_content.getSelectionEnd();

				// When the text is longer than num, deletes the character before the cursor,
				// resets the text, and puts the cursor back at the old selection end.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					tv_content.setText(s);
					tv_content.setSelection(tempSelection);
				}

				if ("".equals(tv_content.getText().toString())) {
					btn_send.setEnabled(false);
					btn_send.setTextColor(0xffabb1b4);
				} else {
					String str = tv_content.getText().toString();
					if (str.length() != 0) {
						// Scans until the first non-whitespace character: "a" or " a" enables the
						// button and turns its text black, while text made only of whitespace,
						// such as three spaces, leaves it disabled and gray.
						for (int i = 0; i < str.length(); i++) {
							char ch = s.charAt(i);
							if (!Character.isWhitespace(ch)) {
								btn_send.setEnabled(true);
								btn_send.setTextColor(Color.BLACK);
								break;
							} else {
								btn_send.setEnabled(false);
								btn_send.setTextColor(0xffabb1b4);
							}
						}
					}
				}
			}
		});

	}
    /*
     * 检查是否是中文
     */
	public boolean checkChar(char oneChar) {

		// True only for chars from U+4E00 to U+9FBB inclusive.
		if (oneChar >= 0x4E00 && oneChar <= 0x9FBB) {
			return true;
		} else {
			return false;
		}
	}

	private void sendFeedback() {
		String content = tv_content.getText().toString();
		// Content is sent untrimmed; whitespace-only text cannot reach here through the button,
		// because the watcher keeps it disabled.
		if ("".equals(content)) {
			Toast.makeText(CouplebackActivity.this, "反馈内容不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> param = new HashMap<String, String>();
			param.put("PLAT", "1");
			param.put("CNT", content);

			RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
				@Override
				public void onStart() {
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onComplete(ResponseBean bean) {
					returnMsg = bean.errorMsg;
					// Here an empty errorMsg is the success signal; any other text is shown to the
					// user through code 3.
					if(returnMsg.equals(""))
					{
						RetStatus ret = (RetStatus) bean.resolveToObject(RetStatus.class);
						// RET "0" means the feedback was sent; any other value, including the
						// default empty string, gives the failure toast.
						String sta = ret.getRET();
						if ("0".equals(sta)) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}   
					}
					else
					{
						handler.sendEmptyMessage(3);
					}


				}

			};

			mHttpFactory.getSettingHelper().sendFeedback(mHttpFactory.getPool(),
					param, listener);
		}
	}

	private void showEditTip() {
		// An enabled button means there is unsent, non-blank text, so only then is the user asked
		// to confirm; only the OK action closes the screen.
		if (btn_send.isEnabled()) {
			new ConfirmDialog(CouplebackActivity.this).setTitle("提示")
					.setContent(getString(R.string.edit_content))
					.setConfirm_cancel("取消").setConfirm_ok("确定")
					.setCancelables(false).setCancelListener(null)
					.setOkListener(new ConfirmDialog.ConfirmOkListener() {

						@Override
						public void onConfirmOkClick() {
							finish();
						}
					}).show();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the back key through the same check so that it cannot skip the confirmation.
		showEditTip();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Codes: 0 shows the loading dialog, 1 success, 2 server refusal, 3 request error
			// text; each of 1 to 3 dismisses the dialog first.
			switch (msg.what) {
			case 0:
				if(mLoadingDialog == null){
					mLoadingDialog = new LoadingDialog(CouplebackActivity.this, getResources().getString(R.string.main_send));
				}
				mLoadingDialog.show();
				break;
			case 1:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(CouplebackActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				// Clearing the text runs the watcher again, which resets the counter to 120 and
				// disables the send button.
				tv_content.setText("");
				break;
			case 2:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(CouplebackActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				break;
				
			case 3:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(CouplebackActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	public class RetStatus{
		private String RET = "";

		public String getRET() {
			return RET;
		}

		public void setRET(String rET) {
			RET = rET;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses a showing dialog so its window does not outlive the activity; the reference is
		// dropped only in that case.
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		super.onDestroy();
	}
	
}
