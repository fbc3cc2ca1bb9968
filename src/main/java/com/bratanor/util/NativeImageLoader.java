/*
 * Loads local photos and video first frames off the main thread and keeps them in a process-wide
 * LRU memory cache keyed by file path. Every load method checks the cache first. On a hit it uses
 * the bitmap at once; on a miss it queues a decode on a five-thread pool and hands the result back
 * through a Handler callback or by posting to a RoundedImageView. Only the private cache helpers
 * write the cache. clearObject tears down the pool, the cache and the singleton together, after
 * which getInstance must be called again.
 */
package com.bratanor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.bratanor.edusun.R;
import com.bratanor.widget.RoundedImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeImageLoader
{
    /**
     * Sized in kilobytes, so sizeOf below must also return kilobytes for the limit to hold.
     */
    private LruCache<String, Bitmap> mMemoryCache = null;
    private static NativeImageLoader mInstance = null;
    private ExecutorService mImageThreadPool = null;
    
    private NativeImageLoader()
    {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        
        // maxMemory is converted from bytes to kilobytes above, and a quarter of it becomes the
        // cache limit. For example, a 64 MB heap (65536 KB) gives a 16384 KB cache.
        int cacheSize = maxMemory / 4;
        
        // Each entry is weighed as its pixel bytes in KB, so 400 rows of 1600 bytes count as 625.
        // The least recently used entries are evicted once the total passes cacheSize.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
        {
            //取得新加入图片的占用内存，也是在重写此方法
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                //每行字节数*行数 = 整张位图的字节数
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        
        //通过Executors创建一个线程池
        //缓存中没有图片时，在线程池中开一条线程去读取本地图片
        mImageThreadPool = Executors.newFixedThreadPool(5);
    }
    
    /**
     * Returns the shared loader, building it on the first call or after clearObject has cleared
     * it.
     */
    public static NativeImageLoader getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new NativeImageLoader();
        }
        return mInstance;
    }
    
    //对外界提供加载本地bitmap的方法.
    public Bitmap loadNativeImage(final String path, final int type, final NativeImageCallBack mCallBack)
    {
        // Delegates with a null Point, so it behaves exactly like the four-argument overload.
        return loadNativeImage(path, type, null, mCallBack);
    }
    
    //对外界提供加载本地bitmap的方法.
    public Bitmap loadNativeImage(final String path, final int type, final Point mPoint, final NativeImageCallBack mCallBack)
    {
        //先从内存缓存中取图片
        Bitmap bitmap = getBitmapFromMemCache(path);
        //主线程Handler 用于子线程和主线程通信
        final Handler mHander = new Handler()
        {
            // The Handler is built without a Looper argument, so it binds to the calling thread's
            // Looper. This method must therefore be called on a thread that has one, normally the
            // main thread, and the callback runs there.
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // msg.obj may be null when decoding returned null, so the callback must accept a
                // null bitmap.
                mCallBack.onImageLoader((Bitmap) msg.obj, path);
            }
        };
        // A cache hit is returned directly and the callback is never called. On a miss this method
        // returns null and the result arrives later, only through the callback.
        if (bitmap == null)
        {
            mImageThreadPool.execute(new Runnable()
            {
                Bitmap mBitmap = null;
                Message msg = null;
                
                @Override
                public void run()
                {
                    try
                    {
                        // Type 1 decodes a photo with a scale factor of 5, and type 2 takes a
                        // video's first frame at 170x170. Any other type sends no message and
                        // caches nothing, because mBitmap stays null.
                        switch (type)
                        {
                            case 1:
                                int size = 5;//图片的缩放比例
                                mBitmap = PhotoProcess.getPhoto(null, path, size);
                                //子线程通知主线程
                                msg = mHander.obtainMessage();
                                msg.obj = mBitmap;
                                mHander.sendMessage(msg);
                                break;
                            case 2:
                                mBitmap = PhotoProcess.getVideoFirstBitmap(path, 170, 170);
                                //子线程通知主线程
                                msg = mHander.obtainMessage();
                                msg.obj = mBitmap;
                                mHander.sendMessage(msg);
                                break;
                        }
                        // Runs after the callback message is queued, so a lookup in between still
                        // misses and starts a second decode. A null bitmap is ignored by
                        // addBitmapToMemoryCache.
                        addBitmapToMemoryCache(path, mBitmap);
                    }
                    catch (Exception e)
                    {
                        // A failure anywhere in the decode leaves the callback uncalled and drops
                        // any cached entry for this path.
                        e.printStackTrace();
                        clearBitmapFormMemCache(path);
                    }
                }
            });
        }
        return bitmap;
    }
    
    //对外界提供加载本地bitmap的方法.
    public Bitmap loadNativeBitmap(final String path, final int width, final int height, final NativeImageCallBack mCallBack)
    {
        // Same flow as loadNativeImage, but it always reads a video first frame at the given size.
        // The cache key is the path alone, so a later call with another width and height gets
        // whichever size was cached first.
        Bitmap bitmap = getBitmapFromMemCache(path);
        final Handler mHander = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                mCallBack.onImageLoader((Bitmap) msg.obj, path);
            }
        };
        if (bitmap == null)
        {
            mImageThreadPool.execute(new Runnable()
            {
                Bitmap mBitmap = null;
                Message msg = null;
                
                @Override
                public void run()
                {
                    try
                    {
                        mBitmap = PhotoProcess.getVideoFirstBitmap(path, width, height);
                        //子线程通知主线程
                        msg = mHander.obtainMessage();
                        msg.obj = mBitmap;
                        mHander.sendMessage(msg);
                        addBitmapToMemoryCache(path, mBitmap);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        clearBitmapFormMemCache(path);
                    }
                }
            });
        }
        return bitmap;
    }
    
    //对外界提供加载本地bitmap的方法.
    public void loadNativeBitmap(final Context context, final String path, final RoundedImageView imageView, final int width, final int height)
    {
        // Sets the image itself instead of returning it. It must be called on the UI thread
        // because the cache-hit branches touch the view directly.
        Bitmap bitmap = getBitmapFromMemCache(path);
        if (bitmap == null)
        {
            mImageThreadPool.execute(new Runnable()
            {
                Bitmap mBitmap = null;
                
                @Override
                public void run()
                {
                    try
                    {
                        mBitmap = PhotoProcess.getVideoFirstBitmap(path, width, height);
                        // A null or recycled frame is replaced by the video_conversation_btn
                        // drawable, posted to the view so it runs on the UI thread, and nothing is
                        // cached for the path.
                        if (mBitmap == null || mBitmap.isRecycled())
                        {
                            imageView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    loadLoclhostBitmap(context, R.drawable.video_conversation_btn, imageView, width, height);
                                }
                            });
                            clearBitmapFormMemCache(path);
                        }
                        else
                        {
                            final Bitmap shown = mBitmap;
                            // setImageBitmap is posted because this code runs on a pool thread and
                            // views may only be changed on the UI thread.
                            imageView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    imageView.setImageBitmap(shown);
                                }
                            });
                            addBitmapToMemoryCache(path, mBitmap);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        clearBitmapFormMemCache(path);
                        mBitmap = null;
                    }
                }
            });
        }
        else if (bitmap == null || bitmap.isRecycled())
        {
            // A cached bitmap that was recycled, for example by clearMemory, cannot be drawn. The
            // fallback drawable is shown and the stale entry is evicted so the next call decodes
            // again.
            loadLoclhostBitmap(context, R.drawable.video_conversation_btn, imageView, width, height);
            clearBitmapFormMemCache(path);
        }
        else
        {
            imageView.setImageBitmap(bitmap);
            imageView.invalidate();
        }
    }
    
    //加载资源图片的缩略图并显示.
    public void loadLoclhostBitmap(Context context, int id, RoundedImageView imageView, int width, int height)
    {
        try
        {
            // decodeResource loads the full-size drawable, and extractThumbnail scales and
            // centre-crops it to width x height. OPTIONS_RECYCLE_INPUT then frees the full-size
            // source. Any failure is only logged, and the view keeps its previous image.
            Bitmap mBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(context.getResources(), id), width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            imageView.setImageBitmap(mBitmap);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    //图片加载完成的回调接口.
    public interface NativeImageCallBack
    {
        /** 图片没有缓存时在线程池中读取,
         *  读取完成后在主线程中回调.
         */
        void onImageLoader(Bitmap bitmap, String path);
    }
    
    //往内存中增加一张图片.
    private void addBitmapToMemoryCache(String key, Bitmap bitmap)
    {
        // The first write wins: an existing entry for the key is kept, and a null bitmap is never
        // stored, since LruCache rejects null values.
        if (getBitmapFromMemCache(key) == null && bitmap != null)
        {
            mMemoryCache.put(key, bitmap);
        }
    }
    
    //去除内存中的一张图片.
    private void clearBitmapFormMemCache(String key)
    {
        // Removes the entry only when one exists for the key.
        if (getBitmapFromMemCache(key) != null)
        {
            mMemoryCache.remove(key);
        }
    }
    
    //从内存中读取一张图片.
    private Bitmap getBitmapFromMemCache(String key)
    {
        // After clearObject the cache is null, so every lookup reports a miss here.
        if (mMemoryCache != null)
        {
            return mMemoryCache.get(key);
        }
        return null;
    }
    
    //在SD卡中获取手机缩略图
    private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight)
    {
        // This is a two-pass decode. The first pass with inJustDecodeBounds fills only outWidth
        // and outHeight without allocating pixels, and computeScale uses them to pick inSampleSize
        // for the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = computeScale(options, viewWidth, viewHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        // Out-of-memory and other decode failures are swallowed, so null is returned for them as
        // well as for unreadable files.
        try
        {
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        catch (OutOfMemoryError e)
        {
        }
        catch (Exception e)
        {
        }
        
        return bitmap;
    }
    
    private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight)
    {
        int inSampleSize = 1;
        // A zero view size would divide by zero below, so no downsampling is applied.
        if (viewWidth == 0 || viewHeight == 0)
        {
            return inSampleSize;
        }
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        
        // Both image sides are compared with and divided by viewWidth. For example, a 1000x800
        // image with viewWidth 200 gives widthScale 5 and heightScale 4, and the smaller value, 4,
        // is used.
        if (bitmapWidth > viewWidth || bitmapHeight > viewWidth)
        {
            int widthScale = Math.round((float) bitmapWidth / (float) viewWidth);
            
            int heightScale = Math.round((float) bitmapHeight / (float) viewWidth);
            
            inSampleSize = widthScale < heightScale ? widthScale : heightScale;
            
        }
        
        return inSampleSize;
    }
    
    public void clearMemory(String key)
    {
        
        // Null or empty keys and a torn-down cache are ignored.
        if (key != null && !"".equals(key) && mMemoryCache != null)
        {
            Bitmap b = mMemoryCache.get(key);
            
            if (b != null && !b.isRecycled())
            {
                
                // The bitmap is recycled but left in the cache, so later lookups return a recycled
                // bitmap. Only the RoundedImageView overload of loadNativeBitmap checks for that
                // and evicts it.
                b.recycle();
            }
        }
        
    }
    
    public void clearObject()
    {
        if (mImageThreadPool != null)
        {
            // shutdown lets already queued decodes finish. A loader reference held from before
            // this call has no pool or cache left, and getInstance builds a fresh one.
            mImageThreadPool.shutdown();
        }
        mImageThreadPool = null;
        mMemoryCache = null;
        mInstance = null;
    }
}
