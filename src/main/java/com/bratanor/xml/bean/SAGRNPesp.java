/*
 * Holds the reply to creating a circle: its ID, site ID, creation time and its members' UIDs and
 * avatars, each as one string that stays null until set.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**
 * 新建圈子回接
 */
public class SAGRNPesp implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ID;  //圈子ID
	private String CLID;//  网站ID
	private String TIM; //  创建时间
	/**
	 * UIDS and HS are single strings, not lists; this class does no splitting, so any separator
	 * format is left to whatever parses them.
	 */
	private String UIDS; //圈子成员UID列表
	private String HS;   //圈子成员头像列表
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getCLID() {
		return CLID;
	}
	public void setCLID(String cLID) {
		CLID = cLID;
	}
	public String getTIM() {
		return TIM;
	}
	public void setTIM(String tIM) {
		TIM = tIM;
	}
	public String getUIDS() {
		return UIDS;
	}
	public void setUIDS(String uIDS) {
		UIDS = uIDS;
	}
	public String getHS() {
		return HS;
	}
	public void setHS(String hS) {
		HS = hS;
	}
}
