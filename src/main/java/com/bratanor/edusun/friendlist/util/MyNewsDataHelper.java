/*
 * A lazily created single instance that fetches, deletes and caches the user's message list. Each
 * request method puts its parameters into a map and hands it to the app-wide HttpFactory with a
 * request code. The raw JSON text of the response goes unparsed to the caller's MyNewsCallBack.
 * The cache is one string in private SharedPreferences, written by saveMyNewsData and read by
 * getMyNewsData, which MyNewsLocalDataTask parses with JsonUtil.getMyNews.
 */
package com.bratanor.edusun.friendlist.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.HashMap;

public class MyNewsDataHelper {
	private SharedPreferences sp;

	private Context context;

	public static MyNewsDataHelper helper;

	private HttpFactory httpFactory;

	public static final String MY_NEWS = "my_news";

	public static final String MYNEWS_SP_NAME = "my_news_data";

	/**
	 * The Context of the first call decides which preferences file is opened. Later calls return
	 * the stored instance and ignore their context.
	 */
	public static MyNewsDataHelper getInstance(Context context) {

		if (helper == null)
			helper = new MyNewsDataHelper(context);

		return helper;
	}

	private MyNewsDataHelper(Context context) {

		sp = context.getSharedPreferences(MYNEWS_SP_NAME, Context.MODE_PRIVATE);
		// The HTTP client comes from the application object, so EduSunApp must be set up before
		// the first getInstance call.
		httpFactory = EduSunApp.getInstance().mHttpFactory;
	}

	/**
	 * 获取家校信息列表
	 * 
	 * */
	public void getMyNewsData(String PSIZE, String DATAID,
			final MyNewsCallBack callBack) {
		final HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("PSIZE", PSIZE);
		mMap.put("DATAID", DATAID);
		// Only onComplete forwards data; a null callBack makes the request fire-and-forget.
		httpFactory.helper(mMap, new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ResponseBean responseBean) {
				if (callBack != null) {
					callBack.getMyNewsResult(responseBean.json);
				}
			}

		}, "EDU0204");

	}

	/**
	 * 删除所有
	 * 
	 * */
	public void deleteAllNews(final MyNewsCallBack callBack) {
		final HashMap<String, String> mMap = new HashMap<String, String>();
		// No parameters are sent, only the request code.
		httpFactory.helper(mMap, new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ResponseBean responseBean) {
				if (callBack != null) {
					callBack.getMyNewsResult(responseBean.json);
				}
			}

		}, "EDU0210");

	}

	/**
	 * 删除单条回复
	 * 
	 * */
	public void deleteSingleNews(String MSGID, final MyNewsCallBack callBack) {
		final HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("MSGID", MSGID);
		httpFactory.helper(mMap, new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ResponseBean responseBean) {
				if (callBack != null) {
					callBack.getMyNewsResult(responseBean.json);
				}
			}

		}, "EDU0209");

	}

	public void saveMyNewsData(String myNews) {
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString(MY_NEWS, myNews);
		// commit writes synchronously before returning, so a later getMyNewsData in the same
		// process sees the new string.
		mEditor.commit();
	}

	public String getMyNewsData() {

		// Returns "" when nothing has been saved, which JsonUtil.getMyNews turns into null.
		String message = sp.getString(MY_NEWS, "");

		return message;
	}

	public interface MyNewsCallBack {
		public void getMyNewsResult(String result);
	}

}
