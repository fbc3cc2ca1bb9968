/*
 * Packs the five constructor arguments into one map under fixed upper-case keys for a request.
 */
package com.bratanor.edusun.friendlist;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

public class GetTrendsDataRequestParam extends RequestParam {

	private Map<String, String> mMap = null;

	public GetTrendsDataRequestParam(String mClaid, String mMid, String pase,
			String lstTime,String flag) {
		mMap = new HashMap<String, String>();
		mMap.put("CLAID", mClaid);
		mMap.put("MID", mMid);
		mMap.put("PASE", pase);
		mMap.put("LSTTIME", lstTime);
		mMap.put("FLAG", flag);
	}

	/**
	 * Returns the stored map itself, not a copy, so edits by a caller change later requests.
	 */
	@Override
	public Map<String, String> getParams() {
		return mMap;
	}

}
