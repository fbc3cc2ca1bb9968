/*
 * Shows a swipeable full-screen pager over the URL array passed as the "bigImg" extra, opening at
 * the "index" page. When the "Tag" extra is "1" each page is filled by ImageLoaderView with the
 * "flag" extra applied; otherwise the URL goes to GifView through showPhoto. Tapping an image
 * returns the "position" extra as a RESULT_OK result and finishes. onCreate also records the
 * window size and the top of the visible display frame.
 */
package com.bratanor.edusun.friendlist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.publicmodule.gifview.GifView;
import com.bratanor.edusun.publicmodule.imageview.StretchImageView;
import com.bratanor.util.ImageLoaderView;

public class ImagePagerActivity2 extends BaseActivity {
	/**
	 * Created in onCreate and used by every "1"-tagged page; its cache is cleared in onDestroy.
	 */
	private ImageLoaderView imageLoader = null;
	private Bitmap bmp;
	private int window_width, window_height,state_height;
	private ViewPager pager;
	private String flag;

	private int image_pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_image_pager);
		Bundle bundle = getIntent().getExtras();
		// If the extra is absent the array is null and getCount reports zero pages.
		String[] imageUrls = bundle.getStringArray("bigImg");
		int pagerPosition = bundle.getInt("index", 0);
		String tag = bundle.getString("Tag");
		flag = bundle.getString("flag");
		image_pos = bundle.getInt("position");

		pager = (ViewPager) findViewById(R.id.pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter(imageUrls,tag);
		pager.setAdapter(adapter);
		pager.setCurrentItem(pagerPosition);

		imageLoader = new ImageLoaderView(this, 2);
		
		// 获取手机屏幕宽度
		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the height taken by the status bar above the content.
		state_height = frame.top;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Plays the file in the view through GifView and records it in the static gifArray by position
	 * so destroyItem can stop it; an OutOfMemoryError is swallowed and the page stays empty.
	 */
	public void showPhoto(StretchImageView img, String path, int position) {
		try {
		GifView gifView = new GifView(this, img, path);
		gifView.showGif();
		gifView.gifArray.put(position, gifView);
		}catch(OutOfMemoryError e){
			
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the loader's cache before dropping the reference frees what this screen loaded.
		if (null != imageLoader) {
			imageLoader.clearCache();
		}
		imageLoader = null;
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		bmp = null;
		super.onDestroy();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;
		private String tag;

		ImagePagerAdapter(String[] images,String tag) {
			this.images = images;
			inflater = getLayoutInflater();
			this.tag = tag;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				// A position with no registered GifView ends in the catch block, and the page view
				// is still removed after it.
				GifView gifView = GifView.gifArray.get(position);
				gifView.destroyGifTask();
			} catch (Exception e) {
				e.printStackTrace();
			}
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// A null or empty array gives zero pages.
			return (null != images && images.length != 0)?images.length:0;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			final TextView pageTv = (TextView) imageLayout.findViewById(R.id.item_page_text);
			final StretchImageView imageView = (StretchImageView) imageLayout.findViewById(R.id.image);
			ImageButton iBtn = (ImageButton) imageLayout.findViewById(R.id.ib_more_prictrue);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			imageView.setmActivity(ImagePagerActivity2.this);
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			pageTv.setVisibility(View.GONE);
			if(images.length > 0) {
				pageTv.setVisibility(View.VISIBLE);
				// One-based counter, so position 0 of 4 reads "1/4".
				pageTv.setText((position+1)+"/"+images.length);
			}else {
				pageTv.setVisibility(View.GONE);
			}
			String url = images[position];
			// Effectively true only when the text after the last "?" ends in "_0" and the URL does
			// not already end in ".gif": "a.jpg?id_0" becomes "a.jpg?id_0.gif". With no "?" the
			// whole URL is checked.
			if((url.substring(url.lastIndexOf("?")+1, url.length()).endsWith("_0") || url.endsWith(".gif")) && !url.endsWith(".gif")) { // gif
				url += ".gif";
			}
			if("1".equals(tag)){
				// The flag is applied again before each display, since the one loader serves every
				// page.
				imageLoader.setImageFlag(flag);
				imageLoader.DisplayImage(url, position, imageView, spinner,images.length);
			}else {
				showPhoto(imageView, url, position);
				spinner.setVisibility(View.GONE);
			}

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("position", image_pos);
					setResult(RESULT_OK, data);
					// Dropping the array makes getCount report zero while the activity finishes.
					ImagePagerAdapter.this.images = null;
					finish();
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}


}
