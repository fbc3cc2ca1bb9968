/*
 * A lazily created single instance that requests news lists by source and caches one JSON string
 * per source. getSchoolNewsDataResult sends PSIZE, DATAID, SOURCE and NEWID with request code
 * EDU0050 and passes the raw response JSON to SchoolNewsCallBack. Cached strings live in private
 * SharedPreferences under SCHOOL_NEWS followed by the source value, so different sources never
 * overwrite each other.
 */
package com.bratanor.edusun.friendlist.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.util.HashMap;

public class SchoolNewsDataHelper {
	private SharedPreferences sp;

	private Context context;

	public static SchoolNewsDataHelper helper;

	private HttpFactory httpFactory;

	/**
	 * These values are sent as SOURCE and also appended to the cache key.
	 */
	public static final String HANDBOOK_SOURCE = "0";
	public static final String EDUCATION_SOURCE = "1";
	public static final String SCHOOLNEWS_SOURCE = "2";
	public static final String SCHOOL_NEWS = "school_news";

	public static final String SCHOOLNEWS_SP_NAME = "school_news_data";

	/**
	 * The Context of the first call fixes the preferences file; later contexts are ignored.
	 */
	public static SchoolNewsDataHelper getInstance(Context context) {

		if (helper == null)
			helper = new SchoolNewsDataHelper(context);

		return helper;
	}

	private SchoolNewsDataHelper(Context context) {

		sp = context.getSharedPreferences(SCHOOLNEWS_SP_NAME,
				Context.MODE_PRIVATE);
		// EduSunApp must already hold its HttpFactory when the instance is first built.
		httpFactory = EduSunApp.getInstance().mHttpFactory;
	}

	/**
	 * 取得校园新闻信息
	 * */
	public void getSchoolNewsDataResult(String PSIZE, String DATAID,
			String SOURCE, String NEWID, final SchoolNewsCallBack callBack) {
		final HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("PSIZE", PSIZE);
		mMap.put("DATAID", DATAID);
		mMap.put("SOURCE", SOURCE);
		mMap.put("NEWID", NEWID);

		// Only onComplete forwards data, and only when callBack is not null.
		httpFactory.helper(mMap, new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ResponseBean responseBean) {
				if (callBack != null) {
					callBack.getSchoolNewsResult(responseBean.json);
				}
			}

		}, "EDU0050");

	}

	public void saveMyNewsData(String myNews, String source) {
		SharedPreferences.Editor mEditor = sp.edit();
		// For example, SCHOOLNEWS_SOURCE gives the key "school_news2", separate from
		// "school_news0" and "school_news1".
		mEditor.putString(SCHOOL_NEWS + source, myNews);
		mEditor.commit();
	}

	public String getMyNewsData(String source) {

		// Returns "" for a source that has never been saved.
		String message = sp.getString(SCHOOL_NEWS + source, "");

		return message;
	}

	public interface SchoolNewsCallBack {
		public void getSchoolNewsResult(String result);
	}

}
