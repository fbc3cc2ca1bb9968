/*
 * Runs a set of remote JSON requests off the caller's thread: each public async method wraps a
 * private synchronous counterpart in a Runnable and hands it to the supplied Executor. The private
 * method passes a parameter map and a fixed service code to HttpCon.GetJson and wraps the returned
 * string in a ResponseBean. On the pool thread the listener gets onStart first, then onComplete
 * with that bean, so both callbacks run on the executor's thread rather than the caller's. The
 * class holds no fields, so one instance can be shared across calls.
 */
package com.bratanor.edusun.friendlist;

import com.bratanor.edusun.friendlist.httpclient.DeleteFriendZoneDataHelper;
import com.bratanor.edusun.friendlist.httpclient.GetCollectDataHelper;
import com.bratanor.edusun.friendlist.httpclient.GetDeleteAnswerHelper;
import com.bratanor.edusun.friendlist.httpclient.GetDeleteMyNewsDataHelper;
import com.bratanor.edusun.friendlist.httpclient.GetFavDataHelper;
import com.bratanor.edusun.friendlist.httpclient.GetFriendDataHelper;
import com.bratanor.edusun.friendlist.httpclient.GetMyNewsDataHelper;
import com.bratanor.edusun.friendlist.httpclient.GetPublishZoneDataHelper;
import com.bratanor.edusun.friendlist.httpclient.GetReviewDataHelper;
import com.bratanor.edusun.friendlist.httpclient.GetSchoolNewsDataHelper;
import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class GetTrendsDataHelper {
	
	/**
	 * Returns as soon as the task is queued, and the result arrives only through the listener; if
	 * pool.execute throws, for example a RejectedExecutionException from a shut-down pool, neither
	 * callback runs.
	 */
	public void asyncGetDTALLTrendsData(Executor pool, final GetTrendsDataRequestParam param,
			final RequestListener<ResponseBean> listener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Called on the worker thread right before the blocking request, so a listener
				// that touches UI state has to move back to its own thread.
				listener.onStart();
				ResponseBean rspBean = getDTALLTrendsData(param);
				// Reached only when the request and the ResponseBean constructor return normally;
				// an exception thrown in getDTALLTrendsData leaves run() and onComplete is never
				// called, so a listener cannot rely on onStart always being paired with
				// onComplete.
				listener.onComplete(rspBean);
			}
		};
		pool.execute(runnable);
	}
	
	/**
	 * Blocks until HttpCon.GetJson returns; the map from GetTrendsDataRequestParam carries the
	 * CLAID, MID, PASE, LSTTIME and FLAG entries and is sent under code EDU9001.
	 */
	private ResponseBean getDTALLTrendsData(GetTrendsDataRequestParam param) {
		ResponseBean bean = null;
		String requestResult = HttpCon.GetJson(param.getParams(),
				"EDU9001");
		// Whatever string GetJson returns is handed to ResponseBean unchanged; no status or error
		// check happens in this class.
		bean = new ResponseBean(requestResult);
		
		return bean;
	}
	
	
	//获取本班的德育动态
	public void asyncGetSendTrendsData(Executor pool, final GetSendTrendsDataRequestParam param,
			final RequestListener<ResponseBean> listener,final int mType) {
		// Same onStart, request, onComplete sequence as the first wrapper; only the private
		// method, and so the service code, differs.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean rspBean = getSendTrendsData(param);
				listener.onComplete(rspBean);
			}
		};
		pool.execute(runnable);
	}
	
	/**
	 * GetSendTrendsDataRequestParam also feeds getZanTrendsData, getSendDataRequest and
	 * getSendReplyDataRequest, so the code EDU9003 alone picks the server operation: choosing the
	 * wrapper, not building the param, decides what the same map does.
	 */
	private ResponseBean getSendTrendsData(GetSendTrendsDataRequestParam param) {
		ResponseBean bean = null;
		String requestResult = HttpCon.GetJson(param.getParams(),
				"EDU9003");
		bean = new ResponseBean(requestResult);
		return bean;
	}
	
	
	//点赞
	public void asyncGetZanTrendsData(Executor pool, final GetSendTrendsDataRequestParam param,
			final RequestListener<ResponseBean> listener,final int mType) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean rspBean = getZanTrendsData(param);
				listener.onComplete(rspBean);
			}
		};
		pool.execute(runnable);
	}
	
	/**
	 * The map is sent as given under EDU9004; nothing in this class checks which keys it holds, so
	 * a missing key reaches the server unchanged.
	 */
	private ResponseBean getZanTrendsData(GetSendTrendsDataRequestParam param) {
		ResponseBean bean = null;
		String requestResult = HttpCon.GetJson(param.getParams(),
				"EDU9004");
		bean = new ResponseBean(requestResult);
		return bean;
	}
	
	
	
	//发表德育动态
	public void asyncSendDataRequestParam(Executor pool, final GetSendTrendsDataRequestParam param,
			final RequestListener<ResponseBean> listener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean rspBean = getSendDataRequest(param);
				listener.onComplete(rspBean);
			}
		};
		pool.execute(runnable);
	}
	
	/**
	 * Code EDU9002; a mix-up between this and the neighbouring wrappers goes unnoticed at compile
	 * time because they share one parameter type.
	 */
	private ResponseBean getSendDataRequest(GetSendTrendsDataRequestParam param){
		ResponseBean bean = null;
		String requestResult = HttpCon.GetJson(param.getParams(),
				"EDU9002");
		bean = new ResponseBean(requestResult);
		return bean;
	}
	
	//发表回复数据
	public void asyncSendReplyDataRequestParam(Executor pool, final GetSendTrendsDataRequestParam param,
			final RequestListener<ResponseBean> listener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean rspBean = getSendReplyDataRequest(param);
				listener.onComplete(rspBean);
			}
		};
		pool.execute(runnable);
	}
	
	private ResponseBean getSendReplyDataRequest(GetSendTrendsDataRequestParam param){
		ResponseBean bean = null;
		String requestResult = HttpCon.GetJson(param.getParams(),
				"EDU9005");
		bean = new ResponseBean(requestResult);
		return bean;
	}
	
	//删除一条德育动态
	public void asyncDeteleDTDataRequestParam(Executor pool, final String DTId,final String TYPE,final String TARGETID,
			final RequestListener<ResponseBean> listener) {
		// Unlike the wrappers around it, this one takes three raw strings, and their map is built
		// later on the worker thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ResponseBean rspBean = getDeteleDtDataRequest(DTId,TYPE,TARGETID);
				listener.onComplete(rspBean);
			}
		};
		pool.execute(runnable);
	}
	
	private ResponseBean getDeteleDtDataRequest(String DTId,String TYPE,String TARGETID){
		ResponseBean bean = null;
		// A fresh HashMap per call, keyed DTID, TYPE and TARGETID; HashMap accepts null values, so
		// a null argument is stored rather than rejected at this point.
		Map<String, String> map = new HashMap<String, String>();
		map.put("DTID", DTId);
		map.put("TYPE", TYPE);
		map.put("TARGETID", TARGETID);
		String requestResult = HttpCon.GetJson(map,
				"EDU9006");
		bean = new ResponseBean(requestResult);
		return bean;
	}
	
	
	
	//年级界面网络请求
		public void asyncSchoolNewsDataRequestParam(Executor pool, final GetSchoolNewsDataHelper param,
				final RequestListener<ResponseBean> listener) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					ResponseBean rspBean = getSchoolNewsDataRequest(param);
					listener.onComplete(rspBean);
				}
			};
			pool.execute(runnable);
		}
		
		/**
		 * The GetSchoolNewsDataHelper argument is used only for its getParams() map, sent under
		 * code EDU0050; the same pattern holds for the helper-typed wrappers that follow.
		 */
		private ResponseBean getSchoolNewsDataRequest(GetSchoolNewsDataHelper param){
			ResponseBean bean = null;
			String requestResult = HttpCon.GetJson(param.getParams(),
					"EDU0050");
			bean = new ResponseBean(requestResult);
			return bean;
		}
	
	//友健动态
		public void asyncFriendZoneRequestParam(Executor pool, final GetFriendDataHelper param,
				final RequestListener<ResponseBean> listener) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					ResponseBean rspBean = getFriendZoneRequest(param);
					listener.onComplete(rspBean);
				}
			};
			pool.execute(runnable);
		}
		
		/**
		 * Each helper-typed request below follows this shape, so adding a new one means a helper
		 * class with getParams(), a private method with its code, and a matching async wrapper.
		 */
		private ResponseBean getFriendZoneRequest(GetFriendDataHelper param){
			ResponseBean bean = null;
			String requestResult = HttpCon.GetJson(param.getParams(),
					"EDU0200");
			bean = new ResponseBean(requestResult);
			return bean;
		}
		
		//友健动态是否收藏
		public void asyncFavDataRequestParam(Executor pool, final GetFavDataHelper param,
				final RequestListener<ResponseBean> listener) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					ResponseBean rspBean = getFavDataRequest(param);
					listener.onComplete(rspBean);
				}
			};
			pool.execute(runnable);
		}
		
		/**
		 * Sent under EDU0206 with the GetFavDataHelper map; like every method here it blocks the
		 * pool thread for the full request.
		 */
		private ResponseBean getFavDataRequest(GetFavDataHelper param){
			ResponseBean bean = null;
			String requestResult = HttpCon.GetJson(param.getParams(),
					"EDU0206");
			bean = new ResponseBean(requestResult);
			return bean;
		}
	
		//友健动态是否删除一条
		public void asyncFriendZoneDeleteParam(Executor pool, final DeleteFriendZoneDataHelper param,
				final RequestListener<ResponseBean> listener) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					ResponseBean rspBean = getDeleteFriendZoneRequest(param);
					listener.onComplete(rspBean);
				}
			};
			pool.execute(runnable);
		}
		
		private ResponseBean getDeleteFriendZoneRequest(DeleteFriendZoneDataHelper param){
			ResponseBean bean = null;
			String requestResult = HttpCon.GetJson(param.getParams(),
					"EDU0205");
			bean = new ResponseBean(requestResult);
			return bean;
		}
		
		//回复的数据
		public void asyncReviewParam(Executor pool, final GetReviewDataHelper param,
				final RequestListener<ResponseBean> listener) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					ResponseBean rspBean = getReviewDataRequest(param);
					listener.onComplete(rspBean);
				}
			};
			pool.execute(runnable);
		}
		
		/**
		 * Code EDU0208 with the GetReviewDataHelper map.
		 */
		private ResponseBean getReviewDataRequest(GetReviewDataHelper param){
			ResponseBean bean = null;
			String requestResult = HttpCon.GetJson(param.getParams(),
					"EDU0208");
			bean = new ResponseBean(requestResult);
			return bean;
		}
		
		//我的消息
		public void asyncMyNewsParam(Executor pool, final GetMyNewsDataHelper param,
				final RequestListener<ResponseBean> listener) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					ResponseBean rspBean = getMyNewsDataRequest(param);
					listener.onComplete(rspBean);
				}
			};
			pool.execute(runnable);
		}
		
		private ResponseBean getMyNewsDataRequest(GetMyNewsDataHelper param){
			ResponseBean bean = null;
			String requestResult = HttpCon.GetJson(param.getParams(),
					"EDU0204");
			bean = new ResponseBean(requestResult);
			return bean;
		}
		
		//我的消息删除一条
		public void asyncDeleteMyNewsParam(Executor pool, final GetDeleteMyNewsDataHelper param,
				final RequestListener<ResponseBean> listener) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					ResponseBean rspBean = getDeleteMyNewsDataRequest(param);
					listener.onComplete(rspBean);
				}
			};
			pool.execute(runnable);
		}
		
		/**
		 * Deleting one entry goes through a helper's getParams() under EDU0209, whereas deleting
		 * all below takes a raw map under EDU0210.
		 */
		private ResponseBean getDeleteMyNewsDataRequest(GetDeleteMyNewsDataHelper param){
			ResponseBean bean = null;
			String requestResult = HttpCon.GetJson(param.getParams(),
					"EDU0209");
			bean = new ResponseBean(requestResult);
			return bean;
		}
		
		
		//我的消息删除全部
		public void asyncDeleteAllMyNewsParam(Executor pool, final Map<String, String> param,
				final RequestListener<ResponseBean> listener) {
			// The caller's Map is captured, not copied, and read only when the task runs, so
			// changes made to it after this call and before execution end up in the request.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					ResponseBean rspBean = getDeleteMyAllNewsDataRequest(param);
					listener.onComplete(rspBean);
				}
			};
			pool.execute(runnable);
		}
		
		/**
		 * Code EDU0210, no helper wrapper: the map goes straight to GetJson.
		 */
		private ResponseBean getDeleteMyAllNewsDataRequest(Map<String, String> param){
			ResponseBean bean = null;
			String requestResult = HttpCon.GetJson(param,
					"EDU0210");
			bean = new ResponseBean(requestResult);
			return bean;
		}
		
		//图片上传名字
		public void asyncGetFileJosonData(Executor pool, final Map<String, String> param,
				final RequestListener<ResponseBean> listener) {
			// Also captures the caller's map by reference, with the same timing caveat as the
			// delete-all wrapper.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					ResponseBean rspBean = getFileJoson(param);
					listener.onComplete(rspBean);
				}
			};
			pool.execute(runnable);
		}

		/**
		 * Sends under EDU1401 and returns the bean built from the raw response.
		 */
		private ResponseBean getFileJoson(Map<String, String> param) {
			ResponseBean bean = null;
			String requestResult = HttpCon.GetJson(param,
					"EDU1401");
			bean = new ResponseBean(requestResult);

			return bean;
		}
		
		
		
		
		
		//发布爱v校园
		public void asyncPublishZoneData(Executor pool, final GetPublishZoneDataHelper param,
				final RequestListener<ResponseBean> listener) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					ResponseBean rspBean = getPublishZoneDataRequest(param);
					listener.onComplete(rspBean);
				}
			};
			pool.execute(runnable);
		}

		/**
		 * Code EDU0201, parameters from GetPublishZoneDataHelper.getParams().
		 */
		private ResponseBean getPublishZoneDataRequest(GetPublishZoneDataHelper param) {
			ResponseBean bean = null;
			String requestResult = HttpCon.GetJson(param.getParams(),
					"EDU0201");
			bean = new ResponseBean(requestResult);
			return bean;
		}
		
		
		//删除回复的数据请求
		public void asyncDeleteAnswerData(Executor pool, final GetDeleteAnswerHelper param,
				final RequestListener<ResponseBean> listener) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					ResponseBean rspBean = getDeleteAnswerDataRequest(param);
					listener.onComplete(rspBean);
				}
			};
			pool.execute(runnable);
		}

		/**
		 * Code EDU0207, parameters from GetDeleteAnswerHelper.getParams().
		 */
		private ResponseBean getDeleteAnswerDataRequest(GetDeleteAnswerHelper param) {
			ResponseBean bean = null;
			String requestResult = HttpCon.GetJson(param.getParams(),
					"EDU0207");
			bean = new ResponseBean(requestResult);
			return bean;
		}
		
		
		//收藏
		public void asyncCollectData(Executor pool, final GetCollectDataHelper param,
				final RequestListener<ResponseBean> listener) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					ResponseBean rspBean = getCollectDataRequest(param);
					listener.onComplete(rspBean);
				}
			};
			pool.execute(runnable);
		}

		/**
		 * Code EDU0250, parameters from GetCollectDataHelper.getParams().
		 */
		private ResponseBean getCollectDataRequest(GetCollectDataHelper param) {
			ResponseBean bean = null;
			String requestResult = HttpCon.GetJson(param.getParams(),
					"EDU0250");
			bean = new ResponseBean(requestResult);
			return bean;
		}
		
		//成绩录入
		public void asyncScoreResultData(Executor pool, final Map<String, String> param,
				final RequestListener<ResponseBean> listener) {
			// Like the other raw-map wrappers, the map is read on the worker thread, so it should
			// not be modified until onComplete has fired.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					ResponseBean rspBean = getScoreResultRequest(param);
					listener.onComplete(rspBean);
				}
			};
			pool.execute(runnable);
		}

		/**
		 * Last request kind in the class, sent under code EDU2007 with the caller's map as is.
		 */
		private ResponseBean getScoreResultRequest(Map<String, String> param) {
			ResponseBean bean = null;
			String requestResult = HttpCon.GetJson(param,
					"EDU2007");
			bean = new ResponseBean(requestResult);
			return bean;
		}
		
		
		
}
