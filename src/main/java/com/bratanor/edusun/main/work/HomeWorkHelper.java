/*
 * Runs homework server calls on an Executor supplied by the caller. Each public async method
 * submits a task that calls listener.onStart and then makes a blocking HttpCon.GetJson call with
 * the caller's parameters and a fixed operation code. The raw response is wrapped in a
 * ResponseBean and passed to listener.onComplete. Both callbacks run on whatever thread the
 * executor uses, so a listener that touches views must post its work back to the UI thread. The
 * private methods only differ in the operation code they send.
 */
package com.bratanor.edusun.main.work;

import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.Map;
import java.util.concurrent.Executor;

public class HomeWorkHelper {
	public void asyncGetHomeWorkTList(Executor pool, final Map<String, String> param,
			final RequestListener<ResponseBean> listener) {
		// onStart and onComplete are called in that order on the pool thread, with the blocking
		// request between them.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = getHomeWorkTList(param);
				listener.onComplete(bean);
			}
		});
	}

	/**
	 * Operation EDU1207.
	 */
	private ResponseBean getHomeWorkTList(Map<String, String> map) {
		String response = HttpCon.GetJson(map, "EDU1207");
		return new ResponseBean(response);
	}

	public void asyncGetDisscussList(Executor pool, final Map<String, String> param,
			final RequestListener<ResponseBean> listener) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = getDisscussList(param);
				listener.onComplete(bean);
			}
		});
	}

	/**
	 * Sends EDU1207, the same code as getHomeWorkTList, so the two lists differ only in the
	 * parameters the caller puts in the map.
	 */
	private ResponseBean getDisscussList(Map<String, String> map) {
		String response = HttpCon.GetJson(map, "EDU1207");
		return new ResponseBean(response);
	}

	public void asyncGetHomeWorkPList(Executor pool, final Map<String, String> param,
			final RequestListener<ResponseBean> listener) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = getHomeWorkPList(param);
				listener.onComplete(bean);
			}
		});
	}

	/**
	 * Operation EDU1001.
	 */
	private ResponseBean getHomeWorkPList(Map<String, String> map) {
		String response = HttpCon.GetJson(map, "EDU1001");
		return new ResponseBean(response);
	}

	public void asyncGetHomeWorkPSureList(Executor pool, final Map<String, String> param,
			final RequestListener<ResponseBean> listener) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = getHomeWorkPSureList(param);
				listener.onComplete(bean);
			}
		});
	}

	/**
	 * Operation EDU1208.
	 */
	private ResponseBean getHomeWorkPSureList(Map<String, String> map) {
		String response = HttpCon.GetJson(map, "EDU1208");
		return new ResponseBean(response);
	}

	public void asyncSendHomeWorkReview(Executor pool, final Map<String, String> param,
			final RequestListener<ResponseBean> listener) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = sendHomeWorkReview(param);
				listener.onComplete(bean);
			}
		});
	}

	/**
	 * Posting a review goes through the same GetJson call as the list reads; only the code EDU1008
	 * and the caller's parameters differ.
	 */
	private ResponseBean sendHomeWorkReview(Map<String, String> map) {
		String response = HttpCon.GetJson(map, "EDU1008");
		return new ResponseBean(response);
	}

	public void asyncSure(Executor pool, final Map<String, String> param, final RequestListener<ResponseBean> listener) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = sendSure(param);
				listener.onComplete(bean);
			}
		});
	}

	/**
	 * Operation EDU1005, with whatever parameters the caller supplies.
	 */
	private ResponseBean sendSure(Map<String, String> map) {
		String response = HttpCon.GetJson(map, "EDU1005");
		return new ResponseBean(response);
	}

	public void asyncGetQuestionTList(Executor pool, final Map<String, String> param,
			final RequestListener<ResponseBean> listener) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = getQuestionTList(param);
				listener.onComplete(bean);
			}
		});
	}

	/**
	 * Operation EDU2006.
	 */
	private ResponseBean getQuestionTList(Map<String, String> map) {
		String response = HttpCon.GetJson(map, "EDU2006");
		return new ResponseBean(response);
	}

	public void asyncGetCommentList(Executor pool, final Map<String, String> param,
			final RequestListener<ResponseBean> listener) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = getCommentList(param);
				listener.onComplete(bean);
			}
		});
	}

	/**
	 * Operation EDU1209.
	 */
	private ResponseBean getCommentList(Map<String, String> map) {
		String response = HttpCon.GetJson(map, "EDU1209");
		return new ResponseBean(response);
	}

	public void asyncDelteQuestionList(Executor pool, final Map<String, String> param,
			final RequestListener<ResponseBean> listener) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = getDelteQuestionList(param);
				listener.onComplete(bean);
			}
		});
	}

	/**
	 * Operation EDU2004. Despite the get prefix, this is the call behind asyncDelteQuestionList.
	 */
	private ResponseBean getDelteQuestionList(Map<String, String> map) {
		String response = HttpCon.GetJson(map, "EDU2004");
		return new ResponseBean(response);
	}
}
