package com.bratanor.edusun.friendlist.newfriendlist.hepler;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.bratanor.edusun.R;

/**
 * 说说评论、回复的输入框，创建后即显示在屏幕底部
 */
public class InputDialog extends Dialog {
	private EditText input_et;
	private Button send_btn;

	/**
	 * @param QID 说说id
	 * @param AID 被回复的评论id，评论说说时为null
	 * @param ZUID 被回复人id，评论说说时为null
	 * @param ZUNAME 被回复人名称，评论说说时为null
	 */
	public InputDialog(Context context, String QID, String AID, String ZUID, String ZUNAME) {
		super(context, R.style.myDialogTheme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_moment_input);
		setCanceledOnTouchOutside(true);
		input_et = (EditText) findViewById(R.id.moment_input_content);
		send_btn = (Button) findViewById(R.id.moment_input_send);
		if (!TextUtils.isEmpty(ZUNAME)) {
			input_et.setHint("回复" + ZUNAME + ":");
		} else {
			input_et.setHint("评论");
		}
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(p);
		window.setGravity(Gravity.BOTTOM);
		// 弹出时显示软键盘
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		show();
	}

	/** 发送按钮的点击 */
	public void setOnClickListener(View.OnClickListener listener) {
		send_btn.setOnClickListener(listener);
	}

	/** 输入的内容（去掉首尾空格） */
	public String getContent() {
		return input_et.getText().toString().trim();
	}

	/** 请求返回前禁止重复发送；可在网络回调的线程中调用 */
	public void setSendBtnClickable(final boolean clickable) {
		Runnable apply = new Runnable() {
			@Override
			public void run() {
				send_btn.setEnabled(clickable);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			apply.run();
		} else {
			send_btn.post(apply);
		}
	}
}
