/*
 * Holds a class exam subject's name, which can only be read through its getter.
 */
package com.bratanor.edusun.model;

/**
 * 班级的考试科目
 */
public class ScoreSubject {
	private String SNAME;// 科目名称

	public String getSNAME() {
		return SNAME;
	}
}
