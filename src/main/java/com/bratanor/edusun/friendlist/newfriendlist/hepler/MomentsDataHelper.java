/*
 * Wraps the moments feature's server calls and its local cache. Each network method packs its
 * arguments into a string map and passes it to the app-wide HttpFactory with a request code. It
 * then hands the raw JSON string from the response to the optional MomentsDataCallBack without
 * parsing it. The cached lists and the status flags all live in one private SharedPreferences
 * file, reached through a single lazily created instance. saveMomentsData and loadMomentsData must
 * build the same key for a given source for a stored list to be read back.
 */
package com.bratanor.edusun.friendlist.newfriendlist.hepler;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.JsonUtil;
import com.bratanor.xml.bean.Moment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用于完成朋友圈相关的操作：<br>
 * 请求朋友圈各类数据，<br>
 * 储存，<br>
 * 服务器删除...
 *
 */
public class MomentsDataHelper {
	public static final  String MOMENT_SP_NAME = "moment_data";
	public static final  String MOMENT_DATA_CLASS = "class";
	public static final  String MOMENT_DATA_FRIDND = "friend";
	public static final  String MOMENT_DATA_ME = "me";
	/**
	 * Source codes, sent as SOURCE in requests and used as the first part of cache keys; the
	 * inline note in getMomentListData maps 0, 1 and 2 to friend circle, class circle and my
	 * posts.
	 */
	public static final  String CLASS_SOURCE = "1";
	public static final  String ME_SOURCE = "2";
	public static final  String FRIEND_SOURCE = "0";

	private Context context;
	private SharedPreferences sp;
	/**
	 * Read from the application object when the helper is constructed, so EduSunApp must already
	 * hold its HttpFactory before the first getInstance call.
	 */
	private HttpFactory httpFactory = EduSunApp.getInstance().mHttpFactory;
	public static MomentsDataHelper helper;

	/**
	 * Only the first call builds the instance; later calls return it and ignore their context, so
	 * the prefs file comes from whichever context arrived first.
	 */
	public static MomentsDataHelper getInstance(Context context){
		if (helper == null) {
			helper = new MomentsDataHelper(context);
		}
		return helper;
	}

	private MomentsDataHelper(Context context) {
		sp = context.getSharedPreferences(MOMENT_SP_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * 	请求朋友圈 -- 班级圈 、 朋友圈
	 */
	public void getMomentListData(String SOURCE, String CLSID, String DATAID, String psize, final MomentsDataCallBack callBack) {
		final HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("SOURCE", SOURCE); //	  0.朋友圈 1.班级圈 2.我的动态
		mMap.put("CLSID", CLSID);
		mMap.put("PSIZE", psize);

		// TextUtils.isEmpty is true for both null and empty, so in either case DATAID is left out
		// of the request rather than sent blank.
		if (!TextUtils.isEmpty(DATAID)) {
			mMap.put("DATAID", DATAID);
		}
		
		httpFactory.helper(mMap, new RequestListener<ResponseBean>() {
			public void onStart() {
			}

			// Only the json string is forwarded and callers parse it themselves; with a null
			// callback the result is dropped.
			public void onComplete(ResponseBean bean) {
				
				if (callBack != null) {
					callBack.onSyncResult(bean.json);
				}
			}
		}, "EDU0200");
	}

	/** 分享说说 */
	public void collectSaying(String SOURCE, String userName, String headUrl, String content, final MomentsDataCallBack callBack) {
		final HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("SOURCE", SOURCE);
		mMap.put("USERNAME", userName);
		mMap.put("HEADURL", headUrl);
		mMap.put("CONTENT", content);
		// CTTYPE is fixed at 0 for every share made through this method.
		mMap.put("CTTYPE", "0");

		httpFactory.helper(mMap, new RequestListener<ResponseBean>() {
			public void onStart() {
			}

			public void onComplete(ResponseBean bean) {
				
				if (callBack != null) {
					callBack.onSyncResult(bean.json);
				}
			}


		}, "EDU0250");
		
	}

	/** 删除一条说说 */
	public void delectMoment(String QID,  final MomentsDataCallBack callBack) {
		final HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("QID", QID);

		httpFactory.helper(mMap, new RequestListener<ResponseBean>() {
			public void onStart() {
			}

			public void onComplete(ResponseBean bean) {
				
				if (callBack != null) {
					callBack.onSyncResult(bean.json);
				}

			}

		}, "EDU0205");
	}
	
	/** 给一条说说点赞 */
	public void giveGood(String SOURCE, String QID, final MomentsDataCallBack callBack) {
		final HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("SOURCE", SOURCE);
		mMap.put("QID", QID);

		httpFactory.helper(mMap, new RequestListener<ResponseBean>() {
			public void onStart() {
			}

			public void onComplete(ResponseBean bean) {
				
				if (callBack != null) {
					callBack.onSyncResult(bean.json);
				}
			}

		}, "EDU0206");
	}
	
	/** 给说说评论、回复 */
	public void sendSaying(String SOURCE, String QID, String AID, String ZUID, String CONTENT, final MomentsDataCallBack callBack) {
		HashMap<String, String> map = new HashMap<String, String>(); 
		final HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("QID", QID);
		mMap.put("AID", AID);
		mMap.put("ZUID", ZUID);
		mMap.put("CONTENT", CONTENT);
		mMap.put("SOURCE", SOURCE);

		httpFactory.helper(mMap, new RequestListener<ResponseBean>() {
			
			public void onStart() {
			}

			public void onComplete(ResponseBean bean) {
				if (callBack != null) {
					callBack.onSyncResult(bean.json);
				}
			}

		}, "EDU0208");
	}

	/** 根据说说评论表中唯一关键字删除说说评论、回复 */
	public void deleteSaying(String AID, final MomentsDataCallBack callBack) {
		final HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("AID", AID);

		httpFactory.helper(mMap, new RequestListener<ResponseBean>() {
			public void onStart() {
			}

			public void onComplete(ResponseBean bean) {
				
				if (callBack != null) {
					callBack.onSyncResult(bean.json);
				}
			}

		}, "EDU0207");
	}
	
	
	/** 本地储存 */
	public void saveMomentsData(List<Moment> moments, String source, String classId, String userId) {
		String jsonStr = JsonUtil.parserObjectToGson(moments);
		SharedPreferences.Editor edit = sp.edit();
		// Class-circle lists are keyed by source, class id and user id, so each class keeps its
		// own cache per user: source 1, class 12, user 7 gives key 1127. Every other source uses
		// source plus user id, e.g. friend source 0 with user 7 gives 07.
		if (source.equals(CLASS_SOURCE)) {
			edit.putString(source + classId + userId, jsonStr);
		} else if (source.equals(FRIEND_SOURCE)) {
			edit.putString(source + userId, jsonStr);
		} else {
			edit.putString(source + userId, jsonStr);
		}
		
		// commit writes synchronously, so the saved list is readable as soon as this returns.
		edit.commit();
	}
	
	/** 本地读取 */
	public ArrayList<Moment> loadMomentsData(String source, String classId, String userId) {
		String jsonStr;
		ArrayList<Moment> data = null;
		if (source.equals(CLASS_SOURCE)) {
			jsonStr = sp.getString(source + classId + userId, "");
		} else if (source.equals(FRIEND_SOURCE)) {
			jsonStr = sp.getString(source + userId, "");
		} else {
			jsonStr = sp.getString(source + userId, "");
		}
		// With no stored entry the empty default skips parsing, so callers get null rather than an
		// empty list and must check for it.
		if (!TextUtils.isEmpty(jsonStr)) {
			data = (ArrayList<Moment>) JsonUtil.parserGsonToArray(jsonStr, new TypeToken<List<Moment>>() {
			});
		}
		return data;
	}
	
	/** 是否有新发布 ? */
	public boolean isNewPublish(){
		// This class only ever writes false under ispublish, so a true value must be stored under
		// that key in the same prefs file for a new post to be reported.
		boolean isNew = sp.getBoolean("ispublish", false);
		return isNew;
	}
	
	/** 修改状态没有新发布 */
	public void changeIsNew(){
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("ispublish", false);
		editor.commit();
	}
	
	/** 朋友圈是否有新评论 ? */
	public boolean isNewFriend(){
		boolean isNewFri = sp.getBoolean("frizone", false);
		return isNewFri;
	}
	
	/** 修改朋友圈状态没有新评论 */
	public void changeIsNewFri(){
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("frizone", false);
		editor.commit();
	}
	
	/** 班级圈是否有新评论 ? */
	public boolean isNewClass(String classID){
		// The class id itself is the key, in the same file as the list caches and the other flags.
		boolean isNewCla = sp.getBoolean(classID, false);
		return isNewCla;
	}
	
	/** 修改班级圈状态没有新评论 */
	public void changeIsNewClass(String classID){
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(classID, false);
		editor.commit();
	}
	
	//存放一段时间内，好友的变动信息，在朋友圈刷新后调用checkFriendChange方法，刷新状态  false： 没有变化 true： 有变化
	public boolean isFriendChange(){
		boolean isFriendChange = sp.getBoolean("friend_change", false);
		return isFriendChange;
	}
	
	/**
	 * Performs no check: it only stores false under friend_change, so isFriendChange reports no
	 * change until true is written there again.
	 */
	public void  checkFriendChange(){
		  sp.edit().putBoolean("friend_change", false).commit();
		   }

	/**
	 * Receives the raw response json from every network method above; the parameter is a string,
	 * not a ResponseBean.
	 */
	public interface MomentsDataCallBack{
		void onSyncResult(String bean);
	}
}
