/*
 * Serializable pair of user id and name; the id can only be set, and only the name has a getter.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**
 * 采用（赞）了答案的用户（DS的FUS）
 */
public class FUS implements Serializable {
	private static final long serialVersionUID = 1L;

	private String UID;// 用户id
	private String UNAME;// 用户名称

	public void setUID(String uID) {
		UID = uID;
	}

	public String getUNAME() {
		return UNAME;
	}

	public void setUNAME(String uNAME) {
		UNAME = uNAME;
	}
}
