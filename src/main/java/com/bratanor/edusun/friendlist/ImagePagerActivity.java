/*
 * Shows a swipeable full-screen pager of images from a list of FriendZone_File items passed as a
 * serializable "list" extra, opening at the "index" page. Each page builds a URL from the
 * file-server address and port held by StaticData plus the item's SRC, and loads it through
 * Universal Image Loader only when the "Tag" extra is "1". Tapping an image returns the "position"
 * extra as a RESULT_OK result and closes the screen. A more button opens an action sheet that
 * either saves the shown image into the DCIM Camera folder or sends a collect request through the
 * shared HttpFactory, whose result comes back as handler message codes that show toasts.
 */
package com.bratanor.edusun.friendlist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.httpclient.GetCollectDataHelper;
import com.bratanor.edusun.friendlist.model.FriendZone_File;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.imagepreview.HackyViewPager;
import com.bratanor.edusun.publicmodule.gifview.GifDeal;
import com.bratanor.edusun.publicmodule.gifview.GifView;
import com.bratanor.edusun.publicmodule.imageview.StretchImageView;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.FileProcess;
import com.bratanor.util.PhotoProcess;
import com.bratanor.widget.MultipleActionSheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerActivity extends BaseActivity {
	private Bitmap bmp;
	private ViewPager pager;
	private String flag;
	private HttpFactory mHttpFactory;
	private int image_pos;
	private String returnMsg;
	private int state_height;
	private int window_height;
	private int window_width;
	/**
	 * Key read in onCreate when the activity is recreated, to restore the HackyViewPager lock.
	 */
	private static final String ISLOCKED_ARG = "isLocked";
	// image loader
	DisplayImageOptions ImageLoaderOptions;
	/**
	 * Built during construction, so it is bound to the main looper; getCollectData's listener
	 * sends code 0 for a confirmed collect, 1 for a rejected one and 2 to show the server's own
	 * message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ImagePagerActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(ImagePagerActivity.this, "收藏失败...", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// returnMsg is set in onComplete before code 2 is sent, so the toast shows the
				// server's error text.
				Toast.makeText(ImagePagerActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(ImagePagerActivity.this, "", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_image_preview);
		// Shared request factory from the application singleton; used only by getCollectData.
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		Bundle bundle = getIntent().getExtras();
		// Unchecked cast of the extra; if it is absent the list is null and getCount reports zero
		// pages.
		List<FriendZone_File> list = (List<FriendZone_File>) bundle.getSerializable("list");
		int pagerPosition = bundle.getInt("index", 0);
		String tag = bundle.getString("Tag");
		String source = bundle.getString("source");
		String userName = bundle.getString("userName");
		String headUrl = bundle.getString("headUrl");
		flag = bundle.getString("flag");
		// Not the starting page: this value is handed back unchanged in the tap result.
		image_pos = bundle.getInt("position");
		pager = (ViewPager) findViewById(R.id.view_pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter(list, tag, source, userName, headUrl);
		pager.setAdapter(adapter);
		pager.setCurrentItem(pagerPosition);
		// image loader
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
			ImageLoader.getInstance().init(config);
		}
		// RGB_565 stores 2 bytes per pixel instead of 4, so a 1080x1920 image takes about 4.1 MB
		// rather than 8.3 MB; images are also cached in memory and on disk.
		ImageLoaderOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// The cast requires the view_pager in the layout to be a HackyViewPager; the lock stays at
		// its default on a fresh start.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
			((HackyViewPager) pager).setLocked(isLocked);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Plays the file at path in the given view through GifView and records it in the static
	 * gifArray by page position, so destroyItem can stop it later; an OutOfMemoryError is
	 * swallowed and the page simply stays empty.
	 */
	public void showPhoto(StretchImageView img, String path, int position) {
		try {
			GifView gifView = new GifView(this, img, path);
			gifView.showGif();
			gifView.gifArray.put(position, gifView);
		} catch (OutOfMemoryError e) {

		}
	}

	@Override
	protected void onDestroy() {
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		bmp = null;
		super.onDestroy();
	}

	/**
	 * Wraps the post details into GetCollectDataHelper and runs the request on the factory's pool;
	 * the outcome reaches the UI only through the handler codes.
	 */
	protected void getCollectData(String source, String userName, String headUrl, String content, String ctType) {
		GetCollectDataHelper param = new GetCollectDataHelper(source, userName, headUrl, content, ctType);

		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ResponseBean bean) {
				returnMsg = bean.errorMsg;
				// Only a response whose errorMsg equals the success text is parsed; any other text
				// goes to code 2 and is shown as-is.
				if (returnMsg.equals("请求成功")) {
					String message = bean.success;
					String isDelete = JsonUtil.getDeleteStatus(message);
					// The delete status read from the success payload decides the toast: "0"
					// counts as a successful collect, any other value, null included, as a
					// failure.
					if ("0".equals(isDelete)) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		};

		mHttpFactory.getTrendsDataHelper().asyncCollectData(mHttpFactory.getPool(), param, listener);

	}

	/**
	 * Pages hold their own views; the adapter keeps the post's source, user name and head URL so
	 * the collect action can send them.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Overwritten on each instantiateItem, so it refers only to the most recently created
		 * page.
		 */
		private PhotoViewAttacher mAttacher;
		private List<FriendZone_File> list;

		private LayoutInflater inflater;
		private String tag;

		private String source;
		private String userName;
		private String headUrl;

		ImagePagerAdapter(List<FriendZone_File> list, String tag, String source, String userName, String headUrl) {
			this.list = list;
			inflater = getLayoutInflater();
			this.tag = tag;

			this.source = source;
			this.userName = userName;
			this.headUrl = headUrl;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				// gifArray is static and keyed by position; a position with no registered GifView
				// ends in the catch block, and the page view is still removed after it.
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
			// A null or empty list gives zero pages.
			return (list != null && list.size() != 0) ? list.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_pagerview_image, view, false);
			final TextView pageTv = (TextView) imageLayout.findViewById(R.id.item_page_text);
			final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			ImageButton iBtn = (ImageButton) imageLayout.findViewById(R.id.ib_more_prictrue);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			pageTv.setVisibility(View.GONE);
			if (list.size() > 0) {
				pageTv.setVisibility(View.VISIBLE);
				// Shows a one-based counter, so position 2 in a list of 10 reads "3/10".
				pageTv.setText((position + 1) + "/" + list.size());
			} else {
				pageTv.setVisibility(View.GONE);
			}
			String url = "http://" + StaticData.getInstance().GetFileServerIP() + ":" + StaticData.getInstance().getFSPT() + list.get(position).getSRC();
			String suffixName = list.get(position).getSUFFIX();
			// For any tag other than "1" the spinner is hidden and nothing in this method fills
			// the image view.
			if ("1".equals(tag)) {
				ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// The spinner is hidden on failure as well as on success, leaving
								// an empty page when loading fails.
								spinner.setVisibility(View.GONE);

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
							}
						});
			} else {
				spinner.setVisibility(View.GONE);
			}
			// The attacher adds pinch zoom to the PhotoView; a single tap ends the screen.
			mAttacher = new PhotoViewAttacher(imageView);
			mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					Intent data = new Intent();
					// Returns the launcher's position extra, not the page currently shown.
					data.putExtra("position", image_pos);
					setResult(RESULT_OK, data);
					finish();
				}
			});
			iBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					setTheme(R.style.ActionSheetStyleIOS7);
					// Other-button index 0 is the save action and index 1 the collect action.
					MultipleActionSheet.createBuilder(ImagePagerActivity.this, getSupportFragmentManager())
							.setCancelButtonTitle("取消").setOtherButtonTitles("保存到手机", "收藏").setCancelableOnTouchOutside(true)
							.setListener(new MultipleActionSheet.ActionSheetListener() {
								@Override
								public void onOtherButtonClick(MultipleActionSheet actionSheet, int index) {
									switch (index) {
									case 0:
										if (imageView != null) {
											String ptPath = "";
											String saveName = "";
											// Destination is the Camera folder under DCIM on
											// external storage; the directory is not created here.
											String savePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";
											String saveFilePath = null;
											File f = null;
											boolean isSaved = false;
											try {
												//得到图片的本地路径
												ptPath = (String) imageView.getTag();
											} catch (Exception e) {
												e.printStackTrace();
											}
											if (null != ptPath && !ptPath.equals("")) { // 原图存在
												try {
													File file = new File(ptPath);
													if (null != file && file.exists()) {
														InputStream is = new FileInputStream(file);
														// GifDeal.isGif inspects the stream's header; the
														// name comes from File.hashCode, which depends on
														// the path, so saving the same original twice
														// targets the same file.
														if (GifDeal.isGif(is)) { //gif
															saveName = file.hashCode() + ".gif";
															if (null != is) {
																try {
																	is.close();
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														} else { //其他格式
															saveName = file.hashCode() + ".jpeg";
														}
														//获取保存的绝对路径
														saveFilePath = savePath + saveName;
														f = new File(saveFilePath);
														if (null != f) {
															// An existing copy is reused rather than copied
															// again, and either way counts as saved.
															if (!f.exists()) {
																FileProcess.copyFile(ptPath, saveFilePath);
															}
															isSaved = true;
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else { // 加载过大图，但原图不存在
												try {
													Drawable drawable = imageView.getDrawable();
													// A drawable that is not a BitmapDrawable throws
													// here; the exception is caught and isSaved stays
													// false, which shows the failure toast.
													BitmapDrawable bd = (BitmapDrawable) drawable;
													Bitmap bmp = bd.getBitmap();
													if (null != bmp) {
														saveName = bmp.hashCode() + ".jpeg";
														//获取保存的绝对路径
														saveFilePath = savePath + saveName;
														f = new File(saveFilePath);
														if (null != f) {
															if (!f.exists()) {
																isSaved = PhotoProcess.savePhotoToLocal(bmp, savePath, saveName);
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
											}
											if (isSaved) {
												// f is always set when isSaved is true; the scan
												// broadcast makes the new file appear in the media
												// gallery.
												Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
												Uri uri = Uri.fromFile(f);
												intent.setData(uri);
												sendBroadcast(intent);
												Toast.makeText(ImagePagerActivity.this, getString(R.string.photo_has_saved_to_phone), Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(ImagePagerActivity.this, getString(R.string.photo_save_fail), Toast.LENGTH_SHORT).show();
											}
										}
										break;
									case 1:

										// Collects the tapped page's SRC as the content with type
										// "1", using the post details given to the adapter.
										getCollectData(source, userName, headUrl, list.get(position).getSRC(), "1");
										break;

									}

								}

								@Override
								public void onDismiss(MultipleActionSheet actionSheet) {

								}

								@Override
								public void onCancel(MultipleActionSheet actionSheet) {

								}
							}).show();

				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			// The inflated view itself is the key object, which is why isViewFromObject compares
			// the two directly.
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
