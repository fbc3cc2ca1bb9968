/*
 * Stores PSIZE, DATAID, SOURCE and NEWID under keys with the same names when constructed.
 * getParams returns that single map, and no argument is checked.
 */
package com.bratanor.edusun.friendlist.httpclient;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

public class GetSchoolNewsDataHelper extends RequestParam{
	private Map<String, String> mMap = null;
	public GetSchoolNewsDataHelper(String PSIZE,String DATAID,String SOURCE,String NEWID)
	{
		mMap = new HashMap<String, String>();
		mMap.put("PSIZE", PSIZE);
		mMap.put("DATAID", DATAID);
		mMap.put("SOURCE", SOURCE);
		mMap.put("NEWID", NEWID);
	}
	@Override
	public Map<String, String> getParams() 
	{
		return mMap;
	}

}
