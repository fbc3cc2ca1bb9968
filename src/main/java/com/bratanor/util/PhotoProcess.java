/*
 * Static helpers for picture files on external storage: naming camera photos, decoding at reduced
 * size, writing JPEGs, and taking frames from videos. Every downsampling uses a power-of-two
 * inSampleSize worked out from a first, bounds-only decode. revitionImage followed by
 * saveBitmapToFile gives the size-capped, quality-80 copy kept under tempPath.
 */
package com.bratanor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片与视频缩略图处理. FILE_PATH holds photos taken with the camera and picture messages,
 * tempPath the compressed copies made before an upload (removed after sending).
 */
public class PhotoProcess {

	/**
	 * Set when the class loads; the field is public and not final, so callers can replace it.
	 */
	public static String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/eduSun/photo/";

	public static String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/eduSun/temp/";

	/** 上传前压缩: 宽高都不超过这个值 */
	private static final int MAX_SIDE = 1000;

	/** 为拍照生成文件名(目录不存在时创建), 失败返回"" */
	public static String makeTempPhoto(String path) {
		File dir = new File(path);
		// When a missing folder cannot be created the result is "", so callers must check it
		// before building a path.
		if (!dir.exists() && !dir.mkdirs()) {
			return "";
		}
		// Only a name is returned, which the caller joins with path; the timestamp has one-second
		// resolution, so two shots within one second get the same name.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
	}

	/** 按inSampleSize = size缩小读取 */
	public static Bitmap getPhoto(Context context, String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Values below 1 are raised to 1, full size; size 4, for example, reads a quarter of each
		// side.
		options.inSampleSize = size < 1 ? 1 : size;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 读取不小于width x height的缩小图 */
	public static Bitmap getSmallPhoto(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// A zero or negative width or height skips the loop and decodes at full size.
		if (width > 0 && height > 0) {
			// Doubles the scale while the result would still be at least width x height: 4000x3000
			// asked for 500x500 gets scale 4 and decodes to 1000x750, because scale 8 would leave
			// only 375 in height.
			while (options.outWidth / (scale * 2) >= width && options.outHeight / (scale * 2) >= height) {
				scale *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 把图片按2的幂缩小到宽高都不超过1000 */
	public static Bitmap revitionImage(String path) throws IOException {
		if (!new File(path).exists()) {
			// A missing file is reported as IOException rather than as a null bitmap.
			throw new IOException("no file " + path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int i = 0;
		// Shifting right by i divides by 2^i: for 4032x3024, 4032>>2 = 1008 is still over 1000, so
		// i becomes 3 and the picture decodes at inSampleSize 8 to 504x378.
		while ((options.outWidth >> i) > MAX_SIDE || (options.outHeight >> i) > MAX_SIDE) {
			i++;
		}
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 把图片存到tempPath下的name, 返回完整路径 */
	public static String saveBitmapToFile(Bitmap bitmap, String name) throws IOException {
		File dir = new File(tempPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Always quality-80 JPEG, whatever the extension of name; an existing file of that
			// name is overwritten, and the stream is closed even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/** 保存图片到手机目录path下的name */
	public static boolean savePhotoToLocal(Bitmap bitmap, String path, String name) {
		if (bitmap == null) {
			return false;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			// Quality 100 here, against 80 for the temp copies; an existing file of the same name
			// is overwritten.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 视频第一帧, 缩放到width x height */
	public static Bitmap getVideoFirstBitmap(String path, int width, int height) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			retriever.setDataSource(path);
			// Asks for the frame at time 0; without an option, the retriever returns the closest
			// sync frame.
			bitmap = retriever.getFrameAtTime(0);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// release runs on every path, with its own errors ignored, so the retriever is freed
			// even after a failure.
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		if (bitmap == null) {
			return null;
		}
		// extractThumbnail scales and center-crops to exactly width x height;
		// OPTIONS_RECYCLE_INPUT recycles the full frame, so that frame must not be used
		// afterwards.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** 系统视频缩略图(kind为MediaStore.Images.Thumbnails的MINI_KIND等), 缩放到width x height */
	public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
		// Null when the system cannot make a thumbnail for the path, which ends the method with
		// null.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
