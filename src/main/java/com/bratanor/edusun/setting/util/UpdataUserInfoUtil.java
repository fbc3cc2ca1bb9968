/*
 * Turns the JSON array returned by the profile-update request into an UpdataUserInfo.
 */
package com.bratanor.edusun.setting.util;

import com.bratanor.edusun.setting.model.UpdataUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息返回数据的解析
 */
public class UpdataUserInfoUtil {

	/**
	 * Reads STA from the first object of the data array, e.g. [{"STA":"0"}]. Never returns null:
	 * unparsable data gives an object whose STA is null, which callers treat as a failure.
	 */
	public static UpdataUserInfo getUpdataInfo(String json) {
		UpdataUserInfo info = new UpdataUserInfo();
		if (json == null) {
			return info;
		}
		try {
			JSONArray jsonArray = new JSONArray(json);
			if (jsonArray.length() > 0) {
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				// has before getString keeps a missing key from throwing; getString also turns a
				// numeric STA 0 into "0", while null input, an empty array or bad JSON leave STA
				// null.
				if (jsonObject.has("STA")) {
					info.setSTA(jsonObject.getString("STA"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
