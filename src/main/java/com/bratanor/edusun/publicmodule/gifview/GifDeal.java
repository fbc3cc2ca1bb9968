/*
 * Detects GIF data by its six-byte signature, read from the stream's current position.
 */
package com.bratanor.edusun.publicmodule.gifview;

import java.io.IOException;
import java.io.InputStream;

/**
 * gif文件判断
 */
public class GifDeal {

	/**
	 * 按文件头判断是否为gif（"GIF87a"或"GIF89a"），读取流的前6个字节，流由调用者关闭
	 */
	public static boolean isGif(InputStream is) {
		byte[] head = new byte[6];
		int len = 0;
		try {
			// A single read may return fewer bytes than asked for, so the loop repeats until it
			// has six bytes or reaches end of stream.
			while (len < head.length) {
				int n = is.read(head, len, head.length - len);
				if (n < 0) {
					break;
				}
				len += n;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Streams shorter than six bytes are never treated as GIFs.
		if (len < head.length) {
			return false;
		}
		String s = new String(head);
		return "GIF87a".equals(s) || "GIF89a".equals(s);
	}
}
