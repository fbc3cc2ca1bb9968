/*
 * Loads one page of entries for a user from the server and hands the parsed response to a
 * listener. The request runs on the application's shared HTTP thread pool, so callers never block.
 */
package com.bratanor.edusun.main.document;

import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.HashMap;
import java.util.concurrent.Executor;

public class DocumentDataHelper {
	/**
	 * Taken from the application-wide HTTP factory, so these requests share threads with the rest
	 * of the app.
	 */
	private Executor pool = EduSunApp.getInstance().mHttpFactory.getPool();
	private static final String PAGE = "10";

	/**
	 * Each callback runs on the pool thread, not the UI thread. onStart fires before the blocking
	 * request and onComplete fires after it, so listeners must post any UI work.
	 */
	public void asyncGetJanyingData(final String userid,final String mixId,final String mtype,final RequestListener<ResponseBean> listener){
		pool.execute(new Runnable() {
			
			@Override
			public void run() {
				listener.onStart();
				ResponseBean bean = getJanyingData(userid, mixId, mtype);
				listener.onComplete(bean);
			}
		});
	}
	
	/**
	 * Blocks the calling thread until HttpCon returns. mixId is the paging cursor, and the page
	 * size is fixed by PAGE.
	 */
	private ResponseBean getJanyingData(final String userid,final String mixId,final String type){
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("AUTHORID", userid);// 用户Id
		mMap.put("MID", mixId);// 最后一条的id
		mMap.put("PASE", PAGE);// 每页条数
		mMap.put("TYPE", type);// 类型

		String response = HttpCon.GetJson(mMap, "EDU10200");

		return new ResponseBean(response);
	}
}
