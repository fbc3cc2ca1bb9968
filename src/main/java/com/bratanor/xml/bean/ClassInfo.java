/*
 * Small record of one class. id and name can be read back, while advisorId and schoolID can only
 * be set. DbUtilTest reads back, through getClassInfo, the name supplied by the class group.
 */
package com.bratanor.xml.bean;

/**
 * 班级信息（取自班级群）
 */
public class ClassInfo {
	private String id;// 班级id
	private String name;// 班级名称
	private String advisorId;// 班主任id（群主）
	private String schoolID;// 学校id

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAdvisorId(String advisorId) {
		this.advisorId = advisorId;
	}

	public void setSchoolID(String schoolID) {
		this.schoolID = schoolID;
	}
}
