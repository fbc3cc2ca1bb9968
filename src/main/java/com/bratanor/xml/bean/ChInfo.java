/*
 * Serializable record of one child, with every value a string that has a getter and a setter.
 * clsId is the key by which children are found per class, as DbUtilTest's getChInfosByClassId call
 * shows.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

/**
 * 孩子（学生）信息，保存在用户的孩子列表中（CHLIST/CHINFO）
 */
public class ChInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;// 孩子id
	private String realName;// 孩子姓名
	/**
	 * Kept as a code string, not a number, so comparisons must be against "0" and "1"; the test
	 * helper sets "0".
	 */
	private String gender;// 性别 0：男，1：女
	/**
	 * A string in whatever form the source gives; nothing here parses or checks it.
	 */
	private String chBir;// 生日
	private String schId;// 学校id
	private String schName;// 学校名称
	private String clsId;// 班级id
	private String clsName;// 班级名称
	/**
	 * In DbUtilTest a child read back by class carries its parent's head address even though none
	 * was set on the child.
	 */
	private String headUrl;// 头像

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getChBir() {
		return chBir;
	}

	public void setChBir(String chBir) {
		this.chBir = chBir;
	}

	public String getSchId() {
		return schId;
	}

	public void setSchId(String schId) {
		this.schId = schId;
	}

	public String getSchName() {
		return schName;
	}

	public void setSchName(String schName) {
		this.schName = schName;
	}

	public String getClsId() {
		return clsId;
	}

	public void setClsId(String clsId) {
		this.clsId = clsId;
	}

	public String getClsName() {
		return clsName;
	}

	public void setClsName(String clsName) {
		this.clsName = clsName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
