/*
 * Stores PSIZE and DATAID under keys of the same names, the same keys GetMyNewsDataHelper uses.
 * getParams returns this one map.
 */
package com.bratanor.edusun.friendlist.httpclient;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

public class GetScoreResultDataHelper extends RequestParam{
	private Map<String, String> mMap = null;
	public GetScoreResultDataHelper(String PSIZE,String DATAID){
		mMap = new HashMap<String, String>();
		mMap.put("PSIZE", PSIZE);
		mMap.put("DATAID", DATAID);
	}
	@Override
	public Map<String, String> getParams() 
	{
		return mMap;
	}

}
