/*
 * Process-wide entry point for asynchronous POST requests. Each sendRequest builds an
 * AsyncHttpTask, which starts itself in its constructor, and routes its success or failure to the
 * caller's AsyncHttpStringResponse. Running tasks are kept in a map keyed by their tag, added in
 * onStart and removed in onFinish, so cancelRequest and cancelAllRequests can reach them.
 */
package com.bratanor.httpclient;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Http请求帮助类
 */
public class AsyncHttpHelper {

	private static AsyncHttpHelper helper = null;
	/**
	 * Keyed by the EDU route, so a second request on the same route replaces the first entry, and
	 * whichever finishes first removes the key.
	 */
	private HashMap<String, AsyncHttpTask> requests = new HashMap<String, AsyncHttpTask>();

	public static AsyncHttpHelper getInstance() {
		if (helper == null) {
			synchronized (AsyncHttpHelper.class) {
				if (helper == null) {
					helper = new AsyncHttpHelper();
				}
			}
		}
		return helper;
	}

	/***
	 * 网络请求
	 * @param params 请求参数
	 * @param EDU 网络请求EDU
	 * @param context 显示加载对话框所用的Context
	 * @param response 回调接口
	 */
	public void sendRequest(Map<String, String> params, String EDU, Context context, final AsyncHttpStringResponse response) {

		// No reference is kept here; the task registers itself in requests when onStart runs
		// during execute, and super.onStart shows the loading dialog for the given context.
		new AsyncHttpTask(params, EDU, context) {

			@Override
			public void onStart() {
				super.onStart();
				// 保存Http请求对象
				requests.put(getTag(), this);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
                // 完成后删除Http请求对象
				requests.remove(getTag());
			}

			@Override
			public void onSuccess(String result) {
				response.onSuccess(result);
			}

			@Override
			public void onFailure(String result) {
				response.onFailure(result);
			}
		};
	}
	/***
	 * 网络请求
	 * @param params 请求参数
	 * @param EDU 网络请求EDU
	 * @param response 回调接口
	 */
	public void sendRequest(Map<String, String> params, String EDU, final AsyncHttpStringResponse response) {

		new AsyncHttpTask(params, EDU) {

			@Override
			public void onStart() {
				// 保存Http请求对象
				requests.put(getTag(), this);
			}

			@Override
			public void onFinish() {
                // 完成后删除Http请求对象
				requests.remove(getTag());
			}

			@Override
			public void onSuccess(String result) {
				response.onSuccess(result);
			}
			@Override
			public void onFailure(String result) {
				response.onFailure(result);
			}
		};
	}

	/**
	 * 取消Http请求
	 */
	public void cancelRequest(String EDU) {
		AsyncHttpTask task = requests.get(EDU);
		if (task != null) {
			// Removes the entry only when cancel succeeds; a cancelled task also reaches onFinish
			// later through onCancelled.
			if (task.cancelRequest()) {
				requests.remove(EDU);
			}
		}
	}

	/**
	 * 取消所有Http请求
	 */
	public void cancelAllRequests() {
		for (Map.Entry<String, AsyncHttpTask> entry : requests.entrySet()) {
			AsyncHttpTask task = entry.getValue();
			task.cancelRequest();
		}
		requests.clear();
		requests = new HashMap<String, AsyncHttpTask>();
	}
}
