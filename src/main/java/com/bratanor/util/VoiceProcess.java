/*
 * Plays voice clips from local files, fetches missing ones over HTTP, and keeps one icon animating
 * while its clip plays. downLoadVoice writes into FILE_PATH and records the path in downloading.
 * If play finds that file absent but still downloading, it parks the path in mPendingPath, and the
 * download thread's post on the main looper starts it once the rename lands. Every play entry
 * calls stop() first. stop() resets the shared player and clears every current-clip field, so
 * those fields always describe a single clip.
 */
package com.bratanor.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 语音播放. One MediaPlayer plays one clip at a time; starting another clip stops the current
 * one and puts its icon back. Chat rows are animated with speak_right_anim (own messages,
 * send type 0) or speak_left_anim, then get their still icon back, and the row's position is
 * marked in animState so a recycled row can pick the animation up again. Notice lists play by file name from FILE_PATH with the
 * icons they pass in. Voice files (recorded, downloaded) all live in FILE_PATH.
 */
public class VoiceProcess {

	private static final String TAG = "VoiceProcess";

	public static String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/eduSun/voice/";

	/** 列表位置 -> 是否正在播放 */
	public static Map<Integer, Boolean> animState = Collections.synchronizedMap(new HashMap<Integer, Boolean>());

	/** Paths whose download has not finished yet. */
	private static final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

	private Context mContext;
	/**
	 * Bound to the main looper, so the download result changes player and view fields on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer;
	private boolean isPlay = false;

	/** What is playing now: the file, its icon and the icon to restore. */
	private String mPlayPath;
	private ImageView mPlayView;
	/**
	 * stop() restores in this order: a nonzero mStopRes wins, then mStopDrawable, then
	 * chat_voice_left_3.
	 */
	private int mStopRes;
	private Drawable mStopDrawable;
	/**
	 * -1 means no chat row is playing; public-list playback leaves it at -1.
	 */
	private int mPosition = -1;
	private AnimationDrawable mAnimation;

	/** A clip asked for while its download was still running; it plays when the download ends. */
	private String mPendingPath;

	public VoiceProcess(Context context) {
		mContext = context;
	}

	public boolean isPlay() {
		return isPlay;
	}

	/** The row on screen now animates for the clip that is playing. */
	public void setVoiceAnimation(AnimationDrawable animation) {
		mAnimation = animation;
	}

	/**
	 * Downloads url into FILE_PATH + name on a background thread. A url that is only a path on
	 * the file server gets http://FSIP:FSPT in front.
	 */
	public void downLoadVoice(String url, String name) {
		// A null or empty url downloads nothing and marks nothing pending.
		if (StringUtil.isEmpty(url)) {
			return;
		}
		final String fullUrl = url.startsWith("http") ? url : "http://"
				+ StaticData.getInstance().GetFileServerIP() + ":" + StaticData.getInstance().getFSPT() + url;
		final File target = new File(FILE_PATH, name);
		final String path = target.getAbsolutePath();
		downloading.add(path);
		new Thread("voice-download") {
			@Override
			public void run() {
				boolean ok = false;
				try {
					File dir = new File(FILE_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// Writing to name + ".part" and renaming at the end means the target name
					// appears only after the copy finishes, so its existence means it can be
					// played.
					File part = new File(path + ".part");
					HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(part);
					try {
						Utils.CopyStream(is, os);
					} finally {
						os.close();
						is.close();
						conn.disconnect();
					}
					ok = part.renameTo(target);
				} catch (Exception e) {
					LogUtil.e(TAG, "download " + fullUrl, e);
				}
				// Removed on success and failure alike, before the main-thread post, so a later
				// play() no longer waits for this path.
				downloading.remove(path);
				final boolean done = ok;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Acts only if this clip is still the one waiting. A tap on another clip
						// or a stop has meanwhile cleared or replaced mPendingPath, so a late
						// download stays silent. On failure, stop() puts the icon back.
						if (path.equals(mPendingPath)) {
							mPendingPath = null;
							if (done) {
								startPlay(path);
							} else {
								stop();
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 聊天语音: plays path and animates voiceImage; a second tap on the row that is playing stops
	 * it. sendType 0 is an own message (right side), anything else a received one.
	 */
	public void playRecordVoice(String path, ImageView voiceImage, int sendType, int position) {
		// Computed before stop(), which clears isPlay, mPosition and mPlayPath. A tap on the row
		// already playing the same path therefore only stops it.
		boolean same = isPlay && position == mPosition && path != null && path.equals(mPlayPath);
		stop();
		if (same) {
			return;
		}
		int animRes = sendType == 0 ? R.drawable.speak_right_anim : R.drawable.speak_left_anim;
		// The row's still icon comes back when playing ends.
		Drawable still = voiceImage == null ? null : voiceImage.getBackground();
		// Set after stop(), which would otherwise wipe mPosition, the animState entry and
		// mStopDrawable.
		mPosition = position;
		animState.put(position, true);
		// A background that is already an animation is not kept as the still icon, and stop() then
		// falls back to chat_voice_left_3.
		mStopDrawable = still instanceof AnimationDrawable ? null : still;
		play(path, voiceImage, animRes, 0);
	}

	/**
	 * 通知、作业等列表的语音: plays FILE_PATH + voiceName (or voiceName + ".amr", the name a
	 * recording gets after its upload); a second tap on the same clip stops it.
	 */
	public void playPulbicModuleVoice(String voiceName, ImageView imageView, int stopRes, int playRes) {
		// Example: if neither FILE_PATH/n1 exists nor a download of it is running, voiceName "n1"
		// plays FILE_PATH/n1.amr. A running download keeps the plain name, so play() waits for it.
		File file = new File(FILE_PATH, voiceName);
		if (!file.exists() && !downloading.contains(file.getAbsolutePath())) {
			file = new File(FILE_PATH, voiceName + ".amr");
		}
		String path = file.getAbsolutePath();
		// Only the path is compared, since public lists pass no position.
		boolean same = isPlay && path.equals(mPlayPath);
		stop();
		if (same) {
			return;
		}
		// The arguments swap places here: playRes is the animation, and stopRes is the icon stop()
		// restores.
		play(path, imageView, playRes, stopRes);
	}

	private void play(String path, ImageView view, int animRes, int stopRes) {
		mPlayPath = path;
		mPlayView = view;
		mStopRes = stopRes;
		isPlay = true;
		if (view != null) {
			// The icon animates even while a download is still pending.
			view.setBackgroundResource(animRes);
			Drawable background = view.getBackground();
			if (background instanceof AnimationDrawable) {
				mAnimation = (AnimationDrawable) background;
				mAnimation.start();
			}
		}
		// A file that is neither present nor downloading still goes to startPlay; its failure
		// there calls stop(), which resets the icon.
		if (!new File(path).exists() && downloading.contains(path)) {
			// Still downloading: downLoadVoice starts it when the file is there.
			mPendingPath = path;
			return;
		}
		startPlay(path);
	}

	private void startPlay(String path) {
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}
			// reset() returns the reused player to the idle state that setDataSource requires.
			mPlayer.reset();
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// A natural end runs the same stop() as a tap, so the icon is restored and the
					// row mark removed.
					stop();
				}
			});
			// prepare() is synchronous, so the file is opened on the calling thread before
			// start().
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			LogUtil.e(TAG, "play " + path, e);
			stop();
		}
	}

	/** Stops playback and puts the playing icon back to its still image. */
	private void stop() {
		if (mPlayer != null) {
			// An IllegalStateException from the player is ignored, so the icon and fields below
			// are still reset.
			try {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				mPlayer.reset();
			} catch (IllegalStateException e) {
			}
		}
		if (mAnimation != null) {
			mAnimation.stop();
			mAnimation = null;
		}
		if (mPlayView != null) {
			if (mStopRes != 0) {
				mPlayView.setBackgroundResource(mStopRes);
			} else if (mStopDrawable != null) {
				mPlayView.setBackgroundDrawable(mStopDrawable);
			} else {
				mPlayView.setBackgroundResource(R.drawable.chat_voice_left_3);
			}
		}
		if (mPosition >= 0) {
			animState.remove(mPosition);
		}
		mPlayView = null;
		mStopDrawable = null;
		mPlayPath = null;
		// Clearing mPendingPath means a download that ends after this point no longer starts
		// playback.
		mPendingPath = null;
		mPosition = -1;
		isPlay = false;
	}

	/** 停止播放, 正在播放的图标换成resId (列表刷新时) */
	public void stopRecord(int resId) {
		// Set before stop() so this icon wins over any saved still drawable; play() overwrites
		// mStopRes for the next clip.
		mStopRes = resId;
		stop();
	}

	/** 停止播放 (界面不在前台时) */
	public void stopPublicModuleVoice() {
		stop();
	}

	/** 停止并释放播放器 (界面销毁时) */
	public void releaseRecord() {
		stop();
		// After release, the next startPlay creates a new MediaPlayer.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
