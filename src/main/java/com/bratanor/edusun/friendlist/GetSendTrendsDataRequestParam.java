/*
 * Builds the form fields for one of three post requests, chosen by the number of constructor
 * arguments: comment list, new comment, or like toggle. DTID is present in all three. getParams
 * hands back the map filled at construction.
 */
package com.bratanor.edusun.friendlist;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态评论、点赞、评论列表的请求参数
 */
public class GetSendTrendsDataRequestParam extends RequestParam {

	private Map<String, String> mMap = null;

	/**
	 * 获取一条动态的评论列表（EDU9005）
	 */
	public GetSendTrendsDataRequestParam(String dtId) {
		mMap = new HashMap<String, String>();
		mMap.put("DTID", dtId);
	}

	/**
	 * 发评论（EDU9003）
	 */
	public GetSendTrendsDataRequestParam(String dtId, String content, String uId) {
		mMap = new HashMap<String, String>();
		mMap.put("DTID", dtId);
		mMap.put("CNT", content);
		mMap.put("UID", uId);
	}

	/**
	 * 赞和取消赞（EDU9004）
	 * @param optType 1:赞   0：取消赞
	 * @param type 动态类型
	 */
	public GetSendTrendsDataRequestParam(String dtId, String optType, String uId, String type) {
		mMap = new HashMap<String, String>();
		mMap.put("DTID", dtId);
		mMap.put("OPTTYPE", optType);
		mMap.put("UID", uId);
		mMap.put("TYPE", type);
	}

	/**
	 * Returns the map itself, not a copy, so a caller's changes go into the request.
	 */
	@Override
	public Map<String, String> getParams() {
		return mMap;
	}

}
