/*
 * Holds one serializable list entry: six package-private string fields and a boolean selection
 * flag. The accessors use lower-case names such as getid and settypeName, so callers must use
 * these exact spellings.
 */
package com.bratanor.edusun.model;

import java.io.Serializable;

public class CommentModel implements Serializable {
	String id;
	String type;
	String typeName;
	String contents;
	/**
	 * The three counts are kept as strings, so a caller must parse them before doing any
	 * arithmetic.
	 */
	String invokeNum;
	String collectNum;
	String recomNum;
	/**
	 * Defaults to false, so a new entry starts unselected until setCheck(true) is called.
	 */
	boolean isCheck;

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getid() {
		return id;
	}

	public void setid(String value) {
		this.id = value;
	}

	public String gettype() {
		return type;
	}

	public void settype(String value) {
		this.type = value;
	}

	public String gettypeName() {
		return typeName;
	}

	public void settypeName(String value) {
		this.typeName = value;
	}

	public String getcontents() {
		return contents;
	}

	public void setcontents(String value) {
		this.contents = value;
	}

	public String getinvokeNum() {
		return invokeNum;
	}

	public void setinvokeNum(String value) {
		invokeNum = value;
	}

	public String getcollectNum() {
		return collectNum;
	}

	public void setcollectNum(String value) {
		this.collectNum = value;
	}

	public String getrecomNum() {
		return recomNum;
	}

	public void setrecomNum(String value) {
		recomNum = value;
	}
}
