/*
 * Lets an upload entity take a RequestCallBackHandler that receives transfer progress.
 */
package com.bratanor.httpclient.http.http.client.entity;

import com.bratanor.httpclient.http.http.callback.RequestCallBackHandler;

public interface UploadEntity {
    public void setCallBackHandler(RequestCallBackHandler callBackHandler);
}
