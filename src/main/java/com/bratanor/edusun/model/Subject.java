/*
 * Holds one subject's result as a serializable bean: subject ID and name, score and full marks.
 * Score and full marks are strings, so callers must parse them before doing arithmetic.
 */
package com.bratanor.edusun.model;

import java.io.Serializable;

/**
 * 科目成绩
 */
public class Subject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String SUID;// 科目id
	private String SUNM;// 科目名称
	private String SCRE;// 分数
	private String SFUL;// 满分

	public String getSUID() {
		return SUID;
	}

	public void setSUID(String sUID) {
		SUID = sUID;
	}

	public String getSUNM() {
		return SUNM;
	}

	public void setSUNM(String sUNM) {
		SUNM = sUNM;
	}

	public String getSCRE() {
		return SCRE;
	}

	public void setSCRE(String sCRE) {
		SCRE = sCRE;
	}

	public String getSFUL() {
		return SFUL;
	}

	public void setSFUL(String sFUL) {
		SFUL = sFUL;
	}
}
