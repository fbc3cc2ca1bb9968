/*
 * Holds one string, name, read and written through lower-case getname and setname.
 */
package com.bratanor.edusun.model;

public class HomeWorkStudetnSubject {

	private String name;

	public String getname() {
		return name;
	}

	public void setname(String value) {
		name = value;
	}
}
