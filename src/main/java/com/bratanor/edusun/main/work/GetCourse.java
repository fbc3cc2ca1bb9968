/*
 * Fetches subject lists from the server on new background threads. The results go either into a
 * CourseXmlFile (subject name to value) or into the local database. Each loader builds a parameter
 * map and passes a RequestListener plus an operation code to the app's HTTP factory. The listener
 * stores the results and then sends the caller's Handler a message with what 3, whose obj is "" on
 * success or an error text. getCourse reads back only what the listeners have already stored, so
 * it gives current data only after that message arrives.
 */
package com.bratanor.edusun.main.work;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.model.HCourse;
import com.bratanor.edusun.model.HomeWorkStudetnSubject;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCourse {

	private Context mContext;
	private Handler mHandler;
	/**
	 * Bound to the school id read at construction time; it is not rebound if that id changes
	 * later.
	 */
	private CourseXmlFile courseFile = null;
	private List<String> courseName;

	public GetCourse(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		courseFile = new CourseXmlFile(mContext, StaticData.getInstance().getScID());
	}

	public void Course() {
		new Thread() {
			public void run() {
				String scid = StaticData.getInstance().getScID();
				StringBuffer strbuf = null;
				String type = StaticData.getInstance().getRoleType();
				if (type.equals("2")) {
					String[] arrayClass = StaticData.getInstance().getTeacher_CLID();
					strbuf = new StringBuffer();
					for (int i = 0; i < arrayClass.length; i++) {
						strbuf.append(",").append(arrayClass[i]);
					}
					try {
						strbuf.deleteCharAt(0).toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (type.equals("3")) {
					StaticData.getInstance().getClassid();
				}
				// The message is taken here and filled later by the listener, which is why it is
				// final.
				final Message msg = mHandler.obtainMessage();
				msg.what = 3;
				Map<String, String> param = new HashMap<String, String>();
				param.put("SCHID", scid);
				RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(ResponseBean ret) {
						// Success is detected by searching the raw body for the quoted success
						// text. indexOf > 0 requires it after the first character, which holds
						// when the body starts with a brace.
						if (ret.ret != null && ret.ret.indexOf("\"请求成功\"") > 0) {
							List<HCourse> list = ret.resolveToListByGson(ret.success, HCourse.class);
							for (int i = 0; i < list.size(); i++) {
								HCourse hcourse = new HCourse();
								hcourse = list.get(i);
								// Stores each subject's name with its server id as the value.
								courseFile.setCourse(hcourse.getSNAME(), hcourse.getSID());
							}
							msg.obj = "";
						} else {
							msg.obj = "获取科目列表失败";
						}
						// Handler delivers the message on its own looper, whatever thread
						// onComplete runs on.
						mHandler.sendMessage(msg);
					}
				};
				EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU2002");
			}
		}.start();
	}

	/**
	 * Sends no parameters. The stored value is the list index as text, not a server id, e.g. the
	 * second subject is stored with "1".
	 */
	public void StudentCourse() {
		new Thread() {
			public void run() {
				final Message msg = mHandler.obtainMessage();
				msg.what = 3;
				Map<String, String> param = new HashMap<String, String>();
				RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(ResponseBean ret) {
						if (ret.ret != null && ret.ret.indexOf("\"请求成功\"") > 0) {
							List<HomeWorkStudetnSubject> list = resolveToListByGsonHomeWork(ret.success);
							// A null list means the body was too short or failed to parse; see
							// resolveToListByGsonHomeWork.
							if (list != null) {
								for (int i = 0; i < list.size(); i++) {
									HomeWorkStudetnSubject hcourse = new HomeWorkStudetnSubject();
									hcourse = list.get(i);
									courseFile.setCourse(hcourse.getname(), String.valueOf(i));
								}
								msg.obj = "";
							} else {
								msg.obj = "没有科目列表";
							}
						} else {
							msg.obj = "获取科目列表失败";
						}
						mHandler.sendMessage(msg);
					}
				};
				EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1211");
			}
		}.start();
	}
	
	/**
	 * Uses the same operation code as Course, but with a fixed SCHID of "1". Subjects go to the
	 * database through addErrorQuestionSubName instead of the course file.
	 */
	public void ErrQuestionCourse() {	
		new Thread() {
			public void run() {				
				final Message msg = mHandler.obtainMessage();
				msg.what = 3;				
				Map<String, String> param = new HashMap<String, String>();
				param.put("SCHID", "1");
				RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(ResponseBean ret) {
						if (ret.ret != null && ret.ret.indexOf("\"请求成功\"") > 0) {
							List<HCourse> list = ret.resolveToListByGson(ret.success, HCourse.class);
							for (int i = 0; i < list.size(); i++) {
								HCourse hcourse = new HCourse();
								hcourse = list.get(i);
								DbUtil.getDatabase(mContext, "").addErrorQuestionSubName(hcourse);
							}
							msg.obj = "";
						} else {
							msg.obj = "获取科目列表失败";
						}
						mHandler.sendMessage(msg);
					}
				};
				EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU2002");
			}
		}.start();
	}
	

	public boolean hasCourse() {
		// The path is built by hand from the package name and points at a preferences file named
		// after the user id.
		File file = new File("/data/data/" + mContext.getPackageName().toString() + "/shared_prefs", StaticData.getInstance().getUserID() + ".xml");
		return file.exists();
	}

	/**
	 * Collects the stored keys, skipping nulls and single-character names. They are joined through
	 * List.toString, then brackets and spaces are stripped and the text is split on commas.
	 * Example: [Math, Art Class] becomes "Math,ArtClass", which gives {"Math","ArtClass"}. Spaces
	 * inside names are lost, and a comma inside a name splits it in two. An empty map gives "" and
	 * a one-element array holding an empty string.
	 */
	public String[] getCourse() {
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) courseFile.getAll();
		courseName = new ArrayList<String>();
		Iterator<Map.Entry<String, String>> itID = map.entrySet().iterator();
		while (itID.hasNext()) {
			Map.Entry<String, String> entry = itID.next();
			String name = entry.getKey();
			if (name != null && name.length() > 1) {
				courseName.add(name);
			}
		}
		String[] cname = courseName.toString().replace("[", "").replace("]", "").replace(" ", "").toString().split(",");

		return cname;
	}

	/**
	 * Returns null when success is null, four characters or shorter (e.g. "[]"), or when any
	 * element fails to parse, for example when it lacks "name". Otherwise each entry has only its
	 * name set.
	 */
	private List<HomeWorkStudetnSubject> resolveToListByGsonHomeWork(String success) {
		List<HomeWorkStudetnSubject> list = null;
		if (success != null && success.length() > 4) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(success);
				list = new ArrayList<HomeWorkStudetnSubject>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					HomeWorkStudetnSubject studentsubject = new HomeWorkStudetnSubject();
					studentsubject.setname(jsonObject.getString("name"));
					list.add(studentsubject);
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}

}
