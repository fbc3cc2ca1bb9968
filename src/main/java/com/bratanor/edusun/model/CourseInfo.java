/*
 * Holds five serializable string fields for one course entry, each with a getter and setter. None
 * has an initial value, so every getter returns null until set.
 */
package com.bratanor.edusun.model;

import java.io.Serializable;

public class CourseInfo implements Serializable {
	private String ID;
	private String MC;
	private String TNM;
	private String Remark;
	private String className;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getMC() {
		return MC;
	}

	public void setMC(String mC) {
		MC = mC;
	}

	public String getTNM() {
		return TNM;
	}

	public void setTNM(String tNM) {
		TNM = tNM;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
