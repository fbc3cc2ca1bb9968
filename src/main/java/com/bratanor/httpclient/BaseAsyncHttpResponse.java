/*
 * Lifecycle callbacks that AsyncHttpTask calls in order: onStart, onFinish, then onSuccess or
 * onFailure.
 */
package com.bratanor.httpclient;

public interface BaseAsyncHttpResponse {
	
	public void onStart();

	public void onFinish();

	public void onSuccess(String result);

	public void onFailure(String result);
}
