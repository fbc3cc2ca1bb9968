/*
 * Holds one ProgressDialog per instance, created on the first show for the context given at
 * construction; show and dismiss may be called repeatedly.
 */
package com.bratanor.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框
 */
public class DialogUtils {
	private Context context;
	private ProgressDialog progressDialog;

	public DialogUtils(Context context) {
		this.context = context;
	}

	/** 显示加载对话框，不可取消 */
	public void showCustomProgressDialog() {
		// Created once and reused, so repeated show calls never stack dialogs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("加载中...");
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/** 关闭加载对话框 */
	public void dismissCustomProgressDialog() {
		// Safe to call before any show or after the dialog is already gone; it does nothing then.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
