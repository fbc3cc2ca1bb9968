/*
 * Records a short camera video and hands its file path back to the caller. The preview surface's
 * callbacks own the camera: surfaceCreated opens it and starts the preview, and surfaceDestroyed
 * ends any recording before releasing it. A record click starts a MediaRecorder that borrows the
 * unlocked camera. A second click, or the recorder reporting its duration or size limit, ends the
 * recording through stopRecord, which either returns the file or deletes it. The mRecording flag
 * makes every stopRecord call after the first do nothing, so cancel, surface teardown and
 * onDestroy can all call it.
 */
package com.bratanor.edusun.conversation;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.ConstData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StaticValue;

import java.io.File;

/**
 * 录制小视频：相机预览，点击开始录制，再点击（或到达时长、大小上限）结束，
 * 以结果码10返回"videoPath"
 */
@SuppressWarnings("deprecation")
public class ConverMsgVedioActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
		MediaRecorder.OnInfoListener {

	private static final String TAG = ConverMsgVedioActivity.class.getSimpleName();

	/** 录制成功的结果码 */
	public static final int RESULT_VIDEO = 10;

	/**
	 * Holder of the preview surface; startRecord gives its Surface to the recorder as the preview
	 * display while recording.
	 */
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private MediaRecorder mRecorder;
	private Button mRecordButton;
	private TextView mTimeText;
	private String mVideoPath;
	/**
	 * True only between a successful start() and the next stopRecord; stopRecord returns at once
	 * while it is false.
	 */
	private boolean mRecording = false;
	/**
	 * Seconds shown in mTimeText, reset to 0 at each start.
	 */
	private int mSeconds = 0;
	private final Handler mHandler = new Handler();

	/**
	 * Runs on the main-thread handler once a second and reposts itself until removeCallbacks stops
	 * it. For example, mSeconds 75 shows "01:15".
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mSeconds++;
			mTimeText.setText(String.format("%02d:%02d", mSeconds / 60, mSeconds % 60));
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conver_msg_video);

		SurfaceView surface = (SurfaceView) findViewById(R.id.video_surface);
		mHolder = surface.getHolder();
		mHolder.addCallback(this);
		mRecordButton = (Button) findViewById(R.id.video_record);
		mRecordButton.setOnClickListener(this);
		findViewById(R.id.video_cancel).setOnClickListener(this);
		mTimeText = (TextView) findViewById(R.id.video_time);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_record:
			if (mRecording) {
				stopRecord(true);
			} else {
				startRecord();
			}
			break;
		case R.id.video_cancel:
			// Cancel drops any recording in progress: the file is deleted and no result is set
			// before finishing.
			stopRecord(false);
			finish();
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening or starting the preview throws, the error is only logged and toasted;
			// when no camera was obtained, mCamera stays null and startRecord refuses to record.
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			LogUtil.e(TAG, "打开相机失败", e);
			Toast.makeText(this, R.string.video_camera_fail, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Recording is stopped before the camera is released, because the recorder is still using
		// that camera.
		stopRecord(false);
		releaseCamera();
	}

	private void startRecord() {
		if (mCamera == null) {
			Toast.makeText(this, R.string.video_camera_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Each recording gets a new file named from the current time in milliseconds.
			File dir = new File(ConstData.getVideoPath());
			dir.mkdirs();
			mVideoPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
			// Unlocking lets MediaRecorder take the camera; releaseRecorder locks it again for the
			// preview.
			mCamera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			// MediaRecorder needs its sources set before the output format, the encoders after the
			// format, and prepare() after all settings; a wrong order throws, and the catch below
			// handles it.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoSize(640, 480);
			// The 640x480 frames carry a 90 degree orientation hint that matches the portrait
			// preview rotation.
			mRecorder.setOrientationHint(90);
			// Reaching either limit calls onInfo, which stops the recording and returns the video.
			mRecorder.setMaxDuration(StaticValue.EDU_MAX_VIDEO_DURATION);
			mRecorder.setMaxFileSize(StaticValue.EDU_MAX_VIDEO_FILE_SIZE);
			mRecorder.setOutputFile(mVideoPath);
			mRecorder.setPreviewDisplay(mHolder.getSurface());
			mRecorder.setOnInfoListener(this);
			mRecorder.prepare();
			mRecorder.start();
			mRecording = true;
			mSeconds = 0;
			mRecordButton.setText(R.string.video_record_stop);
			mHandler.postDelayed(mTick, 1000);
		} catch (Exception e) {
			LogUtil.e(TAG, "开始录像失败", e);
			Toast.makeText(this, R.string.video_record_fail, Toast.LENGTH_SHORT).show();
			// After a failed start, mRecording stays false, so stopRecord never touches the
			// released recorder.
			releaseRecorder();
		}
	}

	/**
	 * 结束录制，sendResult为true时返回录好的视频
	 */
	private void stopRecord(boolean sendResult) {
		if (!mRecording) {
			return;
		}
		// The flag is cleared first so a re-entrant call, such as a limit reached during a click,
		// returns early.
		mRecording = false;
		mHandler.removeCallbacks(mTick);
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 录制时间太短时stop失败，没有可用的视频
			LogUtil.e(TAG, "结束录像失败", e);
			ok = false;
		}
		// The recorder is released whether or not stop() succeeded, and this also relocks the
		// camera.
		releaseRecorder();
		mRecordButton.setText(R.string.video_record_start);
		// A result is sent only when the caller asked for one and stop() succeeded; otherwise any
		// file is deleted, with a toast only when a result was wanted.
		if (sendResult && ok) {
			setResult(RESULT_VIDEO, new Intent().putExtra("videoPath", mVideoPath));
			finish();
		} else if (mVideoPath != null) {
			new File(mVideoPath).delete();
			if (sendResult) {
				Toast.makeText(this, R.string.video_record_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// All other info codes are ignored.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
				|| what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			stopRecord(true);
		}
	}

	/**
	 * This does nothing when no recorder exists. Otherwise it frees the recorder and takes back
	 * the camera lock given up in startRecord; a lock failure is only logged.
	 */
	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			if (mCamera != null) {
				try {
					mCamera.lock();
				} catch (RuntimeException e) {
					LogUtil.e(TAG, "相机加锁失败", e);
				}
			}
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onDestroy() {
		// If surfaceDestroyed already ran, both calls do nothing: stopRecord sees mRecording false
		// and releaseCamera sees a null camera.
		mHandler.removeCallbacks(mTick);
		stopRecord(false);
		releaseCamera();
		super.onDestroy();
	}
}
