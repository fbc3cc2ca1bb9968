/*
 * Puts QID, AID, ZUID, CONTENT and SOURCE into one map under keys matching the parameter names.
 * getParams returns that map, and null arguments are stored as null.
 */
package com.bratanor.edusun.friendlist.httpclient;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

public class GetReviewDataHelper extends RequestParam{
	private Map<String, String> mMap = null;
	public GetReviewDataHelper(String QID,String AID,String ZUID,String CONTENT,String SOURCE)
	{
		mMap = new HashMap<String, String>();
		mMap.put("QID", QID);
		mMap.put("AID", AID);
		mMap.put("ZUID", ZUID);
		mMap.put("CONTENT", CONTENT);
		mMap.put("SOURCE", SOURCE);
	}
	@Override
	public Map<String, String> getParams() 
	{
		return mMap;
	}

}
