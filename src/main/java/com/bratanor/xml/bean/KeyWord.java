/*
 * Serializable holder of one KEY string, null until set. toString renders it as KeyWord [KEY=...]
 * and prints null literally.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

public class KeyWord implements Serializable {
	private static final long serialVersionUID = 271527488340090382L;
	
	private String KEY;

	public String getKEY() {
		return KEY;
	}

	public void setKEY(String kEY) {
		KEY = kEY;
	}

	@Override
	public String toString() {
		return "KeyWord [KEY=" + KEY + "]";
	}

}
