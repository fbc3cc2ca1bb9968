/*
 * Holds one request's form fields as a map built by whichever constructor is called, and hands
 * that map back from getParams. The attendance screen uses the class-id-and-ids form, which sends
 * CLID and UIDS.
 */
package com.bratanor.edusun.main.attendace;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数
 */
public class StudentGetListRequestParam extends RequestParam {

	private Map<String, String> mMap = null;

		
	public StudentGetListRequestParam(String uIds) {
		mMap = new HashMap<String, String>();
		mMap.put("IDS", uIds);
	}
	public StudentGetListRequestParam(String uIds,int type) {
		mMap = new HashMap<String, String>();
		mMap.put("ID", uIds);
		mMap.put("Type", null);
	}
	/**
	 * Numbers are sent as decimal strings, e.g. mid 20 and size 10 give "20" and "10".
	 */
	public StudentGetListRequestParam(String clId,int mid,int size) {
		mMap = new HashMap<String, String>();
		mMap.put("CLID", clId);
		mMap.put("MID", String.valueOf(mid));
		mMap.put("SIZE", String.valueOf(size));
	}
	public StudentGetListRequestParam(String clId,String uIds) {
		mMap = new HashMap<String, String>();
		mMap.put("CLID", clId);
		mMap.put("UIDS", uIds);
	}
	public StudentGetListRequestParam(int mid,int size,int type) {
		mMap = new HashMap<String, String>();
		mMap.put("MID", String.valueOf(mid));
		mMap.put("SIZE", String.valueOf(size));
		mMap.put("Type", null);
	}
	
	@Override
	public Map<String, String> getParams() {
		return mMap;
	}
}
