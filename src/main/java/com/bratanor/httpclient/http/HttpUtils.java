/*
 * Runs HTTP requests over HttpURLConnection, using per-instance timeouts, retry count and response
 * charset. open builds and connects one request and writes any form body. sendSync checks the
 * status and wraps the open connection in a ResponseStream. download hands the work to an
 * HttpHandler, which calls open from a background thread. The config methods only change fields
 * that are read on each call, so they affect every later request from this instance.
 */
package com.bratanor.httpclient.http;

import com.bratanor.httpclient.http.exception.HttpException;
import com.bratanor.httpclient.http.http.HttpHandler;
import com.bratanor.httpclient.http.http.RequestParams;
import com.bratanor.httpclient.http.http.ResponseStream;
import com.bratanor.httpclient.http.http.callback.RequestCallBack;
import com.bratanor.httpclient.http.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Http请求工具：同步请求(sendSync)和异步下载(download)
 */
public class HttpUtils {

    /**
     * Extra connect attempts after the first one: 0 means a single attempt, and 2 means up to
     * three.
     */
    private int retryCount = 0;
    /**
     * Both timeouts are in milliseconds, 15 seconds by default. soTimeout is the read timeout and
     * connTimeout the connect timeout.
     */
    private int soTimeout = 15000;
    private int connTimeout = 15000;
    private String responseTextCharset = "UTF-8";

    /** 连接失败（请求尚未发出）时的重试次数 */
    public void configRequestRetryCount(int count) {
        this.retryCount = count;
    }

    public void configSoTimeout(int timeout) {
        this.soTimeout = timeout;
    }

    public void configTimeout(int timeout) {
        this.connTimeout = timeout;
    }

    /** 读取响应文本所用的字符集 */
    public void configResponseTextCharset(String charSet) {
        this.responseTextCharset = charSet;
    }

    /**
     * 同步发送请求，状态码不是2xx时抛出HttpException
     */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            HttpURLConnection connection = open(method, url, params);
            int code = connection.getResponseCode();
            // Every status from 300 up, redirects included, counts as a failure. The connection is
            // released and the status code goes into the exception.
            if (code >= 300) {
                connection.disconnect();
                throw new HttpException(code, connection.getResponseMessage());
            }
            return new ResponseStream(connection, responseTextCharset);
        } catch (IOException e) {
            // Connect, write and read errors from open or getResponseCode end up here and become
            // an HttpException whose code stays 0.
            throw new HttpException(e);
        }
    }

    /**
     * 异步下载到target
     * @param autoResume 文件已存在时从其末尾续传
     * @param autoRename 按响应头Content-Disposition中的文件名重命名
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(this, url, new File(target), autoResume, autoRename, callBack);
        // The download is already running when the handler is returned; the caller uses the
        // handler to cancel it.
        handler.start();
        return handler;
    }

    /** 连接并发出请求（含表单请求体），连接失败时按配置重试 */
    public HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
        // The body is built once, outside the loop, so every retry sends the same bytes.
        byte[] body = params.getFormBody();
        for (int retry = 0; ; retry++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connTimeout);
            connection.setReadTimeout(soTimeout);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : params.getHeaders()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends the exact body size as Content-Length and streams
                // the body without buffering it.
                connection.setFixedLengthStreamingMode(body.length);
            }
            try {
                connection.connect();
            } catch (IOException e) {
                // Only a failing connect() is retried. An error while writing the body or reading
                // the response propagates at once.
                if (retry >= retryCount) {
                    throw e;
                }
                continue;
            }
            if (body != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            return connection;
        }
    }
}
