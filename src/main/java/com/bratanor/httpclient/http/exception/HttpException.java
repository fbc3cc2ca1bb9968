/*
 * Reports a failed request either as a wrapped I/O error, whose message is then the cause's
 * toString, or as a status code with the server's reason phrase.
 */
package com.bratanor.httpclient.http.exception;

/**
 * Http请求失败：连接异常，或服务器返回错误状态码
 */
public class HttpException extends Exception {

    /** 服务器返回的状态码，连接异常时为0 */
    private int exceptionCode;

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
