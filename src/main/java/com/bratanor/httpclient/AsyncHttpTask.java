/*
 * Runs one POST through HttpCon.GetJson on an AsyncTask worker thread and reports back on the main
 * thread: onStart before the request, onFinish after it or on cancel, then onSuccess or onFailure.
 * With a context, onStart and onFinish show and dismiss a loading dialog. Construction calls
 * execute, so a task must be created on the main thread and runs once.
 */
package com.bratanor.httpclient;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bratanor.util.DialogUtils;

import java.util.Map;

/**
 * 异步网络请求类
 */
public class AsyncHttpTask extends AsyncTask<String, Progress, String> implements
		BaseAsyncHttpResponse {

    private DialogUtils dialogUtils;
	private String tag;
	private String EDU;
	private Context context;
	
	private Map<String, String> paramsMap;

	public AsyncHttpTask(Map<String, String> paramsMap, String EDU) {
		this(paramsMap, EDU, null);
	}
	
	/***
	 * Http请求线程类
	 * @param paramsMap 请求对应Web接口的参数
	 * @param EDU 请求对应Web接口的EDU
	 * @param showLoadingDialogContext 加载对话框显示和消失所需的Context，为null时不显示
	 */
	public AsyncHttpTask(Map<String, String> paramsMap, String EDU, Context showLoadingDialogContext) {
		this.paramsMap = paramsMap;
		this.EDU = EDU;
		this.context = showLoadingDialogContext;
		if(this.context!=null){
            dialogUtils = new DialogUtils(this.context);

		}
		// onStart()在execute()中同步调用，需在此之前设置tag
		this.tag = EDU;
		this.execute(EDU);
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "0";
	    this.tag = params[0];
		result = HttpCon.GetJson(paramsMap, EDU);
		return result;
	}

	@Override
	protected void onPreExecute() {
		onStart();
	}

	@Override
	protected void onPostExecute(String result) {
		onFinish();

		// HttpCon returns "0" for no network or a failed request, so "0", null or an empty body
		// all go to onFailure; onFinish already ran, so the dialog is closed before either
		// callback.
		if (!"0".equals(result)&&!TextUtils.isEmpty(result)) {
			onSuccess(result);
		} else {
			onFailure("网络连接失败");
		}
	}
	
	@Override
	protected void onCancelled() {
		onFinish();
	}

	@Override
	public void onStart() {
		if(this.context!=null){
			dialogUtils.showCustomProgressDialog();
		}
	}

	@Override
	public void onFinish() {
		if(this.context!=null){
			dialogUtils.dismissCustomProgressDialog();
		}
	}

	@Override
	public void onSuccess(String result) {}

	@Override
	public void onFailure(String result) {
	}
	
	public String getTag() {
		return tag;
	}
	
	/**
	 * 取消Http请求
	 */
	public boolean cancelRequest() {
		if(!isCancelled()) {
			return this.cancel(true);
		}
		return false;
	}

}
