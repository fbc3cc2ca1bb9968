/*
 * Plain data holder with two public string fields and no behaviour.
 */
package com.bratanor.edusun.addclass.model;

public class StudentBean {
	public String CID;
	public String STA;
}
