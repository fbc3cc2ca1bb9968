/*
 * Collects SOURCE, UID, CLSID, PSIZE and DATAID into a map keyed by those names, built once in the
 * constructor. getParams returns that map itself, so changes made to it show in later reads.
 */
package com.bratanor.edusun.friendlist.httpclient;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

public class GetFriendDataHelper extends RequestParam{
	private Map<String, String> mMap = null;
	public GetFriendDataHelper(String SOURCE,String UID,String CLSID,String PSIZE,String DATAID)
	{
		mMap = new HashMap<String, String>();
		mMap.put("SOURCE", SOURCE);
		mMap.put("UID", UID);
		mMap.put("CLSID", CLSID);
		mMap.put("PSIZE", PSIZE);
		mMap.put("DATAID", DATAID);
	}
	@Override
	public Map<String, String> getParams() 
	{
		return mMap;
	}

}
