/*
 * Each display call records the url a view wants in a weak map, then either serves a memory hit at
 * once or queues a PhotosLoader. The loader reads the cache file or downloads it, decodes it
 * downsampled, stores the bitmap in memory and posts it to the main thread. The view's wanted url
 * is checked before the download and again before the bitmap is set, so the latest display call
 * for a view wins. setRun stops and restarts the pool, and the run flag is read by worker and main
 * threads alike.
 */
package com.bratanor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads head photos and pictures into ImageViews: from memory, else from the file cache, else
 * from the file server (a url without "http" is a path there). The cache type picks the folder
 * (FileCacheUtil: 2 images, 6 head photos) and the decode size (200 px for images, 70 px
 * otherwise). Downloads run on a small thread pool; a result is shown only while the view still
 * asks for that url, so recycled list rows do not show stale pictures.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	/**
	 * Keyed by the full url, not by the url the caller passed.
	 */
	private MemoryCache memoryCache = new MemoryCache();
	private FileCache fileCache;
	/**
	 * Holds the latest url each view wants; workers read it while callers write it, hence the
	 * synchronized wrapper, and the weak keys let views be collected with their screens.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = newPool();
	/**
	 * Bitmaps are set through this main-thread handler, because views may only be changed on that
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private int cacheFile;
	/**
	 * Checked before queueing, at the start of each download and once more before setting a
	 * bitmap.
	 */
	private boolean run = true;

	public ImageLoader(Context context, int cacheFile) {
		this.cacheFile = cacheFile;
		fileCache = new FileCache(context, cacheFile);
	}

	public void DisplayImage(String url, ImageView imageView) {
		display(url, 0, imageView);
	}

	/** defaultRes is shown until the picture is there, and stays when it cannot be had. */
	public void DisplayImage(String url, int defaultRes, ImageView imageView) {
		display(url, defaultRes, imageView);
	}

	/** The context is not needed: results are posted to the main thread. */
	public void DisplayImage(String url, Context context, ImageView imageView) {
		display(url, 0, imageView);
	}

	private void display(String url, int defaultRes, ImageView imageView) {
		// An empty url shows defaultRes when one is given, and loads nothing.
		if (StringUtil.isEmpty(url)) {
			if (defaultRes != 0) {
				imageView.setImageResource(defaultRes);
			}
			return;
		}
		String fullUrl = fullUrl(url);
		// Recorded before the cache lookup, so a load still running for an older url sees that the
		// view has moved on.
		imageViews.put(imageView, fullUrl);
		Bitmap bitmap = memoryCache.get(fullUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// 0 means no placeholder: the view keeps its current picture until the new one arrives.
		if (defaultRes != 0) {
			imageView.setImageResource(defaultRes);
		}
		// When stopped, nothing is queued, although the placeholder is still set and the view
		// stays recorded.
		if (run) {
			executorService.submit(new PhotosLoader(fullUrl, imageView));
		}
	}

	/**
	 * 防止图片错位: the view shows the default head photo and no longer waits for an earlier url.
	 * Every role has the same default head.
	 */
	public void setDefaultImage(ImageView imageView, int roleId) {
		// Removing the entry makes imageViewReused true for any pending load, so that load will
		// not overwrite the default head.
		imageViews.remove(imageView);
		imageView.setImageResource(R.drawable.icon_head_small);
	}

	/** 清除内存缓存 */
	public void clearCache() {
		memoryCache.clear();
	}

	/** false stops loading: queued downloads are dropped and no new ones start. */
	public void setRun(boolean run) {
		this.run = run;
		if (!run) {
			// shutdownNow interrupts running downloads and drops queued loaders; a pool that has
			// been shut down cannot take new work, so a new one is made when run is set back to
			// true.
			executorService.shutdownNow();
		} else if (executorService.isShutdown()) {
			executorService = newPool();
		}
	}

	/** Daemon threads, so a loader left running does not keep the process alive. */
	private static ExecutorService newPool() {
		// A fixed three threads: at most three downloads or decodes run at once, and the rest wait
		// in the queue.
		return Executors.newFixedThreadPool(3, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "imageloader");
				t.setDaemon(true);
				return t;
			}
		});
	}

	private static String fullUrl(String url) {
		// Anything starting with "http", https included, is used as it is; any other url is
		// appended directly after host:port, so it must begin with '/'.
		if (url.startsWith("http")) {
			return url;
		}
		return "http://" + StaticData.getInstance().GetFileServerIP() + ":" + StaticData.getInstance().getFSPT() + url;
	}

	private Bitmap getBitmap(String url) {
		// A missing or empty cache file decodes to null and leads to a download.
		File f = fileCache.getFile(url);
		Bitmap b = decodeFile(f);
		if (b != null) {
			return b;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// A non-200 answer gives null and leaves the cache file untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream is = conn.getInputStream();
			// The body goes into the cache file and is decoded from there, so later loads find it
			// on disk.
			OutputStream os = new FileOutputStream(f);
			Utils.CopyStream(is, os);
			os.close();
			is.close();
			conn.disconnect();
			return decodeFile(f);
		} catch (Exception ex) {
			LogUtil.e(TAG, "load " + url, ex);
			// A failed download may have left a partial file; deleting it keeps the next attempt
			// from decoding a truncated picture.
			f.delete();
			return null;
		}
	}

	/** 按2的幂缩小解码 */
	private Bitmap decodeFile(File f) {
		if (!f.exists() || f.length() == 0) {
			return null;
		}
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// Halves while both sides stay at or above the target: a 1600x1200 picture with target
			// 200 goes to 800x600 and then 400x300 at scale 4, and stops because a further halving
			// would give 150 < 200.
			int requiredSize = cacheFile == 2 ? 200 : 70;
			int width = o.outWidth, height = o.outHeight;
			int scale = 1;
			while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			Bitmap b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			return b;
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
		// Any decode failure, running out of memory included, gives null; getBitmap then
		// downloads, or gives up after a download.
		return null;
	}

	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		// True when the view was cleared or now wants another url, for example a list row rebound
		// to a different person.
		return tag == null || !tag.equals(url);
	}

	class PhotosLoader implements Runnable {
		String url;
		ImageView imageView;

		PhotosLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Checked on the worker because the view may have been rebound while this task waited
			// in the queue.
			if (!run || imageViewReused(url, imageView)) {
				return;
			}
			final Bitmap bmp = getBitmap(url);
			if (bmp == null) {
				return;
			}
			// Cached even when the view no longer wants it, so a later request for the same url is
			// served from memory.
			memoryCache.put(url, bmp);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked once more, as the view may have been rebound or loading stopped
					// while this post waited.
					if (run && !imageViewReused(url, imageView)) {
						imageView.setImageBitmap(bmp);
					}
				}
			});
		}
	}
}
