package com.bratanor.edusun.friendlist.model;

import java.io.Serializable;

/**
 * 动态的一条评论或回复（FriendZone的ANSWERS）
 */
public class FriendZone_ANSWERS implements Serializable {

	private static final long serialVersionUID = -8862053412691L;

	private String QID;// 动态id
	private String AID;// 评论id
	private String UID;// 评论人id
	private String UNAME;// 评论人名称
	private String ZUID;// 被回复人id，为空时是直接评论
	private String ZUNAME;// 被回复人名称
	private String TIME;// 评论时间
	private String CONTENT;// 评论内容

	public void setQID(String qID) {
		QID = qID;
	}

	public String getAID() {
		return AID;
	}

	public void setAID(String aID) {
		AID = aID;
	}

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		UID = uID;
	}

	public String getUNAME() {
		return UNAME;
	}

	public void setUNAME(String uNAME) {
		UNAME = uNAME;
	}

	public String getZUID() {
		return ZUID;
	}

	public void setZUID(String zUID) {
		ZUID = zUID;
	}

	public String getZUNAME() {
		return ZUNAME;
	}

	public void setZUNAME(String zUNAME) {
		ZUNAME = zUNAME;
	}

	public void setTIME(String tIME) {
		TIME = tIME;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

}
