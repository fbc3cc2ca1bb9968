/*
 * Lets the user change their password. The new-password field strips a typed CJK ideograph as it
 * arrives. The confirm button runs a chain of local checks, and only when all of them pass is an
 * OPWD/NPWD request sent through the app-wide HttpFactory. The request listener turns the reply
 * into message codes on the handler field, which shows or dismisses the loading dialog and shows a
 * toast with the result on the thread that created the activity. The new password is held in the
 * Password field from sending until a success message copies it into StaticData.
 */
package com.bratanor.edusun.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.Utils;
import com.bratanor.widget.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePswActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_back;
	private Button btn_send;

	private EditText edt_oldPassword;
	private EditText edt_newPassword;
	private EditText edt_newSurePassword;

	private HttpFactory mHttpFactory;

	private String returnMsg="";
	/**
	 * Holds the new password between sendChangePassword and handler case 0, which writes it to
	 * StaticData; each send overwrites it.
	 */
	private String Password;
	private LoadingDialog mLoadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_psw);
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		init();
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.setting_btn_return);
		btn_send = (Button) findViewById(R.id.setting_btn_sure);
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		edt_oldPassword = (EditText) findViewById(R.id.setting_old_password);
		edt_newPassword = (EditText) findViewById(R.id.setting_new_password);
		edt_newSurePassword = (EditText) findViewById(R.id.setting_new_sure_password);
		
		edt_newPassword.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String getContent=edt_newPassword.getText().toString().trim();
				// The check is equality on the trimmed text, so the toast appears when an edit
				// leaves exactly 16 characters, for example on typing the 16th; the cursor is then
				// moved to the end.
				if(getContent.length()==16)
				{
					Toast.makeText(ChangePswActivity.this, "最多输入16个字符!", Toast.LENGTH_LONG).show();
					edt_newPassword.setSelection(edt_newPassword.getText().length());
					
				}
				// Only the last character is tested. If it is an ideograph, the text from one
				// before the cursor to the selection end is deleted: typing "ab中" with the cursor
				// at 3 deletes index 2 to 3 and leaves "ab". setText re-enters this watcher, and
				// that second pass finds a non-ideograph or empty text and stops.
				if (s.length() != 0) {
					char ch = s.charAt(s.length() - 1);
					boolean isChanese = checkChar(ch);
					selectionStart = edt_newPassword.getSelectionStart();
					selectionEnd = edt_newPassword.getSelectionEnd();
					if (isChanese) {
						s.delete(selectionStart - 1, selectionEnd);
						edt_newPassword.setText(s);
						edt_newPassword.setSelection(s.length());
						Toast.makeText(ChangePswActivity.this, "请输入字符！",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_btn_return:
			// Hides the soft keyboard, then closes the screen without sending anything.
			hiddenInputEnabled();
			finish();
			break;
		case R.id.setting_btn_sure:
			logic();
			break;
		}
	}

	public boolean checkChar(char oneChar) {

		// True for chars from U+4E00 to U+9FBB inclusive, inside the CJK Unified Ideographs block;
		// the new-password watcher uses it.
		if (oneChar >= 0x4E00 && oneChar <= 0x9FBB) {
			return true;
		} else {
			return false;
		}
	}

	private void logic() {

		String oldPassword = edt_oldPassword.getText().toString();
		String newPassword = edt_newPassword.getText().toString();
		String newSurePassword = edt_newSurePassword.getText().toString();

		// Checks run in this order and stop at the first failure, each with its own toast. For
		// example, old "abc123" with new and confirm "abc 12" passes the length (6), difference
		// and match checks, but Utils.containWhiteSpace then rejects it.
		if ("".equals(oldPassword)) {
			Toast.makeText(ChangePswActivity.this, "原密码不能为空", Toast.LENGTH_SHORT)
					.show();
		}else if ("".equals(newPassword)) {
			Toast.makeText(ChangePswActivity.this, "新密码不能为空", Toast.LENGTH_SHORT)
					.show();
		}else if(newPassword.length()<6){
			Toast.makeText(ChangePswActivity.this, "新密码不能少于6个字符", Toast.LENGTH_SHORT)
					.show();
		}  else if ("".equals(newSurePassword)) {
			Toast.makeText(ChangePswActivity.this, "确认新密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if(oldPassword.equals(newPassword)){
			Toast.makeText(ChangePswActivity.this, "新密码和原密码不能一样", 
					Toast.LENGTH_SHORT).show();
		}else if (newPassword.equals(newSurePassword)==false) {
			Toast.makeText(ChangePswActivity.this, "确认密码错误，请重新输入",
					Toast.LENGTH_SHORT).show();
		} else if(Utils.containWhiteSpace(newPassword)){
			Toast.makeText(ChangePswActivity.this, "密码中有空格，请重新输入",
					Toast.LENGTH_SHORT).show();
		} else {

			sendChangePassword(oldPassword, newPassword);
		}
	}

	// 判断字符串是否全是空格的方法：
	public boolean isWhiteSpace(String input) {
		// True for an empty string or one made only of whitespace, because the pattern allows zero
		// or more \s between start and end.
		boolean retBool = input.matches("^\\s*$");
		return retBool;
	}

	// 判断字符串中是否含有空格的方法：
	public static boolean containWhiteSpace(String input) {
		// find() succeeds on the first whitespace char anywhere, so "ab c" gives true and "abc"
		// gives false.
		Pattern pattern = Pattern.compile("\\s");
		Matcher matcher = pattern.matcher(input);
		boolean found = matcher.find();
		return found;
	}
	/**
	 * 请求服务器，发送修改密码请求
	 * @param oldPassword
	 * @param newPassword
	 */
	private void sendChangePassword(final String oldPassword,
			final String newPassword) {
		// Stored before the request so that handler case 0 can persist the same password that was
		// sent.
		Password = newPassword;
		Map<String, String> param = new HashMap<String, String>();
		param.put("OPWD", oldPassword);
		param.put("NPWD", newPassword);

		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
				
				// Code 3 shows the loading dialog and creates it on first use.
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onComplete(ResponseBean bean) {
				returnMsg = bean.errorMsg;
				// Only this exact success text in errorMsg leads to parsing the reply; any other
				// text goes to code 2, which shows errorMsg itself in a toast.
				if(returnMsg.equals("请求成功"))
				{
					// Reads the status from the first parsed element, so an empty list throws
					// here. STA "0" means the password was changed, "2" means the old password was
					// rejected, and any other value goes to code 2.
					List<Return> list = bean.resolveToListByGson(bean.success, Return.class);
					String sta=list.get(0).getSTA();
					if("0".equals(sta))
					{
						handler.sendEmptyMessage(0);
					}
					else if("2".equals(sta))
					{
						handler.sendEmptyMessage(1);
					}
					else
					{
						handler.sendEmptyMessage(2);
					}
				}
				else
				{
					handler.sendEmptyMessage(2);
				}

			}

		};

		mHttpFactory.getSettingHelper().sendChangePassword(
				mHttpFactory.getPool(), param, listener);
	}

	private void hiddenInputEnabled() {
		// peekDecorView gives null when the window has no decor yet, and the token is null when it
		// is not attached; in either case there is no keyboard to hide.
		View v = getWindow().peekDecorView();
		if (null != v && v.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	/**
	 * Built without a Looper argument, so it binds to the thread that creates the activity and
	 * runs the dialog and toast work there. Codes: 0 success, 1 wrong old password, 2 other
	 * failure, 3 request started.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:	
				// Dismisses the dialog, saves the new password and the changed flag in StaticData,
				// and then clears all three fields.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				//更新配置文件中密码
				StaticData.getInstance().setUserPWD(Password);	
				StaticData.getInstance().setChangePW(true);
				Toast.makeText(ChangePswActivity.this, "修改密码成功！", Toast.LENGTH_LONG).show();
				edt_oldPassword.setText("");
				edt_newPassword.setText("");
				edt_newSurePassword.setText("");
				break;
			case 1:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(ChangePswActivity.this, "原密码错误！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				// returnMsg is the server's errorMsg; when the request succeeded but STA had an
				// unexpected value, it still holds the success text.
				Toast.makeText(ChangePswActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if(mLoadingDialog == null){
					mLoadingDialog = new LoadingDialog(ChangePswActivity.this, "修改中...");
				}
				mLoadingDialog.show();
				break;
			}
		};

	};

	/**
	 * Reply row parsed from bean.success. STA starts as an empty string, which falls into the
	 * generic failure branch.
	 */
	public class Return{
		
		private String STA="";

		public String getSTA() {
			return STA;
		}

		public void setSTA(String sTA) {
			STA = sTA;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog's window from outliving the activity. The reference is
		// cleared only if the dialog was showing.
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		super.onDestroy();
	}
}
