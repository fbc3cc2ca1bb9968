/*
 * Caller-side callbacks that AsyncHttpHelper invokes with the response text or a failure message.
 */
package com.bratanor.httpclient;

/**
 * 网络请求回调接口
 */
public abstract class AsyncHttpStringResponse {
	public abstract void onSuccess(String successMessage);
	public  abstract void onFailure(String errorMessage);
}
