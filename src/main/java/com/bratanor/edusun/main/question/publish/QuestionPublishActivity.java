/*
 * Screen for composing and publishing a question: text of up to 500 characters, photos from the
 * camera or gallery, an emoji panel, and a grid of teachers to invite. Picked photos first enter
 * gridList as placeholder entries; showPhoto then decodes a thumbnail, writes a processed copy and
 * stores its path, and the main-thread handler refreshes the grid and shows dialogs, toasts and
 * action sheets according to message codes. Publishing without photos sends the question at once;
 * with photos a background thread uploads each processed file, joins the remote paths and then
 * sends the question. The photo count lives in PublicModuleUtil and is reset on create and
 * destroy, and mTeaIdList collects the ids of the invited teachers.
 */
package com.bratanor.edusun.main.question.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.FaceAdapter;
import com.bratanor.adapter.FacePageAdeapter;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.ImagePagerActivity2;
import com.bratanor.edusun.main.question.GetQuestionDataRequestParam;
import com.bratanor.edusun.publicmodule.PhotoInputModule;
import com.bratanor.edusun.publicmodule.PublicModuleUtil;
import com.bratanor.httpclient.HttpFactory;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.FaceUtil;
import com.bratanor.util.FileProcess;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.LogUtil;
import com.bratanor.util.PhotoProcess;
import com.bratanor.util.Utils;
import com.bratanor.widget.CirclePageIndicator;
import com.bratanor.widget.GroupGridView;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.widget.MultipleActionSheet;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionPublishActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = QuestionPublishActivity.class.getSimpleName();
	private EditText editText;
	private TextView tv_num;
	private LoadingDialog mLoadingDialog = null;
	private Button btn_exit, btn_publish, btn_writer;
	private GroupGridView invitGridView;
	// 可邀请的老师
	private List<UserInfo> infos;
	/**
	 * Ids of the teachers ticked in the invite grid, toggled by GridViewApdapter and joined by
	 * changeListToString into the asking parameter of the publish request.
	 */
	public List<String> mTeaIdList;
	private Context mContext;
	private LinearLayout faceLayout;
	/**
	 * Error text from the last publish response; handler message 3 shows it.
	 */
	private String returnMsg;
	private ImageLoader headImageLoader;

	private ViewPager mFaceViewPager;
	private CirclePageIndicator mFaceIndicator;
	private List<String> mFaceMapKeys;
	private HttpFactory mHttpFactory;
	/**
	 * Character limit used by the remaining-characters counter.
	 */
	private int num = 500;
	/**
	 * Starts true; hideKeybord and showKeybord set it, and it decides whether the writer button
	 * opens the emoji panel or the keyboard.
	 */
	private boolean isKeybordShow = true; // 当前是否显示软键盘
	private GridView gridView;
	private QuestionPublishActivity.GridViewApdapter gApdapter;
	/**
	 * Last thumbnail decoded by showPhoto; onDestroy recycles it if it is still live.
	 */
	private Bitmap photoBmp = null;
	/**
	 * One map per picked photo: "sdcardPath" is the picked path and is used to match entries,
	 * "path" is the processed file set by showPhoto and later uploaded, "drawable" is the
	 * placeholder or thumbnail, plus the "has" and "type" flags.
	 */
	private List<Map<String, Object>> gridList = null;
	private QuestionPublishAdapter tpAdapter = null;
	private TextView tv_title;
	/**
	 * Filled by getbitmapWH and read straight after that call in GenSendQuesDataRequest, so the
	 * two calls must stay together.
	 */
	private int bmpWidth = 0;
	private int bmpHeight = 0;
	private int mCurrentPage = 0;

	/**
	 * Holds the selection button that was tapped last in the invite grid.
	 */
	static class ViewHolder {
		Button stuSelectBtn;
	}

	ViewHolder holder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_ask);
		Set<String> keySet = EduSunApp.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<>();
		mFaceMapKeys.addAll(keySet);
		holder = new ViewHolder();
		if (infos == null) {
			infos = new ArrayList<UserInfo>();
		}
		if (mTeaIdList == null) {
			mTeaIdList = new ArrayList<String>();
		}
		headImageLoader = new ImageLoader(this, 6);//头像初始化
		mContext = this;
		mHttpFactory = EduSunApp.getInstance().mHttpFactory;
		mLoadingDialog = new LoadingDialog(this, "发表中...");
		// Clears the shared photo count and camera path, so values left by another screen do not
		// count toward this screen's photo limit.
		PublicModuleUtil.setPhotoCount(this, 0);//初始化
		PublicModuleUtil.setPhotoPath(this, "");
		// Replaces the empty list with the teachers stored in the local database for the logged-in
		// user; this must happen before initView hands infos to the invite adapter.
		DbUtil dbUtil = DbUtil.getDatabase(this, StaticData.getInstance().getUserID());
		infos = dbUtil.getUserInfos(UserInfo.ROLE_TEACHER);
		initView();
	}

	private void initView() {
		editText = (EditText) findViewById(R.id.edit_text);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_title = (TextView) findViewById(R.id.publish_title);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		btn_writer = (Button) findViewById(R.id.trend_writer);
		invitGridView = (GroupGridView) findViewById(R.id.asktea_gridview);
		faceLayout = (LinearLayout) findViewById(R.id.face_layout);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		mFaceIndicator = (CirclePageIndicator) findViewById(R.id.face_indicator);
		tv_title.setText(R.string.tv_ask);
		tv_num.setText("" + num);
		btn_publish.setText(R.string.btn_publish_ask);
		editText.addTextChangedListener(textWatcherbm);

		// 以下是监听事件
		editText.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		btn_publish.setOnClickListener(this);
		btn_writer.setOnClickListener(this);
		
		//初始化显示图片
		gridView = (GridView) findViewById(R.id.ask_publish_grid);
		// The photo grid itself takes no clicks or presses.
		gridView.setClickable(false);
		gridView.setPressed(false);
		gridView.setEnabled(false);
		gridList = new ArrayList<>();
		// The adapter gets the handler and the same gridList that onActivityResult, showPhoto and
		// the delete action change, so each change must be followed by notifyDataSetChanged.
		tpAdapter = new QuestionPublishAdapter(handler, QuestionPublishActivity.this, gridList);
		gridView.setAdapter(tpAdapter);
		//邀请老师
		gApdapter = new QuestionPublishActivity.GridViewApdapter(this, infos);
		invitGridView.setAdapter(gApdapter);
		initFacePage();
	}

	/**
	 * Dispatches the four clickable views; publishing, keyboard and emoji-panel switching all
	 * start here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			hideKeybord();
			finish();
			break;
		case R.id.btn_publish:
			// Empty or whitespace-only text is refused only when no photo is attached; for example
			// "   " with one photo still publishes.
			if ("".equals(editText.getText().toString()) && gridList.size() == 0) {
				Toast.makeText(getApplicationContext(), "提点儿什么吧~", Toast.LENGTH_SHORT).show();
				break;
			} else if (Utils.isWhiteSpace(editText.getText().toString()) && gridList.size() == 0) {
				Toast.makeText(getApplicationContext(), "提点儿什么吧~", Toast.LENGTH_SHORT).show();
				break;
			} else {
				// A blank user id means no logged-in user, so nothing is sent.
				if (!StaticData.getInstance().getUserID().equals("")) {
					String mContent = editText.getText().toString();
					if (gridList != null && gridList.size() > 0) {
						// The button stays unclickable until the request's onComplete runs or the
						// photo upload fails, which blocks a second submission while one is
						// running.
						btn_publish.setClickable(false);
						sendMediaThread();
					} else {
						btn_publish.setClickable(false);
						// No photos, so no image parameter; asking is null when no teacher is
						// ticked, because changeListToString returns null for an empty list.
						QuesPublishDataRequest(mContent, changeListToString(mTeaIdList), null);
					}
				} else {
					Toast.makeText(getApplicationContext(), "发表失败...", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Tapping the text field while the emoji panel is open returns to keyboard mode and hides
		// the panel.
		case R.id.edit_text:
			if (!isKeybordShow) {
				btn_writer.setBackgroundResource(R.drawable.zone_trends_face);
				isKeybordShow = true;
				faceLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.trend_writer:
			// The writer button toggles between the keyboard and the emoji panel, pausing the UI
			// thread briefly between the two steps and swapping the button icon to match.
			if (isKeybordShow) {
				hideKeybord();
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				btn_writer.setBackgroundResource(R.drawable.zone_trends_writer);
				faceLayout.setVisibility(View.VISIBLE);
			} else {
				showKeybord();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				btn_writer.setBackgroundResource(R.drawable.zone_trends_face);
				faceLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without mounted external storage every result is dropped, for both the camera and the
		// gallery.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.sd_use_ask, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (requestCode) {//相册选择的图片
		case 1:
			// Gallery result: placeholders are added on the main thread first, so that showPhoto
			// finds a matching entry; decoding then runs on a worker thread, sending message 5
			// after each photo to refresh the grid.
			if (resultCode == RESULT_OK && null != data) {
				imageDefault(data.getStringArrayListExtra("path"));
				tpAdapter.notifyDataSetChanged();
				new Thread() {
					@Override
					public void run() {
						try {
							List<String> list = data.getStringArrayListExtra("path");
							if (list != null && list.size() > 0) {
								for (int i = 0; i < list.size(); i++) {
									LogUtil.d(QuestionPublishActivity.TAG, "相册返回路径photoPath:" + list.get(i));
									showPhoto(list.get(i));
									handler.sendEmptyMessage(5);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			break;
		case 2://摄像头返回的图片
			// Camera result: the path saved in PublicModuleUtil is processed on the main thread,
			// unlike gallery photos.
			if (resultCode == RESULT_OK) {
				List<String> list = new ArrayList<>();
				String photoPath = PublicModuleUtil.getPhotoPath(this);
				LogUtil.d(TAG, "相机返回路径photoPath:" + photoPath);
				if (photoPath == null || "".equals(photoPath)) {
					break;
				} else {
					list.add(photoPath);
					imageDefault(list);
					tpAdapter.notifyDataSetChanged();
					showPhoto(photoPath);
					handler.sendEmptyMessage(5);
				}
			}
			break;
		default:
			break;
		}
		return;
	}

	// 因为拍照和相册都公用这个intent页面，所以加选中的默认背景图片
	private void imageDefault(List<String> list) {
		// Appends one entry per path and never skips one. If a path is already in gridList, the
		// new entry copies its processed path and drawable and marks has=true; otherwise it shows
		// the default picture. For example, with A already loaded, the list [A, B] adds a copied
		// entry for A and a placeholder for B.
		String sdcardpath;
		if (list != null && list.size() > 0) {
			if (!list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = new HashMap<>();
					String path = list.get(i);
					boolean has = false;
					for (int j = 0; j < gridList.size(); j++) {
						sdcardpath = gridList.get(j).get("sdcardPath").toString();
						if (sdcardpath.equals(path)) {
							has = true;
							map.put("path", gridList.get(j).get("path"));
							map.put("drawable", gridList.get(j).get("drawable"));
							break;
						}
					}
					map.put("has", has);
					map.put("type", "5");
					map.put("sdcardPath", path);

					if (!has) {
						map.put("drawable", getResources().getDrawable(R.drawable.trend));
					}

					gridList.add(map);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Besides recycling the thumbnail, this resets the shared photo count and path, empties
		// the grid list and deletes the PhotoProcess.tempPath tree.
		super.onDestroy();
		if (photoBmp != null && !photoBmp.isRecycled()) {
			photoBmp.recycle();
			photoBmp = null;
			System.gc();
		}
		PublicModuleUtil.setPhotoCount(this, 0);
		PublicModuleUtil.setPhotoPath(this, "");
		gridList.clear();
		File file = new File(PhotoProcess.tempPath);
		if (file.exists()) {//递归删除临时文件
			deleteTempFile(file);
		}
		// 释放LoadingDialog防止内存泄漏
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * Depth-first: files are deleted directly, and a directory's children are deleted before the
	 * directory itself; a null listFiles result is treated like an empty directory.
	 */
	private void deleteTempFile(File file) {
		if (file.isFile()) {
			file.delete();// 删图片
			return;
		}
		if (file.isDirectory()) {//file为目录
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();//删空目录
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				deleteTempFile(childFiles[i]);//递归
			}
			file.delete();
		}
	}

	// 加载表情
	private void initFacePage() {
		// Builds two emoji pages; the page index is passed to FaceAdapter and later to
		// FaceUtil.inputFace. The listener is set on the indicator, which is bound to the pager,
		// and records the selected page in mCurrentPage.
		List<View> mFaceList = new ArrayList<View>();
		for (int i = 0; i < 2; i++) {
			mFaceList.add(loadFaceGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(mFaceList);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		mFaceIndicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		faceLayout.setVisibility(View.GONE);
		mFaceIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Each page is a transparent seven-column grid; a tap inserts the emoji at (page, position)
	 * into the text field.
	 */
	private GridView loadFaceGridView(final int current) {
		GridView mFaceGridView = new GridView(this);
		mFaceGridView.setNumColumns(7);
		mFaceGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mFaceGridView.setBackgroundColor(0);
		mFaceGridView.setCacheColorHint(0);
		mFaceGridView.setHorizontalSpacing(1);
		mFaceGridView.setVerticalSpacing(1);
		LayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mFaceGridView.setLayoutParams(lay);
		mFaceGridView.setGravity(Gravity.CENTER);
		mFaceGridView.setAdapter(new FaceAdapter(this, current));
		mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView, View convertView, int position, long id) {
				FaceUtil.inputFace(current, position, editText);
			}
		});
		return mFaceGridView;
	}

	// 显示图片
	public void showPhoto(String path) {
		// Does nothing unless imageDefault has already added the placeholder entries, because the
		// result is stored by matching "sdcardPath".
		if (gridList.size() > 0) {
			String photoPath = path;
			String SdcardPath = photoPath;
			/* 将图片进行处理，处理不了提示其进行操作。 */
			photoBmp = null;
			// 对手机拍照的图片处理
			Bitmap bigBmpTemp = null;
			try {
				photoBmp = PhotoProcess.getPhoto(null, photoPath, 2);
				bigBmpTemp = PhotoProcess.revitionImage(photoPath);
				// Takes the file name after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives
				// "a.jpg", which names the saved copy.
				String pname = photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.length());// 拿到图片的名字
				String bigBmpTempPath = PhotoProcess.saveBitmapToFile(bigBmpTemp, pname);
				// The saved copy becomes the upload path only when saving returned a non-empty
				// path; otherwise the picked file is kept.
				if (!"".equals(bigBmpTempPath)) {
					photoPath = bigBmpTempPath;
				}
				if (bigBmpTemp != null && !bigBmpTemp.isRecycled()) {
					bigBmpTemp.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (photoBmp != null && !photoBmp.isRecycled()) {
					photoBmp.recycle();
				}
				if (bigBmpTemp != null && !bigBmpTemp.isRecycled()) {
					bigBmpTemp.recycle();
				}
				photoBmp = null;
			}
			if (null != photoBmp) {
				// 设置图片
				Drawable dra = new BitmapDrawable(photoBmp);
				for (int i = 0; i < gridList.size(); i++) {
					Map<String, Object> m = gridList.get(i);
					if (m.get("sdcardPath").toString().equals(SdcardPath)) {
						m.put("path", photoPath);
						m.put("drawable", dra);
						break;
					}
				}
				// The shared count rises once per successfully decoded photo; the delete action
				// lowers it, and getImage checks it against the limit.
				if (gridList.size() > 0) {
					int photoCount = PublicModuleUtil.getPhotoCount(this);
					photoCount += 1;
					PublicModuleUtil.setPhotoCount(this, photoCount);
				}
			} else {
				// The grid's list changes on the main thread only, where its adapter reads it.
				runOnUiThread(new Runnable() {
					// Runs on the main thread and removes only the first entry with the failed
					// path; message 5 carries a one-based position, e.g. the third entry gives
					// "第3图片加载失败！".
					public void run() {
						Message msg2 = handler.obtainMessage();
						for (int i = 0; i < gridList.size(); i++) {
							String ssd = gridList.get(i).get("sdcardPath").toString();
							if (ssd.equals(SdcardPath)) {
								gridList.remove(i);
								msg2.what = 5;
								msg2.obj = "第" + (i + 1) + "图片加载失败！";
								handler.sendMessage(msg2);
								break;
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Main-thread message codes: 0 hides the keyboard and shows the loading dialog; 1, 2 and 3
	 * dismiss it, with 2 adding a failure toast and 3 showing returnMsg; 4 opens the photo-source
	 * sheet; 5 refreshes the grid; 6 toasts msg.obj; 7 opens the view/delete sheet for entry arg1.
	 * Codes 4, 6 and 7 are not sent in this file; the handler is also handed to
	 * QuestionPublishAdapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				hideKeybord();
				btn_writer.setBackgroundResource(R.drawable.zone_trends_face);
				mLoadingDialog.show();
				break;
			case 1:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			case 2:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(QuestionPublishActivity.this, "问题发表失败...", Toast.LENGTH_LONG).show();
				break;
			case 3:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(QuestionPublishActivity.this, returnMsg + "", Toast.LENGTH_LONG).show();
				break;
			case 4:
				getImage();
				break;
			case 5:
				try {
					// Messages sent with sendEmptyMessage have a null obj, so toString throws and
					// the empty catch skips the toast; the refresh below runs in either case.
					if (!"".equals(msg.obj.toString())) {
						Toast.makeText(QuestionPublishActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
				tpAdapter.notifyDataSetChanged();
				break;
			case 6:
				Toast.makeText(QuestionPublishActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 7:
				hideKeybord();
				final int position = msg.arg1;
				// The theme is set before each action sheet is built.
				setTheme(R.style.ActionSheetStyleIOS7);
				MultipleActionSheet.createBuilder(QuestionPublishActivity.this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("查看图片", "删除图片").setCancelableOnTouchOutside(true)
						.setListener(new MultipleActionSheet.ActionSheetListener() {

							@Override
							public void onOtherButtonClick(MultipleActionSheet actionSheet, int index) {
								switch (index) {
								case 0:
									try {
										List<String> list = new ArrayList<>();
										// Entries that have no processed path yet, either still
										// loading or failed, cannot be viewed; otherwise all
										// processed paths are passed to the pager, which opens at
										// the tapped position.
										String pa = (String) gridList.get(position).get("path");
										if(pa==null||"".equals(pa)){
											return;
										}
										for (int i = 0; i < gridList.size(); i++) {
											String path = (String) gridList.get(i).get("path");
											if (path != null && !"".equals(path)) {
												list.add(path);
											}
										}
										String[] loadImagepath = list.toArray(new String[1]);
										Intent intent_look = new Intent(QuestionPublishActivity.this, ImagePagerActivity2.class);
										intent_look.putExtra("Tag", "0");
										intent_look.putExtra("index", position);
										intent_look.putExtra("bigImg", loadImagepath);
										QuestionPublishActivity.this.startActivity(intent_look);
									} catch (Exception e) {
									}
									break;
								case 1:
									// 判断ppsize大小，如果加载失败，随意不删除
									int ppsize = PublicModuleUtil.getPhotoCount(QuestionPublishActivity.this);
									if (ppsize < 1) {
										return;
									}
									String path = "";
									try {
										path = (String) gridList.get(position).get("path");
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (path == null || "".equals(path)) {
										return;
									}
									if (gridList != null && tpAdapter != null) {
										gridList.remove(position);
										tpAdapter.notifyDataSetChanged();
									}
									PublicModuleUtil.setPhotoCount(QuestionPublishActivity.this, ppsize - 1);
									break;
								default:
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
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The counter shows the limit minus the trimmed length, e.g. "  hi " shows 498; reaching
	 * exactly 500 trimmed characters shows a toast and moves the cursor to the end, but the
	 * watcher itself does not cut the text.
	 */
	private TextWatcher textWatcherbm = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			String getContent = editText.getText().toString().trim();
			tv_num.setText(num - getContent.length() + "");
			if (getContent.length() == 500) {
				Toast.makeText(QuestionPublishActivity.this, "最大长度为500个字符", Toast.LENGTH_LONG).show();
				editText.setSelection(editText.getText().length());
			}
		}
	};

	/**
	 * Message 0 shows the loading dialog from the worker thread, then the upload and the request
	 * run on that same thread.
	 */
	private void sendMediaThread() {
		Thread uploadImage = new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				GenSendQuesDataRequest();
			}
		};
		uploadImage.start();
	}

	/**
	 * Closes the keyboard and the emoji panel, then offers camera or gallery; both choices are
	 * refused once the shared photo count exceeds 8.
	 */
	private void getImage() {
		hideKeybord();
		btn_writer.setBackgroundResource(R.drawable.zone_trends_face);
		faceLayout.setVisibility(View.GONE);
		setTheme(R.style.ActionSheetStyleIOS7);
		MultipleActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("拍照", "从相册选择").setCancelableOnTouchOutside(true).setListener(new MultipleActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(MultipleActionSheet actionSheet, int index) {
				PhotoInputModule photoInputModule;
				switch (index) {
				case 0:
					int photocount = PublicModuleUtil.getPhotoCount(mContext);
					if (photocount > 8) {
						Toast.makeText(mContext, getString(R.string.photo_has_selected1), Toast.LENGTH_SHORT).show();
						return;
					}
					photoInputModule = new PhotoInputModule(QuestionPublishActivity.this);
					photoInputModule.takePhotoForUse();
					break;
				case 1:
					int ppcount = PublicModuleUtil.getPhotoCount(mContext);
					if (ppcount > 8) {
						Toast.makeText(mContext, getString(R.string.photo_has_selected1), Toast.LENGTH_SHORT).show();
						return;
					}
					photoInputModule = new PhotoInputModule(QuestionPublishActivity.this);
					photoInputModule.selectPhotoFromGallery(9, 1);
					break;
				default:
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

	// 邀请老师的列表
	public class GridViewApdapter extends BaseAdapter {
		/**
		 * The adapter reads the outer class's mTeaIdList, headImageLoader and holder, so selection
		 * state is shared with the publish path.
		 */
		class ViewHolder {
			RoundedImageView imageView;
			Button btn;
			TextView tv_name;
		}

		private Context context;
		private List<UserInfo> infos;

		/**
		 * Keeps a reference to the list it is given, so getCount follows that list's current size.
		 */
		public GridViewApdapter(Context context, List<UserInfo> infos) {
			this.context = context;
			this.infos = infos;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.ask_gridview_item, null);
				holder.imageView = (RoundedImageView) convertView.findViewById(R.id.head_iv);
				holder.btn = (Button) convertView.findViewById(R.id.head_check_btn);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tea_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserInfo info = new UserInfo();
			info = infos.get(position);

			// The default head is set first, so a recycled row does not show the previous
			// teacher's picture while the new one loads.
			holder.imageView.setImageResource(R.drawable.icon_head_small);
			if (info.getHeadUrl() != null && !info.getHeadUrl().equals("")) {
				headImageLoader.DisplayImage(info.getHeadUrl(), null, holder.imageView);
			} else {
				holder.imageView.setImageResource(R.drawable.icon_head_small);
			}
			holder.tv_name.setText(info.getRealName());

			// Toggles the teacher's id in mTeaIdList and swaps the button background to match; ids
			// that are null or empty are ignored. Since the button carries the id it looks up, the
			// lookup returns the tapped button.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (position < infos.size()) {
						String getItemTeaId = infos.get(position).getId();
						QuestionPublishActivity.this.holder.stuSelectBtn = (Button) v.findViewById(R.id.head_check_btn);
						if (mTeaIdList != null && getItemTeaId != null && !"".equals(getItemTeaId)) {
							if (mTeaIdList.contains(getItemTeaId)) {
								mTeaIdList.remove(getItemTeaId);
								QuestionPublishActivity.this.holder.stuSelectBtn.setBackgroundResource(R.drawable.icon_public_unselect_normal);
							} else {
								mTeaIdList.add(getItemTeaId);
								QuestionPublishActivity.this.holder.stuSelectBtn.setBackgroundResource(R.drawable.icon_public_select_normal);
							}
						}
					}
				}
			});
			return convertView;
		}
	}

	// 发表问题请求
	private void QuesPublishDataRequest(String content, String asking, String imageUri) {
		// onStart shows the loading dialog. onComplete re-enables the button, and then either
		// "RET" equal to "0" dismisses the dialog, sets RESULT_OK and finishes, any other RET
		// sends message 2, or a non-empty errorMsg sends message 3; on a JSONException only the
		// stack trace is printed.
		GetQuestionDataRequestParam param = new GetQuestionDataRequestParam(content, asking, imageUri);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
			@Override
			public void onStart() {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onComplete(ResponseBean bean) {
				btn_publish.setClickable(true);
				returnMsg = bean.errorMsg;
				if (returnMsg.equals("")) {
					String str = bean.json;
					JSONObject jObj = null;
					try {
						jObj = new JSONObject(str);
						if (jObj.getString("RET").equals("0")) {
							handler.sendEmptyMessage(1);

							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							QuestionPublishActivity.this.finish();
						} else {
							handler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		};
		mHttpFactory.getmGetQuestionDataHelper().QuestionPublishRequestParam(mHttpFactory.getPool(), param, listener);
	}

	/**
	 * 先上传本地选中的图片，再把图片地址连同文字交给发表问题接口；有图片上传失败时提示发表失败。
	 */
	public void GenSendQuesDataRequest() {
		// Any upload that returns null or empty, or that throws (for example when an entry has no
		// processed path yet), clears the collected list and stops the loop, which leads to
		// message 2 and a clickable button again.
		List<String> mListRemotePath = new ArrayList<String>();
		if (gridList != null && gridList.size() > 0) {
			for (int i = 0; i < gridList.size(); i++) {
				try {
					String remotepath = "";
					Map<String, Object> m = gridList.get(i);
					String photoPath = (String) m.get("path");
					// A file counts as a GIF by extension in any case, e.g. "a.GIF".
					if (photoPath.endsWith(".gif") || photoPath.substring(photoPath.lastIndexOf(".") + 1, photoPath.length()).equalsIgnoreCase("gif")) {
						// gif图片地址加"_0"后缀
						remotepath = FileProcess.uploadFile(new File(photoPath));
						if ("".equals(remotepath) || remotepath == null) {
							mListRemotePath.clear();
							break;
						}
						getbitmapWH(photoPath);
						// Each remote path gets the image size appended, e.g. "r.gif" at 640x480
						// becomes "r.gif?640X480_0", and a JPEG becomes "r.jpg?640X480".
						mListRemotePath.add(remotepath + "?" + bmpWidth + "X" + bmpHeight + "_0");
					} else {
						remotepath = FileProcess.uploadFile(new File(photoPath));
						if ("".equals(remotepath) || remotepath == null) {
							mListRemotePath.clear();
							break;
						}
						getbitmapWH(photoPath);
						mListRemotePath.add(remotepath + "?" + bmpWidth + "X" + bmpHeight);
					}
				} catch (Exception e) {
					mListRemotePath.clear();
					e.printStackTrace();
					break;
				}
			}
			String reUrl = "";
			// The entries are joined with commas into a single image parameter, e.g.
			// "a?1X1,b?2X2".
			if (null != mListRemotePath && mListRemotePath.size() > 0 && !mListRemotePath.get(0).equals("")) {
				for (int i = 0; i < mListRemotePath.size(); i++) {
					if (i == 0) {
						reUrl = mListRemotePath.get(i);
					} else {
						reUrl += "," + mListRemotePath.get(i);
					}
				}
				QuesPublishDataRequest(editText.getText().toString(), changeListToString(mTeaIdList), reUrl);
			} else {
				btn_publish.setClickable(true);
				handler.sendEmptyMessage(2);
			}
		}
	}

	// 只读取图片的宽高
	private void getbitmapWH(String photoPath) {
		// Reads only the header, so no pixels are allocated; if decoding fails, BitmapFactory
		// reports -1 for both sizes, and that value is what gets appended.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, options);
		bmpWidth = options.outWidth;
		bmpHeight = options.outHeight;
	}

	// 隐藏输入法
	private void hideKeybord() {
		// The flag is cleared even if the keyboard was not showing.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		isKeybordShow = false;
	}

	// 显示输入法
	private void showKeybord() {
		// Forces the keyboard open and marks it as shown.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		isKeybordShow = true;
	}

	/**
	 * Joins the ids with commas, e.g. ["12","34"] gives "12,34"; a null or empty list gives null
	 * rather than "".
	 */
	public String changeListToString(List<String> list) {
		String temp = "";
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i == 0) {
					temp = list.get(i);
				} else {
					temp = temp + "," + list.get(i);
				}
			}
		} else {
			return null;
		}
		return temp;
	}

}
