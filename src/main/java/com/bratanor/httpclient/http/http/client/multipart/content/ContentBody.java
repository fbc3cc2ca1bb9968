/*
 * Body of one multipart part: adds to its descriptor a way to write its bytes, a file name, and
 * MultipartEntity callback info.
 */
package com.bratanor.httpclient.http.http.client.multipart.content;

import com.bratanor.httpclient.http.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {
    void writeTo(OutputStream out) throws IOException;
    String getFilename();
    void setCallBackInfo(MultipartEntity.CallBackInfo callBackInfo);
}
