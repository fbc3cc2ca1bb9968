/*
 * Puts the single QID value under the key "QID" in the constructor. getParams returns that same
 * map, not a copy.
 */
package com.bratanor.edusun.friendlist.httpclient;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

public class DeleteFriendZoneDataHelper extends RequestParam{
	private Map<String, String> mMap = null;
	public DeleteFriendZoneDataHelper(String QID)
	{
		mMap = new HashMap<String, String>();
		mMap.put("QID", QID);
	}
	@Override
	public Map<String, String> getParams() 
	{
		return mMap;
	}

}
