/*
 * Keeps lists of objects as JSON strings in one global preferences file, one entry per data type
 * and user id, behind a lazily created singleton.
 */
package com.bratanor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 项目shareperfence使用的工具类，操作数据都在次类实现
 */
public class SharedPreferenceUtils {

	private static SharedPreferenceUtils spUtils = null;
	//SharedPreferences的文件名.
	private static final String SP_NAME = "global_datas";
	
	/**
	 * These are key prefixes: entries are stored as key plus id, so HOMEWORK_T with id 42 uses
	 * "homework_t42".
	 */
	public static final String HOMEWORK_T = "homework_t";
	public static final String HOMEWORK_P = "homework_p";

	private SharedPreferences sp;
	/**
	 * 获取本工具类实例
	 * @param context
	 * @return
	 */
	public static SharedPreferenceUtils getInstance(Context context){
		if(spUtils==null){
			synchronized (context) {
				if(spUtils==null){
					spUtils = new SharedPreferenceUtils(context);
				}
			}
		}
		return spUtils;
	}

	private SharedPreferenceUtils(Context context) {
		sp = context.getSharedPreferences(SP_NAME, 0);
	}
	/**保存信息
	 * @param datas  保存的数据集
	 * @param id 用户id
	 * @param key 数据类型
	 */
	public <T> void saveInfoDatas(List<T> datas, String id, String key) {
		// A null or empty list is ignored, so the list already stored for that key stays in place.
		if (datas != null && !datas.isEmpty()) {
			// Every backslash is removed from the JSON before it is stored.
			String dataStr = JsonUtil.parserObjectToGson(datas).replace("\\",
					"");
			Log.i("SharedPreferenceUtils", "save:" + dataStr);
			sp.edit().putString(key + id, dataStr).commit();
		}
	}

	/**读取信息
	 * @param id 用户id
	 * @param key 数据类型
	 * @param clazz 数据类
	 */
	public <T>List<T>  loadInfoDatas(String id, String key, Class<T> clazz) {
		String json = sp.getString(key + id, "");
		Log.i("SharedPreferenceUtils", "load:" + json);
		// A missing entry gives null rather than an empty list, so callers must check for null.
		return TextUtils.isEmpty(json) ? null : JsonUtil
				.parserGsonToArray(json, new TypeToken<List<T>>() {});
	}
	/**
	 * 清楚所有信息
	 */
	public void deleteAllDatas(){
		// Clears every entry in global_datas, not only one user's data.
		sp.edit().clear().commit();
	}

}
