/*
 * Stores the five constructor arguments in one HashMap, each under a key spelled like its
 * parameter. getParams returns that map itself, and a null argument is kept as a null value.
 */
package com.bratanor.edusun.friendlist.httpclient;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

public class GetCollectDataHelper extends RequestParam{
	private Map<String, String> mMap = null;
	public GetCollectDataHelper(String SOURCE,String USERNAME,String HEADURL,String CONTENT,String CTTYPE)
	{
		mMap = new HashMap<String, String>();
		mMap.put("SOURCE", SOURCE);
		mMap.put("USERNAME", USERNAME);
		mMap.put("HEADURL", HEADURL);
		mMap.put("CONTENT", CONTENT);
		mMap.put("CTTYPE", CTTYPE);
	}
	@Override
	public Map<String, String> getParams() 
	{
		return mMap;
	}

}
