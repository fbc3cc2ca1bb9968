package com.bratanor.edusun.friendlist.model;

import java.io.Serializable;

/**
 * 动态的一个点赞人（FriendZone的FAVOURVOS）
 */
public class FriendZone_FAVOURVOS implements Serializable {

	private static final long serialVersionUID = -8862054512691L;

	private String FVID;// 点赞id
	private String QID;// 动态id
	private String UID;// 点赞人id
	private String UNAME;// 点赞人名称
	private String TIME;// 点赞时间

	public void setFVID(String fVID) {
		FVID = fVID;
	}

	public void setQID(String qID) {
		QID = qID;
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

	public void setTIME(String tIME) {
		TIME = tIME;
	}

}
