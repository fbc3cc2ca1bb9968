/*
 * Reads a JSON array of bonus records into a GETBONUS bean, copying STA and GRAD only when an
 * element has them.
 */
package com.bratanor.util;

import com.bratanor.xml.bean.GETBONUS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json转换
 */
public class GetBonusJsonUtil {

	public static GETBONUS getBonus(String json){
		GETBONUS bean = null;
		try {
			JSONArray jsonArray = new JSONArray(json);
			if(jsonArray != null){
				// A fresh bean per element means the last element wins; an empty array or a parse
				// error returns null.
				for (int i = 0; i < jsonArray.length(); i++) {
					bean = new GETBONUS();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if(jsonObject.has("STA")){
						bean.setSTA(jsonObject.getString("STA"));
					}
					if(jsonObject.has("GRAD")){
						bean.setGRAD(jsonObject.getString("GRAD"));
					}					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
