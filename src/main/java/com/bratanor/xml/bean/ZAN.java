/*
 * Serializable bean with one string field, ZANNM, and its getter and setter.
 */
package com.bratanor.xml.bean;

import java.io.Serializable;

public class ZAN  implements Serializable{
	private String ZANNM;

	public String getZANNM() {
		return ZANNM;
	}

	public void setZANNM(String zANNM) {
		ZANNM = zANNM;
	}
}
