/*
 * Loads images into StretchImageView widgets through a memory cache, a file cache and one
 * background download thread. DisplayImage first shows a cached bitmap by loader_id or a
 * downscaled decode of the cached file, records the url the view expects, then replays a
 * registered GifView or queues a PhotoToLoad. PhotosLoader pops requests from a stack locked on
 * itself, downloads each into the file cache and, if the view still expects that url, posts a
 * BitmapDisplayer to the UI thread, which plays the file as a GifView and registers it by
 * loader_id.
 */
package com.bratanor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ProgressBar;

import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.publicmodule.gifview.GifView;
import com.bratanor.edusun.publicmodule.imageview.StretchImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class ImageLoaderView {

	private MemoryCache memoryCache = new MemoryCache();
	private FileCache fileCache;
	/**
	 * Weak keys let views be collected while still listed; the map is synchronized because the UI
	 * thread writes it and the loader thread reads it.
	 */
	private Map<StretchImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<StretchImageView, String>());
	PhotosQueue photosQueue = new PhotosQueue();
	private PhotosLoader photoLoaderThread;
	/**
	 * Loop flag of the loader thread; clearCache and setRun change it, and the thread clears it
	 * itself when woken with nothing queued.
	 */
	private boolean run = true;
	/**
	 * Stays -1 with the one-argument constructor; a value of 2 raises the decode target in
	 * decodeFile from 70 to 200 pixels.
	 */
	private int cacheFile = -1;
	private Activity activity;
	private Context ctx;
	private String threadName;
	private int window_width;
    private String flag;

    public void setImageFlag (String flag){
        this.flag=flag;
    }
	/**
	 * Both constructors take the file cache and UI context from MainActivity.ma; this one leaves
	 * activity null and window_width 0.
	 */
	public ImageLoaderView(Context context) {
		threadName = context.toString();
		photoLoaderThread = new PhotosLoader();
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		fileCache = new FileCache(MainActivity.ma);
		ctx = MainActivity.ma;
	}

	public ImageLoaderView(Context context, int cacheFile) {
		threadName = context.toString();
		photoLoaderThread = new PhotosLoader();
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		this.cacheFile = cacheFile;
		fileCache = new FileCache(MainActivity.ma, cacheFile);
		ctx = MainActivity.ma;
		this.activity = (Activity) context;
		window_width = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
	}

	public void DisplayImage(String url, int loader_id, StretchImageView imageView,ProgressBar progressBar,int size) {
		Bitmap bitmap=null;
		// Urls without .gif or .jpg get .jpg, so "a/b.png" becomes "a/b.png.jpg", and the caches
		// and download all use that form.
		if(!(url.endsWith(".gif")||url.endsWith(".jpg"))){
			url+=".jpg";
		}

		bitmap = memoryCache.get(String.valueOf(loader_id));

		if(bitmap==null){
			if("1".equals(flag)){
				// With window_width 1080 the side is (1080-50)/2 = 515, so "a/b.jpg" becomes
				// "a/b_515_515", to which getSmallBitmap adds ".jpg".
				bitmap=getSmallBitmap(url.substring(0,url.lastIndexOf("."))+"_"+(window_width-50)/2+"_"+(window_width-50)/2);
				if (bitmap != null){
					imageView.setImageBitmap(bitmap);
				}
			}else if(size>0){
				// With no '?' in the url, lastIndexOf gives -1, substring throws, and the catch
				// strips the extension instead.
				try{
					bitmap=getSmallBitmap(url.substring(0,url.lastIndexOf("?")));
				}catch (Exception e){
					bitmap=getSmallBitmap(url.substring(0,url.lastIndexOf(".")));
				}
				if (bitmap != null){
					imageView.setImageBitmap(bitmap);
				}
			}else{
				bitmap = getSmallBitmap(url);
				if (bitmap != null){
					imageView.setImageBitmap(bitmap);
				}
			}
			if(bitmap!=null){
				memoryCache.put(String.valueOf(loader_id), bitmap);
			}
		} else {
			imageView.setImageBitmap(bitmap);
		}
		// Recorded so the loader can check, once the download ends, that this view still wants
		// this url.
		imageViews.put(imageView, url);
		//只要是gif动画就载入gif动画
		if(GifView.gifArray.get(loader_id)!=null){
			// A GifView already registered for this id is replayed from the cached file and no
			// download is queued.
			GifView gifView=new GifView(activity,imageView,fileCache.getFile(url).getPath());
			gifView.showGif();
			progressBar.setVisibility(View.GONE);
		}else{
			queuePhoto(url, loader_id, imageView, progressBar);
		}

	}

	/** 添加图片到队列 **/
	private void queuePhoto(String url, int loader_id,
			StretchImageView imageView, ProgressBar progressBar) {
		// Dropping pending requests for the same view keeps an older url from loading after a
		// newer one.
		photosQueue.Clean(imageView);

		PhotoToLoad p = new PhotoToLoad(url, loader_id, imageView, progressBar);

		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}

		// start thread if it's not started yet
		if (photoLoaderThread.getState() == Thread.State.NEW) {
			// A Thread can be started only once, so only the first request starts it.
			photoLoaderThread.start();
		}
	}

	// 图片压缩,返回压缩后的图片
	public Bitmap getSmallBitmap(String url) {
		// Reads only the file cache, never the network; a null url, a missing file or an
		// out-of-memory decode all give null.
		Bitmap b = null;
		if (url == null) {

		} else {
			
			if(!url.endsWith(".jpg")){
				url+=".jpg";
			}
			File f = fileCache.getFile(url);
			b = decodeFile(f);
		}
		return b;
	}
	
	// 下载图片
	private String getPhotoBitmap(String url) {
		// Returns the cached file's path, downloading it when absent or empty, or "" on failure,
		// which BitmapDisplayer treats as nothing to show.
		String path = "";
		if (url == null) {
		} else {
			File f = fileCache.getFile(url);
			// 从SDCard读取
			if (f != null && f.exists()) {
				if (f.length() > 0) {
					return f.getPath();
				}
			}
			// 从网络获取
			try {
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				InputStream is = conn.getInputStream();
				int len = conn.getContentLength();
				OutputStream os = new FileOutputStream(f);
				Utils.CopyStream(is, os);
				os.close();
				// A body whose size differs from Content-Length is deleted rather than cached; an
				// unknown length (-1) skips the check.
				if (len >= 0 && f.length() != len) {
					f.delete();
					return path;
				}
				path = f.getPath();
			} catch (Exception ex) {
				ex.printStackTrace();
				// Removing the partial file makes a later call retry the download instead of
				// reusing it.
				if (f != null) {
					f.delete();
				}
			}

		}
		return path;
	}

	// decode这个图片并且按比例缩放以减少内存消耗,虚拟机对每张图片的缓存大小也是有限制的
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// 首先明确几个概念：
			// 1、一个128*128的图像，在常规的ARGB 8888模式下占用内存4 * 128 * 128 ＝
			// 65536个字节，64k的内存空间。
			// 2、一个128*128的图像，在RGB565模式下占用内存2 * 128 * 128 =
			// 32768个字节，32k的内存空间。
			// 3、在一幅图像中，内存占用与像素的数量成正比，跟图像的大小，以及每个像素存储时的颜色模式有关。
			//
			// 根据地一步的三个概念可以将其它ARGB模式下不同的像素存储进行归类：
			// 1、像素数量相同，存储颜色不同的的模式下，所占空间是不同的
			// 2、像素数量不同，存储颜色相同的的模式下，所占空间也是不同的
			// 3、像素数量不同，存储颜色也不同的的模式下，所占空间可能是不一样的，也可能是一样的
			//
			// 图像的像素数量可以减少，但是像素存储时的颜色模式却是不能改变的。
			int REQUIRED_SIZE = 70;
			if (cacheFile == 2)
				REQUIRED_SIZE = 200;

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			// Halves while both halved sides stay at least the target: 1000x800 with target 70
			// goes 500x400, 250x200, 125x100, then 62 is below 70, so scale is 8.
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			b = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		} catch (OutOfMemoryError e) {
		}
		return b;
	}

    /**
     * Writes JPEG at quality 100; output is closed only when bytes were produced.
     */
    private void saveBitmapToFile(Bitmap currentbitmap, FileOutputStream output) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            if (currentbitmap != null) {
                currentbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            byte[] byteArray = baos.toByteArray();
            if (byteArray.length != 0) {
                output.write(byteArray);
                output.close();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/** 队列图片 **/
	class PhotosQueue {
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		public void Clean(StretchImageView image) {
			for (int j = 0; j < photosToLoad.size(); j++) {
				try {
					if (photosToLoad.get(j).imageView == image) {
						photosToLoad.remove(j);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	class PhotosLoader extends Thread {
		public PhotosLoader() {
			setName("imagelodader--" + threadName);
		}

		/**
		 * An interrupt while waiting throws InterruptedException and ends the thread for good.
		 */
		public void run() {
			try {
				while (run) {
					if (photosQueue.photosToLoad.size() <= 0) {
						synchronized (photosQueue.photosToLoad) {
							photosQueue.photosToLoad.wait();
						}
					}
					// Woken with an empty stack, the loop ends; the thread is no longer NEW, so
					// queuePhoto will not start it again.
					if (photosQueue.photosToLoad.size() == 0) {
						run = false;
					} else {
						try {
							PhotoToLoad photoToLoad;
							synchronized (photosQueue.photosToLoad) {
								// Popping the stack serves the newest request first.
								photoToLoad = photosQueue.photosToLoad.pop();
							}
							String path = getPhotoBitmap(photoToLoad.url);
							String tag = imageViews.get(photoToLoad.imageView);
							// Views re-bound to another url since queuing get nothing, so a reused
							// view never shows an outdated image.
							if (tag != null && tag.equals(photoToLoad.url)) {
								BitmapDisplayer bd = new BitmapDisplayer(path,
										photoToLoad.loader_id,
										photoToLoad.imageView,
										photoToLoad.progressBar);
								if (ctx != null) {
									((Activity) ctx).runOnUiThread(bd);
								}
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/** 设置图片 **/
	class BitmapDisplayer implements Runnable {
		String path;
		int loader_id;
		StretchImageView imageView;
		ProgressBar progressBar;

		public BitmapDisplayer(String path, int loader_id,
				StretchImageView imageView, ProgressBar progressBar) {
			this.path = path;
			this.loader_id = loader_id;
			this.imageView = imageView;
			this.progressBar = progressBar;
		}

		public void run() {
			// An empty path means the download failed, leaving the placeholder and progress bar as
			// they are.
			if (!"".equals(path)) {
				GifView gifView = new GifView(activity, imageView, path);
				gifView.showGif();
				// Registering by loader_id makes the next DisplayImage for that id replay this
				// GifView instead of downloading.
				GifView.gifArray.put(loader_id, gifView);
				progressBar.setVisibility(View.GONE);
				memoryCache.remove(loader_id);
			}
		}
	}

	/** 停止线程 **/
	public void stopThread() {
		if (photoLoaderThread != null) {
			photoLoaderThread.interrupt();
		}
	}

	/** 清除缓冲 **/
	public void clearCache() {
		// Files on disk are kept; only the thread, the GifView tasks and the memory cache are
		// dropped.
		run=false;
		stopThread();
		GifView.destroyAllTask();
		memoryCache.clear();
	}

	/**
	 * The loader is interrupted whatever value is passed, so setRun(true) also ends a waiting
	 * thread.
	 */
	public void setRun(boolean run) {
		this.run = run;
		stopThread();
	}

	// 任务队列
	private class PhotoToLoad {
		public String url;
		public int loader_id;
		public StretchImageView imageView;
		public ProgressBar progressBar;

		public PhotoToLoad(String u, int i, StretchImageView imageview,
				ProgressBar progressbar) {
			url = u;
			loader_id = i;
			imageView = imageview;
			progressBar = progressbar;
		}
	}


}
