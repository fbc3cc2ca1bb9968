/*
 * Describes one grade band for a subject: scores from min to max map to grade. Nothing in the
 * class checks that min is at most max.
 */
package com.bratanor.edusun.model;

/**
 * 成绩等级设置：某科目（sid）下分数在[min, max]之间为grade
 */
public class GradeSet {
	private String sid;
	private String grade;
	private int min;
	private int max;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
