/*
 * Callbacks for HttpFactory.helper; onStart and then onComplete are called on a pool thread.
 */
package com.bratanor.httpclient;

/**数据请求的一个回调类**/
public abstract class RequestListener<T extends ResponseBean> {
	
	public int position;
	public abstract void onComplete(T response);
	public abstract void onStart();
}
