/*
 * One entry of a comment list, held as five strings. Four of them have getters and setters, while
 * COMMID can only be set. The class is Serializable, so an entry can be written whole through Java
 * serialization.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**
 * 评论列表的一项（TD的COMLS）
 */
public class COMLS implements Serializable {
	/**
	 * Kept at 1 so a stream written earlier still reads back after compatible field changes;
	 * changing it makes older streams fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String COMMID;// 评论id
	private String COMMNM;// 评论人名称
	private String COMHD;// 评论人头像
	private String COMMCNT;// 评论内容
	private String COMTIME;// 评论时间

	public void setCOMMID(String cOMMID) {
		COMMID = cOMMID;
	}

	public String getCOMMNM() {
		return COMMNM;
	}

	public void setCOMMNM(String cOMMNM) {
		COMMNM = cOMMNM;
	}

	public String getCOMHD() {
		return COMHD;
	}

	public void setCOMHD(String cOMHD) {
		COMHD = cOMHD;
	}

	public String getCOMMCNT() {
		return COMMCNT;
	}

	public void setCOMMCNT(String cOMMCNT) {
		COMMCNT = cOMMCNT;
	}

	public String getCOMTIME() {
		return COMTIME;
	}

	public void setCOMTIME(String cOMTIME) {
		COMTIME = cOMTIME;
	}
}
