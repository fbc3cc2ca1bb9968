/*
 * Serializable holder for one student record. Its six string fields can only be written through
 * setters and stay null until set. serialVersionUID is fixed at 1, so serialized forms stay
 * compatible while the field set is unchanged.
 */
package com.bratanor.edusun.login.model;

import java.io.Serializable;

/**
 * 登录返回的角色下的一个学生。字段名与JSON的key一致，key缺失时为null。
 */
public class StudentsList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String realName;
	private String clsId;
	private String clsName;
	private String schId;
	private String gender;

	public void setId(String id) {
		this.id = id;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setClsId(String clsId) {
		this.clsId = clsId;
	}

	public void setClsName(String clsName) {
		this.clsName = clsName;
	}

	public void setSchId(String schId) {
		this.schId = schId;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
