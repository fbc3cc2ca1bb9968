/*
 * Previews a video inside the app: a local recording, a homework video, or a remote video that is
 * first downloaded into a per-user cache folder. onCreate calls initView, which reads the "flag"
 * extra to pick a mode, prepares one MediaPlayer asynchronously and posts Handler messages that
 * set the thumbnail and the visible controls. The play button, the back button and the back key
 * all go through CreateVideoDialog, whose numeric codes choose between play/pause, discard,
 * cancel-download and return-with-result. Download progress arrives through
 * AsynDownloadFileCallback, which on success points videoPath at the cached file and prepares it.
 * The isDownload, playing and videoDuration fields are shared by all these paths.
 */
package com.bratanor.edusun.conversation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.file.AsynDownloadFile;
import com.bratanor.edusun.file.IntentBuilder;
import com.bratanor.util.DateUtil;
import com.bratanor.util.FileUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.NetworkCheck;
import com.bratanor.util.PhotoProcess;
import com.bratanor.util.StringUtil;
import com.bratanor.util.WindowInfo;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.ProgressWheel;

import java.io.File;
import java.io.IOException;

/**
 * 描述：播放视频
 */
public class PlayVideoActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, SurfaceHolder.Callback {
	private final static String TAG = PlayVideoActivity.class.getSimpleName();
	/**
	 * The first three values double as the "flag" intent extra and as Handler message codes;
	 * FLAG_VIDEO_PLAY_TIME and FLAG_CACHE_VIDEO are only ever posted as messages.
	 */
	private static final int FLAG_DEFAULT = 0x01;
	private static final int FLAG_DO_HOMEWORK = 0x02;
	private static final int FLAG_PERVIEW_DOWNLOAD = 0x03;
	private static final int FLAG_VIDEO_PLAY_TIME = 0x04;
	private static final int FLAG_CACHE_VIDEO = 0x05;
	/**
	 * Source handed to the player; in download mode it first holds the remote source from the
	 * intent and is replaced by savePath once the download succeeds.
	 */
	private String videoPath = "";
	/**
	 * Cache file for download mode, built from filePath plus the "name" extra; stays empty in the
	 * other modes.
	 */
	private String savePath = "";
	/**
	 * Screen size converted to dip by WindowInfo.px2dip and used as the target size of every
	 * thumbnail.
	 */
	private int screenWidth, screenHeight;
	private int flag;
	private Bitmap mVideoBitmap;
	private Bitmap mDefaultBitmap;
	private SurfaceView mSurfaceView;
	private MediaPlayer mPlayer;
	private SurfaceHolder mHolder;
	private Button btnPlay;
	private Button btnBack;
	private Button btnSend;
	private TextView tvFileSize;
	private RelativeLayout layoutBar;
	private ImageView ivVideoBmp;
	/**
	 * Milliseconds from getDuration, set in onPrepared; it stays 0 until preparation finishes, and
	 * play treats 0 as an unplayable video.
	 */
	private long videoDuration;
	/**
	 * Set when start() is issued and cleared on pause, stop or completion; this flag, not
	 * mPlayer.isPlaying(), drives the play toggle and the countdown loop.
	 */
	private boolean playing = false;
	/**
	 * True while a download is running; it hides the play button on pause and restart and makes
	 * back ask before cancelling.
	 */
	private boolean isDownload = false;
    private AsynDownloadFile mDownloadFile;
    private ProgressWheel mProgressWheel;
	/**
	 * Per-user cache directory on external storage; the user ID is read once, when the activity
	 * object is constructed.
	 */
	private String filePath = Environment.getExternalStorageDirectory()+"/edusun/"
			+ StaticData.getInstance().getUserID()+"/module/video/";
    private ConfirmDialog mConfirmDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playvideo);
		initView();
	}

	@Override
	protected void onPause() {
		LogUtil.d(TAG, "onPause...");
		// The isPlaying check keeps pause() from being called on a player that was never started.
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		playing = false;
		btnPlay.setVisibility(View.VISIBLE);
		layoutBar.setVisibility(View.VISIBLE);
		// While a download runs this overrides the line above and hides the play button, since
		// there is no file to play yet.
		if (isDownload) {
			btnPlay.setVisibility(View.GONE);
			
		} else {
			btnPlay.setVisibility(View.VISIBLE);
		}
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		LogUtil.d(TAG, "onRestart...");
		// Coming back shows the thumbnail over the surface again; playback does not resume until
		// the user taps play.
		playing = false;
		ivVideoBmp.setVisibility(View.VISIBLE);
		if (isDownload) {
			btnPlay.setVisibility(View.GONE);
			
		} else {
			btnPlay.setVisibility(View.VISIBLE);
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "onDestroy...");
		if (mDownloadFile != null && isDownload) {
			// A stopped download sends no more callbacks, so its partial file is removed here,
			// as the back dialog does; else the next preview would take it for a cached copy.
			mDownloadFile.stop();
			FileUtils.deleteFileWithPath(savePath);
		}
		if (mPlayer != null) mPlayer.release();
		mPlayer = null;
		if (mDownloadFile != null) mDownloadFile = null;
		if (mDefaultBitmap != null && !mDefaultBitmap.isRecycled()) {
			mDefaultBitmap.recycle();
		}
		mDefaultBitmap = null;
		super.onDestroy();
	}

	private void initView() {
		// 获取视频预览的屏幕宽和高 设备自适应
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = WindowInfo.px2dip(PlayVideoActivity.this, dm.widthPixels);
		screenHeight = WindowInfo.px2dip(PlayVideoActivity.this, dm.heightPixels);
		LogUtil.d(TAG, "screenWidth:"+screenWidth +" screenHeight:"+screenHeight);
		mConfirmDialog = new ConfirmDialog(this);
		btnPlay = (Button) findViewById(R.id.btn_play);
		btnBack = (Button) findViewById(R.id.chat_video_pre_back);
		btnSend = (Button) findViewById(R.id.chat_video_pre_send);
		tvFileSize = (TextView) findViewById(R.id.tv_file_size);
		ivVideoBmp = (ImageView) findViewById(R.id.iv_video_thm);
		mSurfaceView = (SurfaceView) findViewById(R.id.sv_vedio_play);
		mProgressWheel = (ProgressWheel) findViewById(R.id.pw_play);
		layoutBar = (RelativeLayout) findViewById(R.id.play_layout_bar);
		mHolder = mSurfaceView.getHolder();
		// SURFACE_TYPE_PUSH_BUFFERS lets MediaPlayer render into the SurfaceView on old Android
		// releases; newer releases ignore it.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// setDataSource is accepted only on an idle player, so each mode feeds this single player
		// one path through playVideo.
		mPlayer = new MediaPlayer();
		mDownloadFile = new AsynDownloadFile();
		
		try {
			// Decoded before the switch so both catch blocks can fall back to it as the
			// placeholder image.
			mDefaultBitmap = BitmapFactory.decodeResource(getResources(), 
					R.drawable.video_conversation_btn);
			// A missing extras bundle throws here and lands in the generic catch, which only shows
			// the placeholder.
			flag = this.getIntent().getExtras().getInt("flag");
			switch (flag) {
				// A freshly recorded video; Send returns its path to the caller.
				case FLAG_DEFAULT:
					btnSend.setVisibility(View.VISIBLE);
					tvFileSize.setVisibility(View.VISIBLE);
					ivVideoBmp.setVisibility(View.VISIBLE);
					videoPath = this.getIntent().getStringExtra("videoPath");
					playVideo(videoPath);
					// The thumbnail is built later, when the main thread handles this message.
					mHandler.sendEmptyMessage(FLAG_DEFAULT);
					break;
				case FLAG_DO_HOMEWORK:
					btnSend.setVisibility(View.GONE);
					tvFileSize.setVisibility(View.VISIBLE);
					ivVideoBmp.setVisibility(View.VISIBLE);
					videoPath = this.getIntent().getStringExtra("videoPath");
					playVideo(videoPath);
					mHandler.sendEmptyMessage(FLAG_DO_HOMEWORK);
					break;
				case FLAG_PERVIEW_DOWNLOAD:
				// For name "42" this gives filePath + "VID_HomeWok_42.mp4"; if that file already
				// exists it is played straight from the cache without downloading.
				savePath = filePath + "VID_HomeWok_"+getIntent().getStringExtra("name")+".mp4";
				if (new File(savePath).exists()) {
						tvFileSize.setVisibility(View.VISIBLE);
						videoPath = savePath;
						playVideo(videoPath);
						mHandler.sendEmptyMessage(FLAG_CACHE_VIDEO);
					} else {
						// Without a network the download is not started and only a toast is shown.
						if (!NetworkCheck.checkNetwork(this)) {
							Toast.makeText(this,
									getString(R.string.network_not_avaiable), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						if (!new File(filePath).isDirectory())
							new File(filePath).mkdirs();
						isDownload = true;
						mProgressWheel.setVisibility(View.VISIBLE);
						ivVideoBmp.setVisibility(View.VISIBLE);
						btnSend.setVisibility(View.GONE);
						btnPlay.setVisibility(View.GONE);
						tvFileSize.setVisibility(View.GONE);
						// OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle mDefaultBitmap after
						// scaling, which is why later code checks isRecycled before touching it.
						ivVideoBmp.setImageBitmap(ThumbnailUtils.extractThumbnail(
								 mDefaultBitmap, screenWidth, screenHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
						videoPath = this.getIntent().getStringExtra("videoPath");
						// The callback is attached before download() starts so no progress or end
						// state is missed.
						mDownloadFile.setCallback(new AsynDownloadFileCallback());
						mDownloadFile.download(videoPath, savePath);
					}
					break;
			}
		}catch (OutOfMemoryError err) {
			err.printStackTrace();
			ivVideoBmp.setVisibility(View.VISIBLE);
			if (mDefaultBitmap != null)
				ivVideoBmp.setImageBitmap(mDefaultBitmap);
		}catch (Exception e) {
			e.printStackTrace();
			ivVideoBmp.setVisibility(View.VISIBLE);
			if (mDefaultBitmap != null)
				ivVideoBmp.setImageBitmap(mDefaultBitmap);
		}
		// On completion the controls come back and one FLAG_VIDEO_PLAY_TIME is posted; with the
		// position at the duration the label shows the full length again.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playing = false;
				btnPlay.setVisibility(View.VISIBLE);
				layoutBar.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(FLAG_VIDEO_PLAY_TIME);
			}
		});
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The label joins DateUtil.lengthTime of the duration with the file size that
				// FileUtils reads and formats from videoPath.
				videoDuration = mPlayer.getDuration();
				LogUtil.d(TAG, "videoDuration : "
						+ DateUtil.lengthTime(videoDuration));
				tvFileSize.setText(DateUtil.lengthTime(videoDuration)+ "  "
						+ FileUtils.getFileSize(FileUtils.getFileSize(videoPath)));
			}
		});
		btnPlay.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		mSurfaceView.setOnTouchListener(this);
	}

	/**
	 * Built as a field on the main thread, so every message runs on the UI thread; each message
	 * first recycles and clears the placeholder bitmap, then acts on its code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mDefaultBitmap != null && !mDefaultBitmap.isRecycled()) {
				mDefaultBitmap.recycle();
			}
			mDefaultBitmap = null;
			switch (msg.what) {
				case FLAG_DEFAULT:
					// The fallback is used when no frame can be taken from the video.
					mVideoBitmap = PhotoProcess.getVideoThumbnail(videoPath,
							screenWidth, screenHeight, 1);
					if (mVideoBitmap == null) {
						mVideoBitmap = mDefaultBitmap;
					}
					ivVideoBmp.setImageBitmap(mVideoBitmap);
					break;
				case FLAG_DO_HOMEWORK:
					mVideoBitmap = PhotoProcess.getVideoThumbnail(videoPath,
							screenWidth, screenHeight, 1);
					if (mVideoBitmap == null) {
						mVideoBitmap = mDefaultBitmap;
					}
					ivVideoBmp.setImageBitmap(mVideoBitmap);
					break;
				// Download succeeded: clears isDownload, hides the progress wheel and shows the
				// play button and size label.
				case FLAG_PERVIEW_DOWNLOAD:
					isDownload = false;
					mProgressWheel.setVisibility(View.GONE);
					btnPlay.setVisibility(View.VISIBLE);
					tvFileSize.setVisibility(View.VISIBLE);
					ivVideoBmp.setVisibility(View.VISIBLE);
					mVideoBitmap = PhotoProcess.getVideoThumbnail(videoPath,
							screenWidth, screenHeight, 1);
					if (mVideoBitmap == null) {
						mVideoBitmap = mDefaultBitmap;
					}
					ivVideoBmp.setImageBitmap(mVideoBitmap);
					break;
				// While playing it shows the remaining time, e.g. duration 15000 and position 4000
				// gives lengthTime(11000), and reposts itself, looping until the position reaches
				// the duration or playing turns false; when paused it updates once.
				case FLAG_VIDEO_PLAY_TIME:
					if (playing) {
						int currentDuration = mPlayer.getCurrentPosition();
						if (currentDuration >= videoDuration) {
							tvFileSize.setText(DateUtil.lengthTime(videoDuration)+ "  "
									+ FileUtils.getFileSize(FileUtils.getFileSize(videoPath)));
						} else {
							tvFileSize.setText(DateUtil
									.lengthTime(videoDuration- currentDuration)
									+ "  "
									+ FileUtils.getFileSize(FileUtils
											.getFileSize(videoPath)));
							// Reposted with no delay, so the loop runs for as long as playback
							// lasts.
							PlayVideoActivity.this.mHandler
									.sendEmptyMessage(FLAG_VIDEO_PLAY_TIME);
						}
					} else {
						int currentDuration = mPlayer.getCurrentPosition();
						if (currentDuration >= videoDuration) {
							tvFileSize.setText(DateUtil.lengthTime(videoDuration)+ "  "
									+ FileUtils.getFileSize(FileUtils.getFileSize(videoPath)));
						} else {
							tvFileSize.setText(DateUtil
									.lengthTime(videoDuration- currentDuration)
									+ "  "
									+ FileUtils.getFileSize(FileUtils
											.getFileSize(videoPath)));
						}
					}
					break;
				// A cached copy was found, so the send button and progress wheel stay hidden and
				// only the thumbnail is set.
				case FLAG_CACHE_VIDEO:
					isDownload = false;
					btnSend.setVisibility(View.GONE);
					mProgressWheel.setVisibility(View.GONE);
					ivVideoBmp.setVisibility(View.VISIBLE);
					mVideoBitmap = PhotoProcess.getVideoThumbnail(videoPath,
							screenWidth, screenHeight, 1);
					if (mVideoBitmap == null) {
						mVideoBitmap = mDefaultBitmap;
					}
					ivVideoBmp.setImageBitmap(mVideoBitmap);
					break;
			}
		}
	};

	/**
	 * Sets the data source and starts asynchronous preparation; errors are only logged, so
	 * videoDuration stays 0 and a later tap on play shows the cannot-play dialog.
	 */
	private void playVideo(String videoPath) {
		if (!StringUtil.isEmpty(videoPath)) {
			LogUtil.d(TAG, "mOutputFile : " + videoPath);
			try {
				mPlayer.setDataSource(videoPath);
				mPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(PlayVideoActivity.this, "加载视频,出现错误!", Toast.LENGTH_LONG)
					.show();
		}
	}


	/**
	 * Codes: 1 asks before discarding a recording and returns RESULT_CANCELED, 2 just closes, 3
	 * handles back in download mode, 4 returns videoPath with RESULT_OK, 5 toggles play and pause.
	 */
	private void CreateVideoDialog(int resultCode) {
		switch (resultCode) {
			case 1:// 默认点击事件(录制的视频预览)
				mConfirmDialog.setTitle("提示");
				mConfirmDialog.setContent("取消将丢弃之前已拍摄的视频");
				mConfirmDialog.setConfirm_cancel("取消");
				mConfirmDialog.setConfirm_ok("确定");
				mConfirmDialog.setCancelables(false);
				mConfirmDialog.setCancelListener(null);
				// Confirming deletes the recorded file before returning, so the caller gets no
				// video.
				mConfirmDialog.setOkListener(new ConfirmDialog.ConfirmOkListener() {
					@Override
					public void onConfirmOkClick() {
						if (!StringUtil.isEmpty(videoPath)) {
							FileUtils.deleteFileWithPath(videoPath);
						}
						PlayVideoActivity.this.setResult(RESULT_CANCELED);
						PlayVideoActivity.this.finish();
					}
				});
				mConfirmDialog.show();
				break;
			case 2:// 作业交流预览
				finish();
				break;
			case 3:// 详情预览(需要缓存)
				// Only an active download needs confirming; otherwise back closes at once.
				if (isDownload) {
					mConfirmDialog.setTitle("提示");
					mConfirmDialog.setContent("取消正在下载视频");
					mConfirmDialog.setConfirm_cancel("取消");
					mConfirmDialog.setConfirm_ok("确定");
					mConfirmDialog.setCancelables(false);
					mConfirmDialog.setCancelListener(null);
					mConfirmDialog.setOkListener(new ConfirmDialog.ConfirmOkListener() {
						@Override
						public void onConfirmOkClick() {
							// videoPath may still be the remote source here, so its exists check
							// is false and the partial savePath file is what gets deleted.
							mDownloadFile.stop();
							LogUtil.d(TAG, "exists videoPath :"+videoPath+" savePath:"+savePath);
							if (new File(videoPath).exists() 
									|| new File(savePath).exists()) {
								FileUtils.deleteFileWithPath(videoPath);
								FileUtils.deleteFileWithPath(savePath);
								// Leaving isDownload true means onDestroy also runs its
								// stop-and-delete branch.
								isDownload = true;
							}
							finish();
						}
					});
					mConfirmDialog.show();
				} else {
					finish();
				}
				break;
			case 4:// 作业预览
				final Intent data = new Intent();
				data.putExtra("videoPath", videoPath);
				setResult(RESULT_OK, data);
				finish();
				break;
			case 5:// 点击播放按钮(需要缓存)
				if (StringUtil.isEmpty(videoPath)) {
						Toast.makeText(PlayVideoActivity.this, "当前视频文件不存在!",
								Toast.LENGTH_LONG).show();
					return;
				}
				// The extension of the file name picks in-app playback or an external viewer.
				String videoType = FileUtils.getFileFormat(new File(videoPath)
						.getName());
				// A duration of 0 (not prepared yet or preparation failed) or an empty file gives
				// a dialog with no action attached.
				if (videoDuration <= 0 || new File(videoPath).length() <= 0) {
					mConfirmDialog.setTitle("提示");
					mConfirmDialog.setContent("无法播放此视频");
					mConfirmDialog.setConfirm_cancel("取消");
					mConfirmDialog.setConfirm_ok("确定");
					mConfirmDialog.setCancelables(false);
					mConfirmDialog.setCancelListener(null);
					mConfirmDialog.setOkListener(null);
					mConfirmDialog.show();
				} else {
					// mp4 and 3gp play in place; other formats go to an external viewer through
					// IntentBuilder.viewFile.
					if (videoType.equalsIgnoreCase("mp4")
							|| videoType.equalsIgnoreCase("3gp")) {
						if (playing) {
							mPlayer.pause();
							playing = false;
							btnPlay.setVisibility(View.VISIBLE);
							ivVideoBmp.setVisibility(View.VISIBLE);
						} else {
							layoutBar.setVisibility(View.INVISIBLE);
							btnPlay.setVisibility(View.GONE);
							ivVideoBmp.setVisibility(View.GONE);
							// The surface is bound right before start(), by which time it exists
							// on screen.
							mPlayer.setDisplay(mHolder);
							mPlayer.start();
							playing = true;
							mHandler.sendEmptyMessage(FLAG_VIDEO_PLAY_TIME);
						}
					} else {
						IntentBuilder.viewFile(PlayVideoActivity.this,
								videoPath);
					}
				}
				break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	/**
	 * Losing the surface stops playback, releases the player and closes the activity.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			if (playing) {
				mPlayer.stop();
				playing = false;
			}
			mPlayer.release();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_play:
				CreateVideoDialog(5);
				break;
			case R.id.chat_video_pre_back:// 返回
				// Mirrors onKeyDown so the on-screen back and the back key behave the same.
				if (flag == FLAG_DO_HOMEWORK) {
					CreateVideoDialog(2);
				} else if (flag == FLAG_PERVIEW_DOWNLOAD){
					CreateVideoDialog(3);
				}else {
					CreateVideoDialog(1);
				}
				break;
			case R.id.chat_video_pre_send:// 确定
				CreateVideoDialog(4);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key skips the default finish; CreateVideoDialog decides
		// whether and how to close.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag == FLAG_DO_HOMEWORK) {
				CreateVideoDialog(2);
			} else if (flag == FLAG_PERVIEW_DOWNLOAD){
				CreateVideoDialog(3);
			}else {
				CreateVideoDialog(1);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// A tap on the surface only pauses and brings back the controls; resuming is done with the
		// play button.
		if (action == MotionEvent.ACTION_DOWN) {
			if (playing) {
				mPlayer.pause();
				playing = false;
				ivVideoBmp.setVisibility(View.GONE);
				btnPlay.setVisibility(View.VISIBLE);
				layoutBar.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(FLAG_VIDEO_PLAY_TIME);
			}
		}
		// Returning false leaves the touch event unconsumed.
		return false;
	}
	
	/**
	 * Receives download updates: state 2 reports progress, state 3 the end of the download with a
	 * result code.
	 */
	private class AsynDownloadFileCallback extends AsynDownloadFile.DownloadFileCallback {

        @Override
        public void getResult(AsynDownloadFile downloadFile) {
            int readPercentage = 0;
            int progress = 0, value = 0, readLength = 0, readTotal = 0;
            switch (downloadFile.getState()) {
                case 2:// 下载中
                    readPercentage = downloadFile.getReadPercentage();
                    readLength = downloadFile.getReadLength();
                    readTotal = downloadFile.getReadTotal();
                    LogUtil.d(TAG, "readPercentage:" + readPercentage
                            + "readLength:" + readLength + "readTotal:"
                            + readTotal);
                    // Clamped to 0..100 and mapped to the wheel's 360 degrees, e.g. 50% gives 50 *
                    // 360 / 100 = 180.
                    value = readPercentage;
                    if (value < 0)
                        value = 0;
                    if (value > 100)
                        value = 100;
                    progress = value * 360 / 100;
                    LogUtil.d(TAG, "progress:" + progress + " value:" + value);
                    LogUtil.d(TAG, "readPercentage:" + readPercentage);
                    mProgressWheel.setProgress(progress);
                    // The text shows the raw percentage, not the clamped value.
                    mProgressWheel.setText(readPercentage + "%");
                    break;
                case 3:// 下载结束
                    // Result code 1 means success: the cached file becomes the source, is
                    // prepared, and the handler shows the play controls.
                    if (downloadFile.getResultCode() == 1) {
                        videoPath = savePath;
						playVideo(videoPath);
						mHandler.sendEmptyMessage(FLAG_PERVIEW_DOWNLOAD);
					}else {
                        // On failure the partial file is deleted so a later preview does not take
                        // it for a cached copy.
                        isDownload = false;
                        LogUtil.d(TAG, "ResultCode:" + downloadFile.getResultCode());
                        Toast.makeText(PlayVideoActivity.this, "下载视频出现错误!", Toast.LENGTH_LONG).show();
                        FileUtils.deleteFileWithPath(savePath);
                    }
                    break;
            }
        }
    }
}
