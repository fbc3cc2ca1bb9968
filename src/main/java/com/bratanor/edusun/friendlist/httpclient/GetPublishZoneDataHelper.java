/*
 * Maps CONTENT, FILEJSONS, SDSCOPE and CLSID to keys of the same names. FILEJSONS travels as one
 * string, and getParams returns this map itself rather than a copy.
 */
package com.bratanor.edusun.friendlist.httpclient;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

public class GetPublishZoneDataHelper extends RequestParam{
	private Map<String, String> mMap = null;
	public GetPublishZoneDataHelper(String CONTENT,String FILEJSONS,String SDSCOPE,String CLSID)
	{
		mMap = new HashMap<String, String>();
		mMap.put("CONTENT", CONTENT);
		mMap.put("FILEJSONS", FILEJSONS);
		mMap.put("SDSCOPE", SDSCOPE);
		mMap.put("CLSID", CLSID);
	}
	@Override
	public Map<String, String> getParams() 
	{
		return mMap;
	}

}
