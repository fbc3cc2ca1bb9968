/*
 * Puts the single AID value under the key "AID" when constructed. Every getParams call returns
 * that same map instance.
 */
package com.bratanor.edusun.friendlist.httpclient;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

public class GetDeleteAnswerHelper extends RequestParam{
	private Map<String, String> mMap = null;
	public GetDeleteAnswerHelper(String AID)
	{
		mMap = new HashMap<String, String>();
		mMap.put("AID", AID);
	}
	@Override
	public Map<String, String> getParams() 
	{
		return mMap;
	}

}
