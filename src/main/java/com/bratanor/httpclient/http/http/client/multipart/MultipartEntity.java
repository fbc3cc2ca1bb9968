package com.bratanor.httpclient.http.http.client.multipart;

/**
 * Multipart request body. Only the progress bookkeeping type that ContentBody refers to is used
 * in this project.
 */
public class MultipartEntity {

    /** Upload progress bookkeeping handed to each ContentBody through setCallBackInfo. */
    public static class CallBackInfo {
    }
}
