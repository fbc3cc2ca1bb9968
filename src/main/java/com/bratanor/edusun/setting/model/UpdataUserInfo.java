/*
 * Single status holder filled by UpdataUserInfoUtil; STA stays null when no status was read.
 */
package com.bratanor.edusun.setting.model;

/**
 * 修改个人信息的返回状态
 */
public class UpdataUserInfo {
	private String STA;// 状态，"0"为成功

	public String getSTA() {
		return STA;
	}

	public void setSTA(String sTA) {
		STA = sTA;
	}
}
