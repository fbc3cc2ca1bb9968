/*
 * Downloads chat attachments, using one thread per URL, and reports progress by broadcast. sTasks
 * maps each URL to its Task: downloadFile skips a URL that is already present, pause, restart and
 * stop act on tasks through the map, and each Task removes its URL through finished when its run
 * ends. A Task streams the HTTP body into a file under ConstData.getOtherPath() and broadcasts its
 * percentage, capped at 99, while running. On success it writes the local path into the message
 * row and broadcasts 100 with the path; otherwise it deletes the file and broadcasts 0 with no
 * path. The static methods all synchronize on the class, which guards the map.
 */
package com.bratanor.edusun.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bratanor.data.ConstData;
import com.bratanor.db.DbUtil;
import com.bratanor.util.LogUtil;
import com.bratanor.xml.bean.MessageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聊天文件（文件、视频）的下载。每个下载在自己的线程中进行，可按url暂停、继续；进度以广播
 * "file.download.prg"（msgId、length 为百分比、path）通知会话界面，完成后把本地路径写入该消息。
 */
public class FileLoad {

	private static final String TAG = FileLoad.class.getSimpleName();

	public static final String ACTION_DOWNLOAD_PROGRESS = "file.download.prg";

	/**
	 * Keyed by URL; while a task is present, another download of the same URL is ignored.
	 */
	private static final Map<String, Task> sTasks = new HashMap<String, Task>();

	/**
	 * 开始下载，同一url已在下载时不重复
	 */
	public static synchronized void downloadFile(Activity activity, String url, String name, long size, String msgId) {
		if (sTasks.containsKey(url)) {
			return;
		}
		// The application context is kept so the worker thread holds no reference to the activity.
		Task task = new Task(activity.getApplicationContext(), url, name, size, msgId);
		sTasks.put(url, task);
		new Thread(task, "fileload-" + msgId).start();
	}

	public static synchronized void pauseDownload(String url) {
		Task task = sTasks.get(url);
		if (task != null) {
			task.setPaused(true);
		}
	}

	public static synchronized void restartDownload(String url) {
		Task task = sTasks.get(url);
		if (task != null) {
			task.setPaused(false);
		}
	}

	/**
	 * 立即停止全部下载（切换账号时）
	 */
	public static synchronized void stopLoadServiceImmediately() {
		// cancel only sets a flag and wakes paused tasks; each thread notices it at its next loop
		// check.
		for (Task task : sTasks.values()) {
			task.cancel();
		}
		// After the map is cleared, finished() on those URLs removes nothing, and a new download
		// of the same URL may start while the old thread is still exiting.
		sTasks.clear();
	}

	private static synchronized void finished(String url) {
		sTasks.remove(url);
	}

	private static class Task implements Runnable {
		private final Context context;
		private final String url;
		private final String name;
		private final long size;
		private final String msgId;
		/**
		 * paused and cancelled are read and written only while holding the task's monitor.
		 */
		private boolean paused;
		private boolean cancelled;

		Task(Context context, String url, String name, long size, String msgId) {
			this.context = context;
			this.url = url;
			this.name = name;
			this.size = size;
			this.msgId = msgId;
		}

		synchronized void setPaused(boolean paused) {
			this.paused = paused;
			// notifyAll wakes the download thread if it is blocked in waitWhilePaused.
			notifyAll();
		}

		synchronized void cancel() {
			cancelled = true;
			notifyAll();
		}

		/**
		 * Called before each read, so a pause takes effect between 8 KB chunks. It returns false
		 * once the task is cancelled, which ends the read loop.
		 */
		private synchronized boolean waitWhilePaused() throws InterruptedException {
			while (paused && !cancelled) {
				wait();
			}
			return !cancelled;
		}

		@Override
		public void run() {
			File file = new File(ConstData.getOtherPath(), name);
			HttpURLConnection conn = null;
			boolean success = false;
			try {
				file.getParentFile().mkdirs();
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new java.io.IOException("HTTP " + conn.getResponseCode());
				}
				// The server length is used when it is positive; otherwise the size from the
				// message is used. For example, a length of -1 with size 2048000 uses 2048000.
				long total = conn.getContentLength() > 0 ? conn.getContentLength() : size;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					long read = 0;
					int lastProgress = -1;
					int len;
					while (waitWhilePaused() && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						read += len;
						// For example, 512000 of 2048000 bytes gives 25. The cap at 99 keeps 100
						// for the success broadcast, and a total of 0 reports 0 throughout. A
						// broadcast goes out only when the percentage changes.
						int progress = total > 0 ? (int) Math.min(99, read * 100 / total) : 0;
						if (progress != lastProgress) {
							lastProgress = progress;
							broadcast(progress, null);
						}
					}
					// The loop also ends on cancel, and in that case the download does not count
					// as a success.
					success = !cancelled;
				} finally {
					out.close();
					in.close();
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "下载[" + url + "]失败", e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				// The URL is freed in finally, so a failed download can be started again, and this
				// happens before the final broadcast.
				finished(url);
			}
			if (success) {
				saveLocalPath(file.getAbsolutePath());
				broadcast(100, file.getAbsolutePath());
			} else {
				// A partial or failed file is removed; progress 0 with a null path tells listeners
				// the download did not finish.
				file.delete();
				broadcast(0, null);
			}
		}

		/**
		 * 下载完成后消息内容带上本地路径，状态为成功
		 */
		private void saveLocalPath(String path) {
			// The message content is rebuilt as JSON holding url, name, size and the local path.
			// Errors are only logged, and the 100 broadcast still follows.
			try {
				JSONObject content = new JSONObject();
				content.put("url", url);
				content.put("name", name);
				content.put("size", size);
				content.put("path", path);
				MessageInfo messageInfo = new MessageInfo();
				messageInfo.setMsgId(msgId);
				messageInfo.setTimeSpan(100);
				messageInfo.setSendSuccess(0);
				messageInfo.setContent(content.toString());
				DbUtil.getInstance().updateProg(messageInfo);
			} catch (Exception e) {
				LogUtil.e(TAG, "保存下载路径失败", e);
			}
		}

		private void broadcast(int progress, String path) {
			Intent intent = new Intent(ACTION_DOWNLOAD_PROGRESS);
			intent.putExtra("msgId", msgId);
			// The percentage travels as a long under the "length" key.
			intent.putExtra("length", (long) progress);
			intent.putExtra("path", path);
			context.sendBroadcast(intent);
		}
	}
}
