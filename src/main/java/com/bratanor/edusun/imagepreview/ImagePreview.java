/*
 * Full-screen pager that shows a set of image URLs from the intent, each loaded by Universal Image
 * Loader into a zoomable PhotoView. onCreate initialises the loader if needed, reads the "bigImg"
 * URLs, the start page "index", a "position" value to hand back, and the "reMark" flag, then
 * restores the pager's lock state after recreation. Each page shows an "n/total" counter and a
 * spinner that is hidden once loading ends. Tapping the image returns "position" as the activity
 * result and finishes. The more button, unless reMark is 1, opens an action sheet whose first
 * button writes the displayed bitmap to DCIM/Camera and asks the media scanner to index it.
 */
package com.bratanor.edusun.imagepreview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.util.CustomToast;
import com.bratanor.util.PhotoProcess;
import com.bratanor.widget.MultipleActionSheet;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览
 */
public class ImagePreview extends BaseActivity {

    private ViewPager pager;
    DisplayImageOptions ImageLoaderOptions;
    /**
     * Copied from the "position" extra and returned unchanged when the user taps an image.
     */
    private int image_pos;

    private int reMark;//为1时不弹出保存菜单

    private static final String ISLOCKED_ARG = "isLocked";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_image_preview);
        // The cast requires the layout's view_pager to be a HackyViewPager, which the lock restore
        // below also relies on.
        pager = (HackyViewPager) findViewById(R.id.view_pager);
        setContentView(pager);
        ImageLoader mInstantceImagevv = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is configured only the first time any
        // screen needs it.
        if (!mInstantceImagevv.isInited()) {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                    getApplicationContext()).build();
            mInstantceImagevv.init(configuration);
        }
        // Images are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4
        // for ARGB_8888, with no alpha channel.
        ImageLoaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        Bundle bundle = getIntent().getExtras();
        String[] imageUrls = bundle.getStringArray("bigImg");
        // "index" picks the page shown first and defaults to 0; "reMark" defaults to 0, which
        // leaves the save menu enabled.
        int pagerPosition = bundle.getInt("index", 0);
        image_pos = bundle.getInt("position");
        reMark = getIntent().getIntExtra("reMark", 0);
        pager.setAdapter(new ImagePagerAdapter(imageUrls));
        pager.setCurrentItem(pagerPosition);

        // On recreation the saved lock flag is reapplied; it defaults to unlocked when the key is
        // absent.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG,
                    false);
            ((HackyViewPager) pager).setLocked(isLocked);
        }
    }

    @Override
    protected void onDestroy() {
        // Any toast still showing is closed so it does not linger after the screen goes away.
        CustomToast.ToastClose();
        super.onDestroy();

    }

    /**
     * Creates one view per image on demand and removes it when the pager discards it.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private String[] images;
        private LayoutInflater mInflater;

        /**
         * Reassigned on each instantiateItem call, so it refers only to the page built most
         * recently.
         */
        private PhotoViewAttacher mAttacher;

        ImagePagerAdapter(String[] images) {
            this.images = images;
            mInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Returns 0 for a null array and the array length otherwise; once the tap handler sets
            // images to null, the count drops to 0.
            return images == null ? 0 : images.length != 0 ? images.length : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = mInflater.inflate(R.layout.item_pagerview_image,
                    view, false);
            final TextView pageTv = (TextView) imageLayout
                    .findViewById(R.id.item_page_text);

            final PhotoView imageView = (PhotoView) imageLayout
                    .findViewById(R.id.image);
            ImageButton iBtn = (ImageButton) imageLayout
                    .findViewById(R.id.ib_more_prictrue);
            final ProgressBar loading = (ProgressBar) imageLayout
                    .findViewById(R.id.loading);

            // The counter is 1-based: position 2 of a 5-image array shows "3/5".
            pageTv.setVisibility(View.GONE);
            if (images.length > 0) {
                pageTv.setVisibility(View.VISIBLE);
                pageTv.setText((position + 1) + "/" + images.length);
            } else {
                pageTv.setVisibility(View.GONE);
            }

            String url = images[position];
            // The spinner keeps its layout visibility until the load either completes or fails,
            // and both cases hide it; the started callback does nothing.
            ImageLoader.getInstance().displayImage(url, imageView,
                    ImageLoaderOptions, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                View view, FailReason failReason) {
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                            loading.setVisibility(View.GONE);
                        }
                    });

            // PhotoViewAttacher是一个Attacher类。专门用来给任何的ImageView添加一个缩放的功能。
            // 这个Attacher类随便定义一个ImageView的引用，你就可以在图片显示的地方进行缩放操作了。
            mAttacher = new PhotoViewAttacher(imageView);
            // 单击事件回调
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                // Any tap on the image closes the preview.
                @Override
                public void onViewTap(View view, float x, float y) {
                    Intent data = new Intent();
                    data.putExtra("position", image_pos);
                    // Result code -1 equals Activity.RESULT_OK, and the data carries back the
                    // "position" extra received in onCreate.
                    ImagePreview.this.setResult(-1, data);
                    images = null;
                    finish();
                }
            });

            iBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The theme is set before the sheet is built so the sheet picks up that style.
                    if (reMark != 1) {
                        setTheme(R.style.ActionSheetStyleIOS7);
                        MultipleActionSheet
                                .createBuilder(ImagePreview.this,
                                        getSupportFragmentManager())
                                .setCancelButtonTitle("取消")
                                .setOtherButtonTitles("保存到手机")
                                .setCancelableOnTouchOutside(true)
                                .setListener(new MultipleActionSheet.ActionSheetListener() {
                                    @Override
                                    public void onDismiss(
                                            MultipleActionSheet actionSheet) {
                                    }

                                    @Override
                                    public void onOtherButtonClick(
                                            MultipleActionSheet actionSheet,
                                            int index) {
                                        // The sheet has a single other button, so index 0 is
                                        // "save"; case 1 does nothing.
                                        switch (index) {
                                        case 0:
                                            if (imageView != null) {
                                                boolean isSaved = false;
                                                File f = null;
                                                // Files go to the DCIM/Camera folder on external
                                                // storage.
                                                String savePath = Environment
                                                        .getExternalStorageDirectory()
                                                        + "/DCIM/Camera/";
                                                try {
                                                    Drawable drawable = imageView
                                                            .getDrawable();
                                                    // If the drawable is null or not a BitmapDrawable,
                                                    // the exception is caught below and reported as a
                                                    // failed save.
                                                    BitmapDrawable bd = (BitmapDrawable) drawable;
                                                    final Bitmap bmp = bd
                                                            .getBitmap();
                                                    if (bmp != null) {
                                                        // The file name comes from the bitmap's hashCode, so
                                                        // saving the same bitmap object again finds the
                                                        // existing file and counts it as saved without
                                                        // rewriting it.
                                                        String name = bmp
                                                                .hashCode()
                                                                + ".jpeg";
                                                        f = new File(
                                                                savePath
                                                                        + name);
                                                        if (null != f) {
                                                            if (!f.exists()) {
                                                                // isSaved becomes true only when PhotoProcess
                                                                // reports success.
                                                                if (PhotoProcess
                                                                        .savePhotoToLocal(
                                                                                bmp,
                                                                                savePath,
                                                                                name)) {
                                                                    isSaved = true;
                                                                }
                                                            } else {
                                                                isSaved = true;
                                                            }

                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } catch (OutOfMemoryError e) {
                                                    e.printStackTrace();
                                                }
                                                if (isSaved) {
                                                    // The scan broadcast makes the new file visible to
                                                    // gallery apps; it runs only after a successful
                                                    // save, when f is set.
                                                    Intent intent = new Intent(
                                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                    Uri uri = Uri
                                                            .fromFile(f);
                                                    intent.setData(uri);
                                                    sendBroadcast(intent);
                                                    CustomToast
                                                            .showToast(
                                                                    ImagePreview.this,
                                                                    R.string.photo_has_saved_to_phone,
                                                                    Toast.LENGTH_SHORT,
                                                                    true);
                                                } else {
                                                    // Any failure path, including a null bitmap, ends
                                                    // with the failure toast.
                                                    CustomToast
                                                            .showToast(
                                                                    ImagePreview.this,
                                                                    R.string.photo_save_fail,
                                                                    Toast.LENGTH_SHORT,
                                                                    true);
                                                }
                                            }
                                            break;
                                        case 1:
                                            break;
                                        }
                                    }

                                    @Override
                                    public void onCancel(
                                            MultipleActionSheet actionSheet) {
                                    }
                                }).show();
                    }
                }
            });

            ((ViewPager) view).addView(imageLayout, 0);
            // The inflated view itself is the page key, which is why isViewFromObject compares by
            // identity.
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view releases the page the pager no longer keeps.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
