/*
 * Holds the open connection that HttpUtils.sendSync returns, so the caller can read the body later
 * with the configured charset.
 */
package com.bratanor.httpclient.http.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 同步请求的响应
 */
public class ResponseStream {

    private final HttpURLConnection connection;
    private final String charset;

    public ResponseStream(HttpURLConnection connection, String charset) {
        this.connection = connection;
        this.charset = charset;
    }

    /** 按配置的字符集读出全部响应内容 */
    public String readString() throws IOException {
        InputStream in = connection.getInputStream();
        try {
            // All bytes are collected before decoding, so a multi-byte character split across two
            // reads still decodes correctly. An unknown charset throws
            // UnsupportedEncodingException.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }
}
