/*
 * Serializable holder for one role entry. Its string fields are written through setters. Most
 * fields also have getters; roleName, password and students are write-only here. The students
 * list, when set, holds StudentsList items, which are Serializable as well, so a whole entry can
 * travel through an Intent or Bundle. Every field is null until its setter runs.
 */
package com.bratanor.edusun.login.model;

import java.io.Serializable;
import java.util.List;

/**
 * 登录返回的"list"中的一个角色(账号)。字段名与JSON的key一致，key缺失时为null。
 */
public class UserList implements Serializable {

	/**
	 * Fixed at 1, so saved or passed forms stay readable only while the fields keep the same names
	 * and types.
	 */
	private static final long serialVersionUID = 1L;

	private String roleId;
	private String roleName;
	private String roleType;
	private String loginName;
	private String id;
	private String realName;
	/**
	 * Only a setter exists, so the value can be stored on the object but never read back through
	 * this class.
	 */
	private String password;
	private String headUrl;
	private String clsId;
	private String schId;
	private String subId;
	private String subName;
	/** 家长名下的学生，没有时为null */
	private List<StudentsList> students;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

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

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getClsId() {
		return clsId;
	}

	public void setClsId(String clsId) {
		this.clsId = clsId;
	}

	public String getSchId() {
		return schId;
	}

	public void setSchId(String schId) {
		this.schId = schId;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public void setStudents(List<StudentsList> students) {
		this.students = students;
	}
}
