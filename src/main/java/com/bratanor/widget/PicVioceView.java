/*
 * Collects a post's pictures, one voice clip and one video into a list owned by the screen, and
 * shows them as a grid with a switchable panel underneath: pickers, a hold-to-record button and
 * emoji pages. setlist must come first, since every add and count reads that list; before it,
 * addImg and addVideo return without effect. Every change goes through updateCounts, which pushes
 * the picture and voice totals to PublicModuleUtil and redraws the grid. A recording owns one
 * MediaRecorder from button press to release, and the screen's views stay disabled meanwhile.
 */
package com.bratanor.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.adapter.FaceAdapter;
import com.bratanor.adapter.FacePageAdeapter;
import com.bratanor.edusun.R;
import com.bratanor.edusun.publicmodule.PhotoInputModule;
import com.bratanor.edusun.publicmodule.PublicModuleUtil;
import com.bratanor.util.FaceUtil;
import com.bratanor.util.LogUtil;
import com.bratanor.util.PhotoProcess;
import com.bratanor.util.UIHelper;
import com.bratanor.util.VoiceProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布页的图片、语音、小视频和表情面板. The chosen media are kept in the screen's list as maps:
 * "type" "1" (picture, "path"), "2" (voice, "name" of the file in VoiceProcess.FILE_PATH, "path",
 * "length" in seconds) or "3" (video, "path"). They show as a grid of cells; a tap on the voice
 * cell plays it, a long press on a cell takes it out again. Under the grid one panel shows at a
 * time: 0 pictures (camera, album), 1 voice (hold the button to record), 2 video (record,
 * choose), 3 faces for the edit box. The pickers answer the screen's onActivityResult with
 * request codes 1 (album), 2 (camera), 3 (recorded video) and 4 (chosen video); the screen then
 * calls addImg or addVideo. A post holds up to 9 pictures and one voice or one video.
 */
public class PicVioceView extends LinearLayout {

	private static final String TAG = "PicVioceView";
	/**
	 * Checked both before a picture picker opens and again in addImg, so a result that arrives
	 * after the list filled up is still refused.
	 */
	private static final int MAX_PHOTO = 9;
	/**
	 * Number of emoji pages; faceGrid gets each index 0..FACE_PAGES-1 and passes it to FaceAdapter
	 * and FaceUtil.
	 */
	private static final int FACE_PAGES = 2;

	/**
	 * The caller's list itself, not a copy, so every add and remove here changes what the screen
	 * holds; null until setlist is called.
	 */
	private List<Map<String, Object>> mList;
	private View[] mViews;
	private EditText mEditText;

	private MediaAdapter mMediaAdapter;
	private GridView mMediaGrid;
	private FrameLayout mPanelContainer;
	/**
	 * Indexed by the numbers setSelect takes; the order of assignment in init fixes which panel is
	 * which.
	 */
	private View[] mPanels = new View[4];

	private VoiceProcess mVoiceProcess;
	/**
	 * Non-null exactly while a recording runs; startRecord and stopRecord use it as the
	 * in-progress flag.
	 */
	private MediaRecorder mRecorder;
	/**
	 * File name, not path, of the current recording, kept so stopRecord can delete it or add it to
	 * the list.
	 */
	private String mRecordName;
	/**
	 * Start time in ms, taken only after start() succeeds; stopRecord divides the elapsed time by
	 * 1000.
	 */
	private long mRecordStart;
	private TextView mRecordButton;

	public PicVioceView(Context context) {
		super(context);
		init(context);
	}

	public PicVioceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The grid is added first and the panel container after it, so the chosen media always sit
	 * above whichever panel is open.
	 */
	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mVoiceProcess = new VoiceProcess(context);

		mMediaGrid = new MeasureGridView(context);
		mMediaGrid.setNumColumns(4);
		mMediaGrid.setHorizontalSpacing(dp(4));
		mMediaGrid.setVerticalSpacing(dp(4));
		// Transparent selector so a tapped cell shows no highlight over its picture.
		mMediaGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mMediaGrid.setPadding(dp(8), dp(8), dp(8), dp(8));
		mMediaAdapter = new MediaAdapter();
		mMediaGrid.setAdapter(mMediaAdapter);
		mMediaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has rows only once mList is set, so position always indexes it; only
				// voice cells (type "2") react to a tap.
				Map<String, Object> map = mList.get(position);
				if ("2".equals(map.get("type"))) {
					// The tag "icon" is set on every cell's image in MediaAdapter.getView; the
					// voice is played by its file name, not by its path.
					ImageView icon = (ImageView) view.findViewWithTag("icon");
					mVoiceProcess.playPulbicModuleVoice((String) map.get("name"), icon, R.drawable.icon_play_select,
							R.drawable.icon_paly_sound);
				}
			}
		});
		mMediaGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				removeMedia(position);
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
		addView(mMediaGrid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mPanelContainer = new FrameLayout(context);
		mPanels[0] = buttonPanel(context, "拍照", "从相册选择", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked before the camera opens so a tenth picture is never taken.
				if (photoCount() >= MAX_PHOTO) {
					toast("最多选择" + MAX_PHOTO + "张图片");
				} else {
					new PhotoInputModule(getActivity()).takePhotoForUse();
				}
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoCount() >= MAX_PHOTO) {
					toast("最多选择" + MAX_PHOTO + "张图片");
				} else {
					// The first argument is the number of free slots, e.g. 9 - 6 = 3 with six
					// pictures already in the list.
					new PhotoInputModule(getActivity()).selectPhotoFromGallery(MAX_PHOTO - photoCount(), 1);
				}
			}
		});
		mPanels[1] = voicePanel(context);
		// The video buttons check no limit, because addVideo replaces an earlier video instead of
		// refusing the new one.
		mPanels[2] = buttonPanel(context, "拍摄小视频", "选择视频", new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showVideo(getActivity(), 3);
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				new PhotoInputModule(getActivity()).selectVideoFormGallery(4);
			}
		});
		mPanels[3] = facePanel(context);
		// Every panel starts hidden in the same FrameLayout, and setSelect then makes at most one
		// of them visible.
		for (View panel : mPanels) {
			panel.setVisibility(View.GONE);
			mPanelContainer.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		addView(mPanelContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** 表情输入的目标 */
	public void setEditText(EditText editText) {
		mEditText = editText;
	}

	/** list: the screen's media list, filled here. views: disabled while a voice is recorded. */
	public void setlist(List<Map<String, Object>> list, View[] views) {
		// Stores the reference and redraws the grid from it; the counts in PublicModuleUtil are
		// only refreshed on the next change.
		mList = list;
		mViews = views;
		mMediaAdapter.notifyDataSetChanged();
	}

	/** 显示面板: 0 图片, 1 语音, 2 小视频, 3 表情 */
	public void setSelect(int index) {
		// An index outside 0..3 matches no panel and hides them all, as clear does with -1.
		for (int i = 0; i < mPanels.length; i++) {
			mPanels[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	/** 2 when the list holds a voice, 3 when it holds a video, else 0. */
	public int hasVoideOrVideo() {
		// Returns the type of the first voice or video met in list order; pictures are skipped.
		if (mList != null) {
			for (Map<String, Object> map : mList) {
				if ("2".equals(map.get("type"))) {
					return 2;
				} else if ("3".equals(map.get("type"))) {
					return 3;
				}
			}
		}
		return 0;
	}

	public void addImg(String path) {
		// A null path, or a call before setlist, is ignored without a message.
		if (mList == null || path == null) {
			return;
		}
		// A tenth picture is refused with a toast and the list stays as it is.
		if (photoCount() >= MAX_PHOTO) {
			toast("最多选择" + MAX_PHOTO + "张图片");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "1");
		map.put("path", path);
		mList.add(map);
		updateCounts();
	}

	/** The list keeps one video: a new one takes the place of the old. */
	public void addVideo(String path) {
		if (mList == null || path == null) {
			return;
		}
		// The old entry is dropped, so the new video goes to the end of the list, not to the old
		// position.
		removeType("3");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "3");
		map.put("path", path);
		mList.add(map);
		updateCounts();
	}

	/** 停止播放语音 */
	public void stopPlay() {
		mVoiceProcess.stopPublicModuleVoice();
	}

	/** Empties the list and closes the panels. */
	public void clear() {
		// Playback stops first, since the voice being played may be one of the entries removed
		// here.
		stopPlay();
		if (mList != null) {
			mList.clear();
		}
		// -1 hides every panel; updateCounts then sets both shared counts to 0 and empties the
		// grid.
		setSelect(-1);
		updateCounts();
	}

	private void addVoice(String name, int seconds) {
		removeType("2");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "2");
		map.put("name", name);
		// Same concatenation as the recorder's output file, so "path" names the file just written.
		map.put("path", VoiceProcess.FILE_PATH + name);
		map.put("length", seconds);
		mList.add(map);
		updateCounts();
	}

	private void removeType(String type) {
		// Walks backwards so that removing index i does not shift the entries still to be checked.
		for (int i = mList.size() - 1; i >= 0; i--) {
			if (type.equals(mList.get(i).get("type"))) {
				mList.remove(i);
			}
		}
	}

	private void removeMedia(int position) {
		// remove(int) returns the removed map, so its type and name can still be read after it has
		// left the list.
		Map<String, Object> map = mList.remove(position);
		if ("2".equals(map.get("type"))) {
			// Playback stops before the file is deleted, in case this clip is the one playing.
			stopPlay();
			new File(VoiceProcess.FILE_PATH, (String) map.get("name")).delete();
		}
		updateCounts();
	}

	private int photoCount() {
		int count = 0;
		if (mList != null) {
			for (Map<String, Object> map : mList) {
				if ("1".equals(map.get("type"))) {
					count++;
				}
			}
		}
		return count;
	}

	/** Keeps the shared picture and voice counts in step with the list. */
	private void updateCounts() {
		int voices = 0;
		if (mList != null) {
			for (Map<String, Object> map : mList) {
				if ("2".equals(map.get("type"))) {
					voices++;
				}
			}
		}
		// The counts are written under this view's context, and then the grid is redrawn from the
		// updated list.
		PublicModuleUtil.setPhotoCount(getContext(), photoCount());
		PublicModuleUtil.setVoiceCount(getContext(), voices);
		mMediaAdapter.notifyDataSetChanged();
	}

	/**
	 * Both buttons get width 0 and weight 1, so they split the row equally whatever their text.
	 */
	private View buttonPanel(Context context, String first, String second, OnClickListener firstListener,
			OnClickListener secondListener) {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setPadding(dp(8), dp(8), dp(8), dp(8));
		Button b1 = new Button(context);
		b1.setText(first);
		b1.setOnClickListener(firstListener);
		panel.addView(b1, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button b2 = new Button(context);
		b2.setText(second);
		b2.setOnClickListener(secondListener);
		panel.addView(b2, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return panel;
	}

	private View voicePanel(Context context) {
		LinearLayout panel = new LinearLayout(context);
		panel.setGravity(Gravity.CENTER);
		panel.setPadding(dp(8), dp(16), dp(8), dp(16));
		mRecordButton = new Button(context);
		mRecordButton.setText("按住 说话");
		// Returning true on ACTION_DOWN makes the button receive the rest of the gesture, so the
		// UP or CANCEL that stops recording arrives here.
		mRecordButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
				// CANCEL stops recording too, so a gesture taken away mid-press does not leave the
				// recorder running.
				case MotionEvent.ACTION_CANCEL:
					stopRecord();
					break;
				default:
					break;
				}
				return true;
			}
		});
		panel.addView(mRecordButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return panel;
	}

	/** Records AMR into VoiceProcess.FILE_PATH while the button is held. */
	private void startRecord() {
		// A second DOWN during a recording is ignored, so only one MediaRecorder exists at a time.
		if (mRecorder != null) {
			return;
		}
		// Playback stops so that the clip already in the list does not play while recording.
		stopPlay();
		File dir = new File(VoiceProcess.FILE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The current time in ms plus ".amr" gives each press its own name, kept for stopRecord.
		mRecordName = System.currentTimeMillis() + ".amr";
		try {
			mRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, output format, encoder, output file,
			// prepare, start; a failure at any step lands in the catch.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(VoiceProcess.FILE_PATH + mRecordName);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			LogUtil.e(TAG, "record", e);
			// The half-built recorder is released and mRecorder set back to null, so the next
			// press can try again; the views were never disabled.
			releaseRecorder();
			toast("无法录音");
			return;
		}
		// The start time is taken after recording has started, so setup time does not count toward
		// the length.
		mRecordStart = System.currentTimeMillis();
		mRecordButton.setText("松开 结束");
		setViewsEnabled(false);
	}

	private void stopRecord() {
		if (mRecorder == null) {
			return;
		}
		boolean ok = true;
		try {
			// MediaRecorder.stop throws a RuntimeException when nothing valid was recorded, for
			// instance on a very short press; that take counts as failed.
			mRecorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		// The recorder is released and the UI restored on every path, before the length is
		// checked.
		releaseRecorder();
		mRecordButton.setText("按住 说话");
		setViewsEnabled(true);
		// Whole seconds, truncated: 1999 ms gives 1 and the clip is kept, 999 ms gives 0 and the
		// file is deleted.
		int seconds = (int) ((System.currentTimeMillis() - mRecordStart) / 1000);
		if (!ok || seconds < 1) {
			new File(VoiceProcess.FILE_PATH, mRecordName).delete();
			toast("录音时间太短");
			return;
		}
		addVoice(mRecordName, seconds);
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			// Reset to null so the guard in startRecord lets a new recording begin.
			mRecorder = null;
		}
	}

	private void setViewsEnabled(boolean enabled) {
		if (mViews != null) {
			for (View v : mViews) {
				// Null entries in the caller's array are skipped.
				if (v != null) {
					v.setEnabled(enabled);
				}
			}
		}
	}

	private View facePanel(Context context) {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		final ViewPager pager = new ViewPager(context);
		List<View> pages = new ArrayList<View>();
		// One GridView per page, and each grid knows its page index for its adapter and its
		// clicks.
		for (int i = 0; i < FACE_PAGES; i++) {
			pages.add(faceGrid(context, i));
		}
		pager.setAdapter(new FacePageAdeapter(pages));
		// The pager has a fixed height of 160dp, with 16dp below it for the page dots.
		panel.addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));
		CirclePageIndicator indicator = new CirclePageIndicator(context);
		indicator.setViewPager(pager);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(16));
		panel.addView(indicator, lp);
		return panel;
	}

	private GridView faceGrid(Context context, final int page) {
		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid.setGravity(Gravity.CENTER);
		// FaceAdapter gets the page index, so the same position shows a different face on each
		// page.
		grid.setAdapter(new FaceAdapter(context, page));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Until an edit text is set through setEditText, a tap on a face does nothing.
				if (mEditText != null) {
					FaceUtil.inputFace(page, position, mEditText);
				}
			}
		});
		return grid;
	}

	private Activity getActivity() {
		// The context must be an Activity, otherwise the cast throws; the picker modules and
		// UIHelper are given it so their results reach the screen's onActivityResult.
		return (Activity) getContext();
	}

	private void toast(String text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}

	private int dp(int value) {
		// Converts dp to px with the display density and truncates: dp(8) at density 1.5 gives 12,
		// dp(4) at density 2.75 gives 11.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** The cells of the chosen media. */
	private class MediaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows before setlist, which also keeps the click listeners from indexing a null
			// list.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new cell, so the "icon" tag found by onItemClick always belongs
			// to the cell that was tapped.
			Context context = getContext();
			// Cell height of 72dp; pictures and video frames are requested at this size in both
			// directions.
			int size = dp(72);
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			// AbsListView.LayoutParams, because the cell's parent is the GridView.
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			cell.setBackgroundColor(Color.rgb(238, 238, 238));
			ImageView icon = new ImageView(context);
			icon.setTag("icon");
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Map<String, Object> map = mList.get(position);
			String type = (String) map.get("type");
			String path = (String) map.get("path");
			if ("1".equals(type)) {
				icon.setImageBitmap(PhotoProcess.getSmallPhoto(path, size, size));
				cell.addView(icon, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else if ("2".equals(type)) {
				icon.setBackgroundResource(R.drawable.icon_play_select);
				cell.addView(icon, new LayoutParams(dp(32), dp(32)));
				TextView length = new TextView(context);
				// Shows the length in seconds followed by two quotes, e.g. 5 becomes 5''.
				length.setText(map.get("length") + "''");
				cell.addView(length);
			} else {
				Bitmap frame = PhotoProcess.getVideoFirstBitmap(path, size, size);
				// Falls back to the small play icon when getVideoFirstBitmap returns null.
				if (frame != null) {
					icon.setImageBitmap(frame);
				} else {
					icon.setImageResource(R.drawable.video_play_btn_smal);
				}
				cell.addView(icon, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			return cell;
		}
	}
}
