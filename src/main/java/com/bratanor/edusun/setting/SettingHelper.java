/*
 * Runs the settings HTTP requests (password change, feedback, update check) on the caller's
 * Executor. Each public method queues a task that calls onStart, fetches JSON through
 * HttpCon.GetJson with a fixed request code, wraps the text in a ResponseBean and passes it to
 * onComplete.
 */
package com.bratanor.edusun.setting;

import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.Map;
import java.util.concurrent.Executor;

public class SettingHelper {
	/**
	 * 修改密码
	 * 
	 * @param pool
	 * @param param
	 * @param listener
	 */
	public void sendChangePassword(Executor pool, final Map<String, String> param, final RequestListener<ResponseBean> listener) {
		// Both callbacks run in order on the pool thread, not the UI thread. Callers must switch
		// threads before touching views, as SettingActivity does through its handler.
		pool.execute(new Runnable() {

			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = ChangePassword(param);
				listener.onComplete(bean);
			}
		});
	}

	private ResponseBean ChangePassword(Map<String, String> map) {
		String response = HttpCon.GetJson(map, "EDU1105");
		return new ResponseBean(response);
	}

	public void sendFeedback(Executor pool, final Map<String, String> param, final RequestListener<ResponseBean> listener) {
		pool.execute(new Runnable() {

			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = Feedback(param);
				listener.onComplete(bean);
			}
		});
	}

	private ResponseBean Feedback(Map<String, String> map) {
		String response = HttpCon.GetJson(map, "EDU10003");
		return new ResponseBean(response);
	}

	/**
	 * 升级接口
	 * 
	 * @param pool
	 * @param param
	 * @param listener
	 */
	public void upDataSoftWare(Executor pool, final Map<String, String> param, final RequestListener<ResponseBean> listener) {
		pool.execute(new Runnable() {

			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = upData(param);
				listener.onComplete(bean);
			}
		});
	}

	private ResponseBean upData(Map<String, String> map) {
		String response = HttpCon.GetJson(map, "EDU3001");
		return new ResponseBean(response);
	}
}
