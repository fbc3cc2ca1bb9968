/*
 * Puts the single MSGID value under the key "MSGID" when constructed. Every getParams call returns
 * that same map instance.
 */
package com.bratanor.edusun.friendlist.httpclient;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

public class GetDeleteMyNewsDataHelper extends RequestParam{
	private Map<String, String> mMap = null;
	public GetDeleteMyNewsDataHelper(String MSGID){
		mMap = new HashMap<String, String>();
		mMap.put("MSGID", MSGID);
	}
	@Override
	public Map<String, String> getParams() 
	{
		return mMap;
	}

}
