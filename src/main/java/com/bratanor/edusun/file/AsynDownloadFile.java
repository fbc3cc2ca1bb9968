/*
 * Downloads one HTTP resource to a file on a background thread and reports progress on the main
 * thread. download starts a thread running fetch, which moves state from start to downloading to
 * finish and updates byte counts in volatile fields. Each notification posts the callback with
 * this object, which reads those fields when it runs. stop ends the read loop and also silences
 * every later notification, including the final one.
 */
package com.bratanor.edusun.file;

import android.os.Handler;
import android.os.Looper;

import com.bratanor.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载一个文件到指定路径。状态：1 开始，2 下载中，3 结束；结束时结果码 1 为成功，0 为失败。
 * 状态变化在主线程回调 DownloadFileCallback。
 */
public class AsynDownloadFile {

	private static final String TAG = AsynDownloadFile.class.getSimpleName();

	public static final int STATE_START = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_FINISH = 3;

	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILURE = 0;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private DownloadFileCallback mCallback;

	private volatile int state;
	private volatile int resultCode;
	private volatile int readLength;
	private volatile int readTotal;
	private volatile boolean stopped;

	public static abstract class DownloadFileCallback {
		public abstract void getResult(AsynDownloadFile downloadFile);
	}

	public void setCallback(DownloadFileCallback callback) {
		mCallback = callback;
	}

	public int getState() {
		return state;
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getReadLength() {
		return readLength;
	}

	public int getReadTotal() {
		return readTotal;
	}

	/**
	 * 已下载的百分比，总长度未知时为0
	 */
	public int getReadPercentage() {
		// The long multiply avoids int overflow past about 21 MB: 30,000,000 read of 60,000,000
		// gives 3,000,000,000 / 60,000,000 = 50. getContentLength returns -1 when the length is
		// unknown, which yields 0 here.
		return readTotal > 0 ? (int) ((long) readLength * 100 / readTotal) : 0;
	}

	public void download(final String url, final String savePath) {
		// Reset before the thread starts so that a stop from an earlier run does not cut this one
		// short.
		stopped = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetch(url, savePath);
			}
		}, "download").start();
	}

	private void fetch(String url, String savePath) {
		state = STATE_START;
		readLength = 0;
		readTotal = 0;
		notifyCallback();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			readTotal = conn.getContentLength();
			File file = new File(savePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				int lastPercentage = -1;
				state = STATE_DOWNLOADING;
				while (!stopped && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					readLength += len;
					// Notifies only when the whole percentage changes, at most about 101 times,
					// rather than once per 8 KB buffer. With an unknown length the percentage
					// stays 0, so only the first chunk notifies.
					if (getReadPercentage() != lastPercentage) {
						lastPercentage = getReadPercentage();
						notifyCallback();
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A loop ended by stop counts as failure, and the finish notification below is then
			// skipped because stopped is set.
			resultCode = stopped ? RESULT_FAILURE : RESULT_SUCCESS;
		} catch (Exception e) {
			LogUtil.e(TAG, "下载[" + url + "]失败", e);
			resultCode = RESULT_FAILURE;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		state = STATE_FINISH;
		notifyCallback();
	}

	/**
	 * 停止下载，之后不再回调
	 */
	public void stop() {
		stopped = true;
	}

	private void notifyCallback() {
		// Copied into a local final so the posted runnable uses the callback present at posting
		// time.
		final DownloadFileCallback callback = mCallback;
		if (callback == null || stopped) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.getResult(AsynDownloadFile.this);
			}
		});
	}
}
