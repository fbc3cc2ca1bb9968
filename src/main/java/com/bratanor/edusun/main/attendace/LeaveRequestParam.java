/*
 * Builds the string map sent as request parameters for the leave services, each constructor
 * filling the keys of one request shape. Callers pick the constructor that matches the service,
 * and getParams hands back the same map instance for HttpCon.GetJson to send.
 */
package com.bratanor.edusun.main.attendace;

import com.bratanor.httpclient.RequestParam;

import java.util.HashMap;
import java.util.Map;

public class LeaveRequestParam extends RequestParam {
	private Map<String, String> mMap = null;
	/*
	 * 家长请假
	 */
	public LeaveRequestParam(int mPage, int mSize,int type) {
		mMap = new HashMap<>();
		mMap.put("MID", String.valueOf(mPage));
		mMap.put("SIZE", String.valueOf(mSize));
		mMap.put("Type", null);
	}

	/**
	 * 家长请假动态获取
	 * @param id
	 */
	public LeaveRequestParam(String id) {
		mMap = new HashMap<>();
		mMap.put("ID", id);
	}
	/*
	 * 查看请假详情
	 */
	public LeaveRequestParam(String uIds, int type) {
		mMap = new HashMap<>();
		mMap.put("ID", uIds);
		mMap.put("Type",null);
	}

	/*
	 * 老师确认请假
	 */
	public LeaveRequestParam(String id, String state) {
		mMap = new HashMap<>();
		mMap.put("ID", id);
		// String.valueOf on a String argument turns a null state into the text "null".
		mMap.put("STATE", String.valueOf(state));
	}

	/**
	 * 获取考勤统计信息的请假列表
	 * @param mid
	 * @param pSize 每次获取多少条
	 * @param cid
	 */
	public LeaveRequestParam(String mid,String pSize,
			String cid,
			String uid) {
		// For the list request: MID is the paging cursor ("0" for the first page, else the last
		// shown ID), IPG the page size, UID the user and CID the class.
		mMap = new HashMap<>();
		mMap.put("MID", mid);
		mMap.put("IPG", pSize);
		mMap.put("UID", uid);
        mMap.put("CID", cid);
	}
	/*
	 * 家长请假
	 */
	public LeaveRequestParam(String starttime, String endtime,
			String teaid, 
			String content,
                             String stuid, String state, String cid) {
		// Keys for submitting a leave request; any argument may be null and is stored as is.
		mMap = new HashMap<>();
		mMap.put("STARTTIME", starttime);
		mMap.put("ENDTIME", endtime);
        mMap.put("STUID", stuid);
        mMap.put("TEAID", teaid);
        mMap.put("CONTENT", content);
        mMap.put("STATE", state);
        mMap.put("CID", cid);
	}

	@Override
	public Map<String, String> getParams() {
		return mMap;
	}
}
