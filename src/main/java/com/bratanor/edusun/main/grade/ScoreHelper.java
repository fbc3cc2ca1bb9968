/*
 * Sends the score requests of the grade screens over HTTP on the app's shared executor. Each
 * public method puts its parameters into a map under fixed keys and passes the map with a request
 * code to getRemoteData. getRemoteData runs the call on a pool thread and hands the result to the
 * listener. Callbacks therefore arrive off the main thread, and callers post to a Handler before
 * touching views.
 */
package com.bratanor.edusun.main.grade;

import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class ScoreHelper{

	/**
	 * The executor from the app's HTTP factory, read once in the constructor; EduSunApp must be
	 * set up before any ScoreHelper is made.
	 */
	private Executor pool = null;

	public ScoreHelper(){
		pool = EduSunApp.getInstance().mHttpFactory.getPool();
	}

	// 获取全部成绩信息(教师)
	public void getScoreTeacher(String clId,RequestListener<ResponseBean> listener){
		Map<String,String> request = new HashMap<String,String>();
		request.put("CLID",clId);
		getRemoteData(request,"EDU4002",listener);
	}

	// 获取单个成绩详细信息(教师)
	public void getScoreInfoTeacher(String srId,RequestListener<ResponseBean> listener){
		Map<String,String> request = new HashMap<String,String>();
		request.put("SRID",srId);
		getRemoteData(request,"EDU4003",listener);
	}

	// 发送成绩信息(教师)
	public void sendScoreTeacher(String srId,String arTp,String acTp,String clId,
								 String stId,String pId,String pCm,String sTot,
								 String sRnk,String sMsg,RequestListener<ResponseBean> listener){
		Map<String,String> request = new HashMap<String,String>();
		request.put("SRID",srId);
		request.put("ARTP",arTp);// 考试类型
		request.put("ACTP",acTp);// 考试名称
		request.put("STID",stId);// 学生ID
		request.put("PID",pId);// 家长ID
		request.put("PCM",pCm);// 评语
		request.put("STOT",sTot);// 成绩内容
		request.put("SRNK",sRnk);// 排名
		request.put("CLID",clId);// 班级ID
		request.put("SMFG",sMsg);
		getRemoteData(request,"EDU4004",listener);
	}

	// 获取全部成绩信息(家长)
	public void getScoreParent(String sId,String clId,RequestListener<ResponseBean> listener){
		Map<String,String> request = new HashMap<String,String>();
		request.put("PID",sId);
		request.put("CLID",clId);
		getRemoteData(request,"EDU4001",listener);
	}

	// 发送确认信息(家长)
	public void sendScoreSignInfo(String scFd,RequestListener<ResponseBean> listener){
		Map<String,String> request = new HashMap<String,String>();
		request.put("SCFD",scFd);
		getRemoteData(request,"EDU4005",listener);
	}

	// 获取科目名称(教师)
	public void getScoreSubject(String clId,RequestListener<ResponseBean> listener){
		Map<String,String> request = new HashMap<String,String>();
		request.put("CLID",clId);
		getRemoteData(request,"EDU2002",listener);
	}

	/**
	 * With no pool nothing runs and the listener is never called. Otherwise onStart and onComplete
	 * both run on the pool thread. If HttpCon throws, the trace is printed and onComplete still
	 * gets a bean built from the unchanged json string.
	 */
	private void getRemoteData(final Map<String,String> request,final String edu,final RequestListener<ResponseBean> listener){
		if(pool != null){
			pool.execute(new Runnable(){
				public void run(){
					listener.onStart();
					String json = "";
					try{
						json = HttpCon.GetJson(request,edu);
					}catch(Exception e){
						e.printStackTrace();
					}
					ResponseBean bean = new ResponseBean(json);
					listener.onComplete(bean);
				}
			});
		}
	}
}
