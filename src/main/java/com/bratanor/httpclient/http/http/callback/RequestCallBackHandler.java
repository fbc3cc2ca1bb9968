package com.bratanor.httpclient.http.http.callback;

/**
 * Progress listener handed to upload entities through setCallBackHandler.
 */
public interface RequestCallBackHandler {

//      result: false: 取消继续传输
//      写数据的content-type是application/json，数据大小是不可知的，因此total是0，only stand for this total is unknown at this time.
    boolean updateProgress(long total, long current, boolean forceUpdateUI);
}
