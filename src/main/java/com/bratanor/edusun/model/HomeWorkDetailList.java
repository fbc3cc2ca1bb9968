/*
 * Holds one detail row that HomeWork.getDetailList fills from the JSON keys of the same names.
 * Fields have no initial value, so getters return null until set.
 */
package com.bratanor.edusun.model;

public class HomeWorkDetailList {
	private String msgId;
	private String stuName;
	private String claId;
	private String claName;
	private String isSign;

	public String getmsgId() {
		return msgId;
	}

	public void setmsgId(String value) {
		msgId = value;
	}

	public String getstuName() {
		return stuName;
	}

	public void setstuName(String value) {
		stuName = value;
	}

	public String getclaId() {
		return claId;
	}

	public void setclaId(String value) {
		claId = value;
	}

	public String getclaName() {
		return claName;
	}

	public void setclaName(String value) {
		claName = value;
	}

	public String getisSign() {
		return isSign;
	}

	public void setisSign(String value) {
		isSign = value;
	}
}
