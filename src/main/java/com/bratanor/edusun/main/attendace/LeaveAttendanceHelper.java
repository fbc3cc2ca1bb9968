/*
 * Runs each leave-related server call off the caller's thread. Every public method queues one task
 * on the given Executor that calls onStart, sends a blocking HttpCon.GetJson with a parameter map
 * and a service code, wraps the raw reply string in a ResponseBean, and passes it to onComplete.
 * Both callbacks run on the pool thread, so callers must move any UI work to the main thread
 * themselves. The methods differ only in the service code and in how the parameter map is built.
 */
package com.bratanor.edusun.main.attendace;

import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class LeaveAttendanceHelper {
	/**
	 * 老师确认请假
	 * @param pool
	 * @param param
	 * @param listener
	 */
	public void teaConfirmLeaveRequestParam(Executor pool,final LeaveRequestParam param,
			final RequestListener<ResponseBean> listener) {

		// onStart, the request and onComplete all run in this one pool task, in that order.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = getTeaConfirmResult(param);
				listener.onComplete(bean);
			}
		});
	}

    private ResponseBean getTeaConfirmResult(LeaveRequestParam param) {
		// The second argument is the service code that selects the server operation; the map
		// supplies its fields.
		String response = HttpCon.GetJson(param.getParams(), "EDU10303");
		ResponseBean bean = new ResponseBean(response);
		return bean;
	}
	/**
	 * 获取某班级请假列表信息
	 * @param pool
	 * @param param
	 * @param listener
	 */
	public void getAttenLeaveRequestParam(Executor pool,
			final LeaveRequestParam param,
			final RequestListener<ResponseBean> listener) {

		// Used for paged list requests; the map carries the MID cursor and IPG page size.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = getAttenLeaveResult(param);
				listener.onComplete(bean);
			}
		});
	}

    private ResponseBean getAttenLeaveResult(LeaveRequestParam param) {
		String response = HttpCon.GetJson(param.getParams(), "EDU10302");
		ResponseBean bean = new ResponseBean(response);
		return bean;
	}
	/**
	 * 获取某条请假信息
	 * @param pool
	 * @param param
	 * @param listener
	 */
	public void getSingleLeaveRequestParam(Executor pool,
			final LeaveRequestParam param,
			final RequestListener<ResponseBean> listener) {
		
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = getSingleLeaveResult(param);
				listener.onComplete(bean);
			}
		});
	}
	
	private ResponseBean getSingleLeaveResult(LeaveRequestParam param) {
		String response = HttpCon.GetJson(param.getParams(), "EDU10304");
		ResponseBean bean = new ResponseBean(response);
		return bean;
	}
	/**
	 * 家长请假获取班级学生列表
	 * @param pool
	 * @param clid
	 * @param listener
	 */
    public void getLeaveStudentRequestParam(Executor pool, final String clid, final RequestListener<ResponseBean> listener) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
                ResponseBean bean = getLeaveStudentResult(clid);
				listener.onComplete(bean);
			}
		});
	}
	
    private ResponseBean getLeaveStudentResult(String clid) {
		// This call takes only a class id, so it builds its own map rather than a
		// LeaveRequestParam.
		Map<String, String> mMap = new HashMap<>();
		mMap.put("CID", clid);
		String response = HttpCon.GetJson(mMap, "EDU10305");
		ResponseBean bean = new ResponseBean(response);
		return bean;
	}
	/**
	 * 家长请假
	 * @param pool
	 * @param param
	 * @param listener
	 */
    public void stuLeaveRequestParam(Executor pool, final LeaveRequestParam param, final RequestListener<ResponseBean> listener) {
		
		// The map here comes from the seven-argument constructor with times, teacher, content,
		// student, state and class.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
                ResponseBean bean = stuLeaveResult(param);
				listener.onComplete(bean);
			}
		});
	}
	
    private ResponseBean stuLeaveResult(LeaveRequestParam param) {
		String response = HttpCon.GetJson(param.getParams(), "EDU10301");
		ResponseBean bean = new ResponseBean(response);
		return bean;
	}
}
