/*
 * A dialog with a title, a message and one button, filled from strings set through chainable
 * setters before it is shown. onCreate copies those fields into the layout once, so setter calls
 * made after the dialog was first created do not change what is on screen. Pressing the button
 * runs the optional AlertListener and then dismisses the dialog.
 */
package com.bratanor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratanor.edusun.R;

public class AlertsDialog extends Dialog {
	private String title; // title
	private String content; // content
	private String alert; // ok
	private Context mContext; // 上下文

	/**
	 * Optional; when null, the button only dismisses the dialog.
	 */
	private AlertListener alertListener;
	
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public AlertsDialog(Context context) {
		// Uses the dialog_style theme instead of the default dialog theme.
		super(context, R.style.dialog_style);
		mContext = context;
	}

	/**
	 * 获取title的值
	 * 
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置title
	 * 
	 * @param title
	 * @return
	 */
	public AlertsDialog setTitle(String title) {
		this.title = title;
		// Returns this so setters can be chained before show().
		return this;
	}

	/**
	 * 获取content的值
	 * 
	 * @return
	 */
	public String getContent() {
		return content;
	}
	
	/**
	 * 获取alertListener的值
	 * 
	 * @return
	 */
	public AlertListener getAlertOkListener() {
		return alertListener;
	}
	
	/**
	 * 设置alertListener
	 * 
	 * @param alertListener
	 * @return
	 */
	public AlertsDialog setAlertOkListener(AlertListener alertListener) {
		// Stored only; it is read when the button is pressed, so it may be set before or after
		// show().
		this.alertListener = alertListener;
		return this;
	}	

	/**
	 * 设置content
	 * 
	 * @param content
	 * @return
	 */
	public AlertsDialog setContent(String content) {
		this.content = content;
		
		return this;
	}
	
	
	/**
	 * 获取alert的值
	 * 
	 * @return
	 */
	public String getAlert() {
		return alert;
	}	
	
	/**
	 * 设置alert
	 * 
	 * @param alert
	 * @return
	 */
	public AlertsDialog setAlert(String alert) {
		this.alert = alert;
		return this;
	}	
	
	
	
	/**
	 * 设置是否可以取消
	 * 
	 * @param flag
	 * @return
	 */
	public AlertsDialog setCancelables(boolean flag) {
		// 设置是否可以取消
		setCancelable(flag);
		return this;
	}

	/**
	 * 取消
	 */
	public void dismiss() {

		super.dismiss();
	}

	/**
	 * 展示
	 */
	public void show() {

		super.show();
	}

	/**
	 * 创建
	 * 
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置ContentView
		setContentView(R.layout.dialog_alert);
		// The views exist only after setContentView, so these lookups must follow it.
		TextView tvTitle = (TextView) findViewById(R.id.alert_title); // title
		TextView tvContent = (TextView) findViewById(R.id.alert_content); 
		Button btnAlertOK = (Button) findViewById(R.id.alert_ok);
		tvTitle.setText(title);
		tvContent.setText(content);
		btnAlertOK.setText(alert);

		/**
		 * 确认
		 */
		btnAlertOK.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The listener runs before dismiss, so it still sees the dialog as showing.
				if (alertListener == null) {
					AlertsDialog.this.dismiss();
				} else {
					alertListener.onClick();
					AlertsDialog.this.dismiss();
				}
			}
		});
	}
	
	/**
	 * 确定按钮监听接口
	 */
	public interface AlertListener {
		/**
		 * Called at most once per button press, before the dialog closes.
		 */
		void onClick();
	}
}
