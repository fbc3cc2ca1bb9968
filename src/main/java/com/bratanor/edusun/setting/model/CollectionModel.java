/*
 * Carries one favourite item decoded by Gson; the upper-case field names must match the server's
 * JSON keys exactly, because Gson maps by field name and leaves any unmatched field null.
 */
package com.bratanor.edusun.setting.model;

/**
 * 我的收藏的一条（EDU0251），由Gson按字段名解析
 */
public class CollectionModel {
	private String COLID;// 收藏id，删除和分页用
	private String USERNAME;// 发布人
	private String HEADURL;// 发布人头像路径
	private String TIME;// 收藏时间
	private String CTTYPE;// 内容类型：1文字，2链接，其余为图片
	private String CONTENT;// 内容
	private String SOURCE;// 来源

	public String getCOLID() {
		return COLID;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public String getHEADURL() {
		return HEADURL;
	}

	public String getTIME() {
		return TIME;
	}

	public String getCTTYPE() {
		return CTTYPE;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public String getSOURCE() {
		return SOURCE;
	}
}
