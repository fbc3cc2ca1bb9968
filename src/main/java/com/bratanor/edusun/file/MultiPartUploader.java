/*
 * Uploads one or more files, plus optional text fields, as a single multipart/form-data POST.
 * exequte starts a new thread on each call, so each call sends the whole request again. upload
 * writes the body and reads the reply. Every result is posted through a main-looper Handler, so
 * the three abstract callbacks that subclasses supply always run on the UI thread.
 */
package com.bratanor.edusun.file;

import android.os.Handler;
import android.os.Looper;

import com.bratanor.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 以 multipart/form-data 上传文件到文件服务器。上传在后台线程进行，进度、失败和成功（服务器的回复原文）
 * 回调在主线程，回调都带上所属消息的 msgId。
 */
public abstract class MultiPartUploader {

	private static final String TAG = MultiPartUploader.class.getSimpleName();
	/**
	 * Multipart syntax requires CRLF line ends, not just "\n".
	 */
	private static final String LINE_END = "\r\n";

	private final String mUrl;
	private final String mMsgId;
	private final FileInfo mFileInfo;
	private final List<UploadParams> mFiles;
	private final Map<String, String> mParams;
	/**
	 * Bound to the main looper, so callbacks reach the UI thread whichever thread built the
	 * uploader.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param url 上传地址
	 * @param msgId 所属消息
	 * @param fileInfo 所属消息的文件信息
	 * @param files 要上传的文件
	 * @param params 同时提交的表单字段，可为null
	 */
	public MultiPartUploader(String url, String msgId, FileInfo fileInfo, List<UploadParams> files,
			Map<String, String> params) {
		mUrl = url;
		mMsgId = msgId;
		mFileInfo = fileInfo;
		mFiles = files;
		mParams = params;
	}

	public abstract void onUploadProgress(int progress, String msgId);

	public abstract void onUploadFaild(String message, String msgId);

	public abstract void onSuccessUpload(String message, String msgId);

	/**
	 * 开始上传
	 */
	public void exequte() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload();
			}
		}, "upload-" + mMsgId).start();
	}

	private void upload() {
		HttpURLConnection conn = null;
		try {
			// A random boundary of hex digits keeps it from turning up inside the file bytes.
			String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
			long total = 0;
			for (UploadParams item : mFiles) {
				// The total covers file bytes only, so form fields and part headers do not count
				// toward progress.
				total += new File(item.getPath()).length();
			}
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Chunked streaming sends the body as it is written. A whole file is never buffered in
			// memory, and no Content-Length is needed up front.
			conn.setChunkedStreamingMode(8192);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (mParams != null) {
				for (Map.Entry<String, String> entry : mParams.entrySet()) {
					// Each field is its own part: boundary line, header, blank line, value, then
					// CRLF.
					out.writeBytes("--" + boundary + LINE_END);
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END)
							.getBytes("UTF-8"));
					out.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
					out.writeBytes(LINE_END);
				}
			}
			long sent = 0;
			int lastProgress = -1;
			byte[] buffer = new byte[8192];
			for (UploadParams item : mFiles) {
				File file = new File(item.getPath());
				// Every file part uses the field name "file". The filename is the UploadParams
				// name, or else the file's own name.
				String name = item.getName() != null ? item.getName() : file.getName();
				String mime = URLConnection.guessContentTypeFromName(name);
				out.writeBytes("--" + boundary + LINE_END);
				out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"" + LINE_END)
						.getBytes("UTF-8"));
				out.writeBytes("Content-Type: " + (mime != null ? mime : "application/octet-stream") + LINE_END + LINE_END);
				InputStream in = new FileInputStream(file);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						sent += len;
						// Percent is taken over all files together. For example, files of 3000 and
						// 1000 bytes give 50 after 2000 bytes. With zero total bytes it reports
						// 100.
						int progress = total > 0 ? (int) (sent * 100 / total) : 100;
						if (progress != lastProgress) {
							lastProgress = progress;
							postProgress(progress);
						}
					}
				} finally {
					in.close();
				}
				out.writeBytes(LINE_END);
			}
			// The closing delimiter carries a trailing "--" and ends the body. The response is
			// read only after it is written.
			out.writeBytes("--" + boundary + "--" + LINE_END);
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			// Only 200 counts as success. The reply is read whole as UTF-8 and handed on unparsed.
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				in.close();
				final String reply = body.toString("UTF-8");
				LogUtil.i(TAG, "上传[msgId=" + mMsgId + "]成功：" + reply);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onSuccessUpload(reply, mMsgId);
					}
				});
			} else {
				// Other status codes fail with the code in the message. Exceptions are logged and
				// fail with a generic message.
				postFailure("文件上传失败(" + code + ")");
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "上传[msgId=" + mMsgId + "]出错", e);
			postFailure("文件上传失败");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Called once per percent change. mFileInfo is used only for its name in the log, so a null
	 * one just skips logging.
	 */
	private void postProgress(final int progress) {
		if (mFileInfo != null) {
			LogUtil.d(TAG, "上传[" + mFileInfo.getName() + "] " + progress + "%");
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onUploadProgress(progress, mMsgId);
			}
		});
	}

	private void postFailure(final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onUploadFaild(message, mMsgId);
			}
		});
	}
}
