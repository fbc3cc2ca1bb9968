/*
 * Holds a fixed pool of three worker threads and one shared instance of each feature helper, which
 * callers fetch through the getters. helper runs a request on the pool: it calls listener.onStart,
 * performs the blocking HttpCon.GetJson call, wraps the text in a ResponseBean and passes it to
 * onComplete.
 */
package com.bratanor.httpclient;

import com.bratanor.edusun.friendlist.GetTrendsDataHelper;
import com.bratanor.edusun.main.attendace.LeaveAttendanceHelper;
import com.bratanor.edusun.main.attendace.StudentAttendanceHelper;
import com.bratanor.edusun.main.question.GetQuestionDataHelper;
import com.bratanor.edusun.main.work.HomeWorkHelper;
import com.bratanor.edusun.setting.SettingHelper;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpFactory {
	
	private Executor mPool=Executors.newFixedThreadPool(3);
	private HomeWorkHelper mHomeWorkHelper=new HomeWorkHelper();
	private GetTrendsDataHelper mTrendsDataHelper=new GetTrendsDataHelper();
	private SettingHelper mSettingHelper=new SettingHelper();
	private StudentAttendanceHelper mStudentAttendanceHelper=new StudentAttendanceHelper();
	private LeaveAttendanceHelper mLeaveAttendanceHelper=new LeaveAttendanceHelper();
	private GetQuestionDataHelper mGetQuestionDataHelper=new GetQuestionDataHelper();
	
	public void helper(final Map<String, String> param,final RequestListener<ResponseBean>listener,final String ImplCode){
		mPool.execute(new Runnable(){

			@Override
			public void run() {
				// Both listener callbacks run on a pool thread, not the main thread, so a listener
				// must post any UI work itself; at most three requests run at once and the rest
				// queue.
				listener.onStart();
				ResponseBean bean=new ResponseBean(HttpCon.GetJson(param,ImplCode));
				listener.onComplete(bean);
				
			}});
	}
	public Executor getPool(){
		return mPool;
	}
	public HomeWorkHelper getHomeWorkHelper(){
		return mHomeWorkHelper;
	}
	public GetTrendsDataHelper getTrendsDataHelper(){
		return mTrendsDataHelper;
	}
	public SettingHelper getSettingHelper(){
		return mSettingHelper;
	}
	
	public StudentAttendanceHelper getStudentAttendanceHelper(){
		return mStudentAttendanceHelper;
	}
	public LeaveAttendanceHelper getmLeaveAttendanceHelper(){
		return mLeaveAttendanceHelper;
	}
	public GetQuestionDataHelper getmGetQuestionDataHelper(){
		return mGetQuestionDataHelper;
	}
}
