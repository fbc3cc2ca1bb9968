/*
 * Result of one operation as a code and a reason; a new instance has ret 0, which reads as failure
 * until setRet is called.
 */
package com.bratanor.xml.bean;

/**
 * 操作结果：ret 1 成功，0 失败；失败时 errreason 为原因
 */
public class OperatorResult {
	private int ret;
	private String errreason;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getErrreason() {
		return errreason;
	}

	public void setErrreason(String errreason) {
		this.errreason = errreason;
	}
}
