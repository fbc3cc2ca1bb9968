/*
 * Runs one file download as an AsyncTask. doInBackground issues a GET through HttpUtils.open,
 * streams the body into target and publishes progress. onPostExecute then hands the File or an
 * HttpException to the RequestCallBack. doInBackground cannot throw checked exceptions, so
 * failures are returned as HttpException values and told apart from the File with instanceof.
 */
package com.bratanor.httpclient.http.http;

import android.os.AsyncTask;

import com.bratanor.httpclient.http.HttpUtils;
import com.bratanor.httpclient.http.exception.HttpException;
import com.bratanor.httpclient.http.http.callback.RequestCallBack;
import com.bratanor.httpclient.http.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 下载任务：后台线程写文件，回调在主线程中执行
 */
public class HttpHandler<T> extends AsyncTask<Object, Long, Object> {

    private final HttpUtils httpUtils;
    private final String url;
    private final File target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callBack;

    public HttpHandler(HttpUtils httpUtils, String url, File target, boolean autoResume, boolean autoRename,
                       RequestCallBack<T> callBack) {
        this.httpUtils = httpUtils;
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public void start() {
        // THREAD_POOL_EXECUTOR lets several downloads run at once instead of queuing on
        // AsyncTask's serial default executor.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /** 取消下载，之后不再回调 */
    public void cancel() {
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        callBack.onStart();
    }

    @Override
    protected Object doInBackground(Object... params) {
        RequestParams requestParams = new RequestParams();
        long current = 0;
        // A resumed download asks for the bytes after the existing length: a 1000-byte file sends
        // "bytes=1000-".
        if (autoResume && target.exists()) {
            current = target.length();
            requestParams.addHeader("RANGE", "bytes=" + current + "-");
        }
        try {
            HttpURLConnection connection = httpUtils.open(HttpRequest.HttpMethod.GET, url, requestParams);
            int code = connection.getResponseCode();
            if (code >= 300) {
                connection.disconnect();
                return new HttpException(code, connection.getResponseMessage());
            }
            // 服务器不支持断点续传时从头写
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            // Without a 206 reply, the file is opened in overwrite mode and counting restarts at
            // 0, so a full response replaces the partial file.
            if (!append) {
                current = 0;
            }
            long length = connection.getContentLengthLong();
            // total includes the bytes already on disk. For example, 1000 existing bytes plus a
            // Content-Length of 500 gives 1500, and an unknown length gives -1.
            long total = length < 0 ? -1 : current + length;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target, append);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // isCancelled is checked before every read, so cancel stops the copy within one
                // buffer. The partial file stays on disk.
                while (!isCancelled() && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    publishProgress(total, current);
                }
            } finally {
                // The streams and the connection are closed whether the copy ends, fails or is
                // cancelled.
                out.close();
                in.close();
                connection.disconnect();
            }
            File file = target;
            String disposition = connection.getHeaderField("Content-Disposition");
            int index = disposition == null ? -1 : disposition.indexOf("filename=");
            if (autoRename && index >= 0) {
                // Takes the text after filename= up to the next semicolon, with quotes and
                // surrounding spaces removed: attachment; filename="a.pdf" gives a.pdf. If the
                // rename fails, the original target is returned.
                String fileName = disposition.substring(index + 9).split(";")[0].replace("\"", "").trim();
                File renamed = new File(target.getParentFile(), fileName);
                if (target.renameTo(renamed)) {
                    file = renamed;
                }
            }
            return file;
        } catch (IOException e) {
            return new HttpException(e);
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // values holds total and then current, in the order publishProgress received them.
        // isUploading is always false here.
        callBack.onLoading(values[0], values[1], false);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof HttpException) {
            HttpException error = (HttpException) result;
            callBack.onFailure(error, error.getMessage());
        } else {
            callBack.onSuccess(new ResponseInfo<T>((T) result));
        }
    }
}
