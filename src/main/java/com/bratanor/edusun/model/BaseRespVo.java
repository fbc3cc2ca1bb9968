/*
 * Carries one string field, STA, through a plain getter and setter.
 */
package com.bratanor.edusun.model;

public class BaseRespVo {
	
	private String STA;

	public String getSTA() {
		return STA;
	}

	public void setSTA(String sTA) {
		STA = sTA;
	}
}
