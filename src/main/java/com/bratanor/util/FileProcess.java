/*
 * Uploads one file as multipart/form-data to the file server address held in StaticData, and
 * returns the server path read from the JSON reply, or "" on any failure; the overload with a
 * Context first checks for a network. copyFile copies a file byte for byte, creating the target's
 * folder. Every stream it opens is closed, and the connection is always disconnected in the
 * finally block.
 */
package com.bratanor.util;

import android.content.Context;

import com.bratanor.data.StaticData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件上传与复制. An upload posts the file as multipart/form-data to the file server from the
 * login reply (http://FSIP:FSPT/UPSP). The server answers with
 * {"fileName","size","suffix","src","hashCode",...}; the file's path on the server is src
 * followed by hashCode, and that path is what uploadFile returns ("" when the upload fails).
 */
public class FileProcess {

	private static final String TAG = "FileProcess";
	/**
	 * Separates the multipart parts; the same text appears in the Content-Type header and in the
	 * body's opening and closing lines.
	 */
	private static final String BOUNDARY = "----eduSunFormBoundary7MA4YWxkTrZu0gW";

	public static String uploadFile(File file) {
		if (file == null || !file.exists()) {
			return "";
		}
		StaticData data = StaticData.getInstance();
		String upsp = data.GetUPSP();
		if (StringUtil.isEmpty(upsp)) {
			// Used when the login reply gave no upload path.
			upsp = "upload/UploadServlet";
		}
		String url = "http://" + data.GetFileServerIP() + ":" + data.getFSPT() + "/" + upsp;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A connect over 30 s or a read stalling over 60 s throws IOException, which ends in
			// "".
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			// Needed so the POST can carry a request body.
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Part header: the opening boundary line, the form field "file" with the local file
			// name, a content type, then a blank line before the raw bytes.
			out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n")
					.getBytes("UTF-8"));
			out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				// Streams in 8 KB chunks, so a large file is never held whole in memory.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// The closing boundary ends with two dashes and must start on a new line after the
			// file bytes, or the server cannot find where the part ends.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			// The body must be complete before getResponseCode, which sends the request and reads
			// the status.
			out.close();

			// Any status other than 200, including other 2xx codes, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e(TAG, "upload " + file.getName() + " answered " + conn.getResponseCode());
				return "";
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream is = conn.getInputStream();
			try {
				Utils.CopyStream(is, reply);
			} finally {
				is.close();
			}
			JSONObject object = new JSONObject(reply.toString("UTF-8"));
			// For example, src "/files/" and hashCode "a1b2" give "/files/a1b2"; a reply missing
			// either key throws JSONException, which ends in "".
			return object.getString("src") + object.getString("hashCode");
		} catch (IOException e) {
			LogUtil.e(TAG, "upload " + file.getName(), e);
		} catch (JSONException e) {
			LogUtil.e(TAG, "upload reply of " + file.getName(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only after an IOException or a JSONException.
		return "";
	}

	/** 无网络时不上传, 返回"" */
	public static String uploadFile(File file, Context context) {
		// Without a connected network nothing is attempted, and the caller gets the same "" as a
		// failed upload.
		if (!NetStatusUtils.isNetConnected(context)) {
			return "";
		}
		return uploadFile(file);
	}

	/** 复制文件, 成功返回true */
	public static boolean copyFile(String fromPath, String toPath) {
		File from = new File(fromPath);
		if (!from.exists()) {
			return false;
		}
		File to = new File(toPath);
		// getParentFile is null for a bare file name; no folder is made in that case.
		if (to.getParentFile() != null && !to.getParentFile().exists()) {
			to.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			Utils.CopyStream(in, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed on success and on failure; an error while closing is ignored
			// and does not change the result.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
