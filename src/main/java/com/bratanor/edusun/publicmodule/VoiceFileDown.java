/*
 * Fetches voice attachment URLs into files under VoiceProcess.FILE_PATH so they can be played by
 * file name. downFile skips blank URLs, files already present with nonzero length, and URLs
 * already queued, then queues the rest on a single background thread. The downloading set is
 * shared between caller threads and the worker, and every access synchronizes on it. Each task
 * removes its URL when it ends, whether it succeeded or not, so a failed URL is tried again on the
 * next call.
 */
package com.bratanor.edusun.publicmodule;

import com.bratanor.util.LogUtil;
import com.bratanor.util.VoiceProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 作业、通知、点评中的语音附件：从文件服务器下载到录音所在的语音目录(VoiceProcess.FILE_PATH)，
 * 文件名取地址最后一段，VoiceProcess.playPulbicModuleVoice播放时按文件名在该目录中查找
 */
public class VoiceFileDown {

	private static final String TAG = VoiceFileDown.class.getSimpleName();

	/** 依次下载，列表每次刷新都会调用，同一地址只排一次 */
	private static final ExecutorService pool = Executors.newSingleThreadExecutor();
	/**
	 * URLs queued or in progress; add returning false marks a duplicate, which is skipped.
	 */
	private static final Set<String> downloading = new HashSet<String>();

	/**
	 * 在后台下载尚未存在于本地的语音文件
	 * 
	 * @param voicePath 语音文件的完整地址
	 */
	public static void downFile(String[] voicePath) {
		if (voicePath == null) {
			return;
		}
		for (final String url : voicePath) {
			if (url == null || url.length() == 0) {
				continue;
			}
			// The file name is the text after the last "/", so ".../voice/a1.amr" becomes
			// "a1.amr"; a URL with no "/" is used whole.
			final File file = new File(VoiceProcess.FILE_PATH, url.substring(url.lastIndexOf("/") + 1));
			// A zero-length file counts as missing and is fetched again.
			if (file.exists() && file.length() > 0) {
				continue;
			}
			synchronized (downloading) {
				if (!downloading.add(url)) {
					continue;
				}
			}
			pool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						download(url, file);
					} finally {
						synchronized (downloading) {
							downloading.remove(url);
						}
					}
				}
			});
		}
	}

	private static void download(String url, File file) {
		// 先写临时文件，下载完成后再改名，播放时不会读到不完整的文件
		File temp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			// Creates the voice directory the first time it is needed.
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 is logged and nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e(TAG, "下载语音失败:" + url + " " + conn.getResponseCode());
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!temp.renameTo(file)) {
				LogUtil.e(TAG, "保存语音失败:" + file);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "下载语音失败:" + url + " " + e);
		} finally {
			// After a successful rename the temp file is already gone, so this does nothing; after
			// a failure it removes the partial download.
			temp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
