/*
 * Converts between JSON text and Java objects with Gson, using org.json to split arrays and read
 * single keys. Failure handling differs: some methods log and return null or "", others let
 * exceptions propagate.
 */
package com.bratanor.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Json转为Object
	 * 
	 * @param json
	 *            Json字符串
	 * @param pClass
	 *            要转化的类
	 * @return 反射的Object
	 */
	public static <T> Object parseToObject(String json, Class<T> pClass) {
		// Any parse failure is logged and yields null.
		Object t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(json, pClass);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Json数组转List列表
	 * 
	 * @param json
	 *            Json数组字符串
	 * @return 列表
	 * */
	public static <T> List<T> parseToList(String json, Class<T> pClass) {
		// Null or empty input and any JSON error give null, including a non-object element. Each
		// element is re-serialized and parsed by Gson, and one that Gson rejects is added as null.
		List<T> mList = null;
		if (json != null && json.length() >= 1) {
			mList = new ArrayList<T>();
		} else {
			return null;
		}
		JSONArray jsonArray = null;

		try {
			jsonArray = new JSONArray(json);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject != null) {
					T t = (T) parseToObject(jsonObject.toString(), pClass);
					mList.add(t);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return mList;
	}

	/**
	 * Json转为List对象
	 * 
	 * @param json
	 *            Json数组字符串
	 * @param pClass
	 *            要转化的类
	 * @return List对象
	 */
	public static <T> List<T> parseToListByGson(String json, Class<T> pClass) {
		// Null or empty input gives null; malformed JSON, a non-array root or an unmappable
		// element throws out of this method.
		List<T> list = null;
		if (json != null && json.length() >= 1) {
			Gson gson = new Gson();
			list = new ArrayList<T>();
			JsonArray array = new JsonParser().parse(json).getAsJsonArray();
			for (final JsonElement elem : array) {
				list.add(gson.fromJson(elem, pClass));
			}
		}
		return list;
	}

	/**
	 * Gson通过key取得对应的value
	 * 
	 * @param json
	 *            json数据
	 * @param key
	 *            json的key
	 * @return 对应的value
	 * */
	public static String getGsonValueByKey(String json, String key) {
		// Returns "" when the json is invalid or the key is absent.
		String value = "";
		try {
			JSONObject object = new JSONObject(json);
			value = object.getString(key);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 使用Gson将json字符串转化成List数组
	 * 
	 * @param json
	 *            json String
	 * @return List List
	 */
	public static <T> List<T> parserGsonToArray(String json, TypeToken<List<T>> typeToken) {
		// A TypeToken carries the List's element type, which a Class cannot; parse errors
		// propagate.
		Gson gson = new Gson();
		List<T> treeList = gson.fromJson(json, typeToken.getType());
		return treeList;
	}

	/**
	 * 将object对象转成json字符串
	 * 
	 * @param t
	 * @return json String
	 */
	public static <T> String parserObjectToGson(T t) {
		Gson gson = new Gson();
		return gson.toJson(t);
	}
}
