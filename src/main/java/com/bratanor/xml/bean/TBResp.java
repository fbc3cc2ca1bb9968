/*
 * Holds a sync reply: the time the sync ended plus three untyped lists of joined, left and deleted
 * groups. Every field starts null, so callers check each list before iterating.
 */
package com.bratanor.xml.bean;

import java.util.List;

/**
 * 同步应答信息： 包括新加入群组列表，已离开或被踢出群组列表,已被删除的群组列表
 */
public class TBResp {

	/**
	 * Null until set; the value is stored as given, with no format check.
	 */
	private String LTIM = null; //同步结束时间
	private List TBT = null;
	private List GBT = null;
	private List CBT = null;

	public String getLTIM() {
		return LTIM;
	}

	public void setLTIM(String lTIM) {
		LTIM = lTIM;
	}

	// 新加入的群组信息列表
	public List getTBT() {
		return TBT;
	}

	public void setTBT(List tBT) {
		this.TBT = tBT;
	}

	// 已离开或被踢出群组的ID列表
	public List getGBT() {
		return GBT;
	}

	public void setGBT(List gBT) {
		this.GBT = gBT;
	}

	// 已被删除的群组的ID列表
	public List getCBT() {
		return CBT;
	}

	public void setCBT(List cBT) {
		this.CBT = cBT;
	}
}
