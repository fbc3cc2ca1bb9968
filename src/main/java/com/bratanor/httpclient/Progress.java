/*
 * Wraps one ProgressDialog built from the given context, showing it with a message either
 * cancellable by the back key or not, and dismissing it only while it is showing.
 */
package com.bratanor.httpclient;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 弹出框
 * 
 */
public class Progress {
	private ProgressDialog mProgressDialog;

	/**
	 * 弹出框构造
	 * 
	 * @param context
	 */
	public Progress(Context context) {
		mProgressDialog = new ProgressDialog(context);
	}

	/**
	 * 显示弹出框，可按退回键取消
	 * 
	 * @param MessageString
	 */
	public void showProgress(String MessageString) {
		mProgressDialog.setMessage(MessageString);
		mProgressDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
		mProgressDialog.show();
	}

	/**
	 * 显示弹出框,不可取消
	 * 
	 * @param MessageString
	 */
	public void showProgresFalse(String MessageString) {
		mProgressDialog.setMessage(MessageString);
		mProgressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
		mProgressDialog.show();
	}

	/**
	 * 关闭弹出框
	 */
	public void dismiss() {
		// The isShowing check lets dismiss be called when the dialog is already closed or was
		// never shown.
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
}
