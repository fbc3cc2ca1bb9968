/*
 * Displays one local image file in a StretchImageView. showGif checks the header with GifDeal. A
 * decodable GIF gets an off-screen bitmap, which drawFrame repaints from the Movie at the elapsed
 * time; frameTask reposts itself on the main-thread handler every FRAME_DELAY ms while running is
 * true. Any other file is decoded as a downsampled still. destroyGifTask stops the loop, and the
 * static gifArray lets destroyAllTask stop every registered instance at once.
 */
package com.bratanor.edusun.publicmodule.gifview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.bratanor.edusun.publicmodule.imageview.StretchImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 在StretchImageView中显示本地图片文件：gif逐帧播放，其他格式显示为静态图
 */
public class GifView {

	/** 已显示的图片，按页面位置（或加载id）登记，用于停止播放 */
	public static SparseArray<GifView> gifArray = new SparseArray<GifView>();

	private static final int FRAME_DELAY = 100;// 帧间隔(ms)

	private Activity activity;
	private StretchImageView imageView;
	private String path;

	private Movie movie;
	/**
	 * The bitmap given to the ImageView. drawFrame paints into it through canvas, and the
	 * invalidate call makes the new frame visible.
	 */
	private Bitmap frame;
	private Canvas canvas;
	/**
	 * Start of the animation clock, set once per showGif call.
	 */
	private long startTime;
	private boolean running = false;
	/**
	 * Bound to the main looper, so frame drawing runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable frameTask = new Runnable() {
		@Override
		public void run() {
			// A task that runs after destroyGifTask returns here without reposting.
			if (!running) {
				return;
			}
			drawFrame();
			handler.postDelayed(this, FRAME_DELAY);
		}
	};

	public GifView(Activity activity, StretchImageView imageView, String path) {
		this.activity = activity;
		this.imageView = imageView;
		this.path = path;
	}

	/**
	 * 显示图片；gif开始播放。须在主线程调用
	 */
	public void showGif() {
		if (path == null || "".equals(path)) {
			return;
		}
		if (isGifFile()) {
			movie = Movie.decodeFile(path);
		}
		// Movie.decodeFile can give null or a zero size; such files fall through to decoding as a
		// still image.
		if (movie != null && movie.width() > 0 && movie.height() > 0) {
			frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(frame);
			startTime = SystemClock.uptimeMillis();
			drawFrame();
			imageView.setImageBitmap(frame);
			// 单帧的gif不需要播放
			if (movie.duration() > 0) {
				running = true;
				handler.postDelayed(frameTask, FRAME_DELAY);
			}
		} else {
			Bitmap bitmap = decodeBitmap();
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 停止播放
	 */
	public void destroyGifTask() {
		running = false;
		handler.removeCallbacks(frameTask);
	}

	/**
	 * 停止所有登记的播放并清空登记
	 */
	public static void destroyAllTask() {
		for (int i = 0; i < gifArray.size(); i++) {
			GifView gifView = gifArray.valueAt(i);
			if (gifView != null) {
				gifView.destroyGifTask();
			}
		}
		gifArray.clear();
	}

	private boolean isGifFile() {
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			return GifDeal.isGif(is);
		} catch (IOException e) {
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void drawFrame() {
		int duration = movie.duration();
		// Elapsed time modulo the duration loops the animation. For example, with a 1000 ms
		// duration and 2350 ms elapsed, the frame at 350 ms is shown.
		movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0);
		// Clearing first stops the previous frame from showing through transparent pixels.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		movie.draw(canvas, 0, 0);
		imageView.invalidate();
	}

	/**
	 * 静态图按屏幕宽度采样解码，减少内存
	 */
	private Bitmap decodeBitmap() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			return null;
		}
		int scale = 1;
		if (activity != null) {
			int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			// Doubles the sample size while the image halved once more is still at least the
			// screen width. For example, width 4000 on a 1080-wide screen: 4000/2 = 2000 ≥ 1080
			// gives scale 2, then 4000/4 = 1000 < 1080 stops, so about 2000 pixels wide are
			// decoded.
			while (screenWidth > 0 && o.outWidth / (scale * 2) >= screenWidth) {
				scale *= 2;
			}
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, o2);
	}
}
