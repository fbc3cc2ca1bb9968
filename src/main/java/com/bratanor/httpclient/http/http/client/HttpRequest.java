/*
 * Holds only HttpMethod, whose constant names open passes to setRequestMethod.
 */
package com.bratanor.httpclient.http.http.client;

/**
 * Http请求
 */
public class HttpRequest {

    /** 请求方法，名称即发送的方法名 */
    public static enum HttpMethod {
        GET, POST
    }
}
