/*
 * Stores SOURCE and QID in a map under keys with the same names. getParams hands back that map
 * itself, not a copy.
 */
package com.bratanor.edusun.friendlist.httpclient;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

public class GetFavDataHelper extends RequestParam {
	private Map<String, String> mMap = null;
	public GetFavDataHelper(String SOURCE,String QID)
	{
		mMap = new HashMap<String, String>();
		mMap.put("SOURCE", SOURCE);
		mMap.put("QID", QID);
	}
	@Override
	public Map<String, String> getParams() 
	{
		return mMap;
	}

}
