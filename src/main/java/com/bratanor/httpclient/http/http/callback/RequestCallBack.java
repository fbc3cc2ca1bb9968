/*
 * Receives HttpHandler's events in order: onStart once, onLoading after each chunk is written,
 * then one of onSuccess or onFailure unless the task was cancelled.
 */
package com.bratanor.httpclient.http.http.callback;

import com.bratanor.httpclient.http.exception.HttpException;
import com.bratanor.httpclient.http.http.ResponseInfo;

/**
 * 异步请求回调，均在主线程中调用
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** @param total 总长度，未知时为-1 */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
