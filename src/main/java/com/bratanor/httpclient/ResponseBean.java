/*
 * Wraps a raw server reply. It keeps the whole text, slices out the leading bracketed result code
 * as ret and the bracketed data after the first comma as success, and sets errorMsg from the code.
 * The resolve methods hand JSON text to JsonUtil, returning null for text of four characters or
 * fewer.
 */
package com.bratanor.httpclient;

import com.bratanor.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**返回值处理类**/
public class ResponseBean {
	public String errorMsg = "";
	public String json; //全部json
	public String ret;  //第一个[...]，首元素为处理结果码
	public String success;
	
	public ResponseBean(String response){
		errorMsg = "";
		json = response;
		// For ["0"],[{...}] the first ] is at 4, so ret is ["0"]; the first comma is at 5 and the
		// next [ at 6, so success runs from there to the last ], giving [{...}]. A reply of "0",
		// or one without a [ before a ], leaves both null.
		if(!response.equals("0") && response.indexOf("[") >= 0 && response.indexOf("]") > response.indexOf("[")){
			
			this.ret = response.substring(response.indexOf("["), response.indexOf("]")+1);
			this.success = response.substring(response.indexOf("[", response.indexOf(",")), response.lastIndexOf("]")+1);
		}
		exception();
	}
	
	public <T> Object resolveToObject(Class<T> clazz){
		if(json !=null && json.length()>4){
			return JsonUtil.parseToObject(json,clazz);
		} else{
			return null;
		}
	}
	
	public <T> List<T> resolveToList(Class<T> clazz){
		if(json !=null && json.length()>4){
			return JsonUtil.parseToList(json,clazz);
		} else{
			return null;
		}
	}
	public <T> List<T> resolveToListByGson(String json,Class<T> clazz){
		if(json !=null && json.length()>4){
			return JsonUtil.parseToListByGson(json, clazz);
		} else{
			return null;
		}
	}

	public static <T> Object resolveToObject(String json,Class<T> clazz){
		if(json !=null && json.length()>4){
			return JsonUtil.parseToObject(json,clazz);
		} else{
			return null;
		}
	}
	
	public static <T> List<T> resolveToList(String json,Class<T> clazz){
		if(json !=null && json.length()>4){
			return JsonUtil.parseToList(json,clazz);
		} else{
			return null;
		}
	}
	
	
	
	
	private void exception(){
		// Only the string codes "0", "1" and "2" are matched; any other first element leaves
		// errorMsg empty, and a ret that fails to parse is only logged.
		if(json.equals("0") || ret == null){
			errorMsg="网络断开或网络拥堵,请稍后再试";
			
		}else{
			try {
				
				JSONArray jsonarray = new JSONArray(ret);
				if("0".equals(jsonarray.get(0))){
					errorMsg="请求成功";
				}else if("1".equals(jsonarray.get(0))){
					errorMsg="网络断开或网络拥堵,请稍后再试";
				}else if("2".equals(jsonarray.get(0))){
					errorMsg="网络断开或网络拥堵,请稍后再试";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
}
