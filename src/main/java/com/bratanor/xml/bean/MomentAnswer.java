/*
 * Read-only record of one comment on a moment: seven strings with getters and no setters, so
 * nothing can change them through this class once they are filled.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**
 * 动态的评论（Moment的ANSWERS）
 */
public class MomentAnswer implements Serializable {
	private static final long serialVersionUID = 1L;
	private String QID;
	private String AID;
	private String UID;
	private String UNAME;
	private String ZUID;
	private String ZUNAME;
	private String CONTENT;

	public String getQID() {
		return QID;
	}

	public String getAID() {
		return AID;
	}

	public String getUID() {
		return UID;
	}

	public String getUNAME() {
		return UNAME;
	}

	public String getZUID() {
		return ZUID;
	}

	public String getZUNAME() {
		return ZUNAME;
	}

	public String getCONTENT() {
		return CONTENT;
	}
}
