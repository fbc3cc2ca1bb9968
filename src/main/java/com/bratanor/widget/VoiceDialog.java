/*
 * Provides a voice-recording prompt dialog. onCreate inflates the recording layout and looks up
 * its movement, listen and cancel prompt views, and callers can store and read a plain int state.
 * The static getInstance hands out one shared dialog built with the chatVoiceDialog theme from the
 * context saved by the two-argument constructor. It is created on the first call and reused on
 * later calls.
 */
package com.bratanor.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.edusun.R;

public class VoiceDialog extends Dialog {

	/**
	 * Static fields belong to the class, not to any one dialog, so every instance shares them.
	 */
	private static VoiceDialog mVoiceDialog;
	private static AnimationDrawable mVoiceAnimation;
	private static Context mContext;
	
	private LinearLayout mLayoutMove;
	private RelativeLayout mLayoutRecoredPrompt;
	private ImageView mIvPreasure;
	private ProgressBar mPbVoice;
	private TextView mTvTips;
	private LinearLayout mLayoutListen;
	private RelativeLayout mLayoutListenPrompt;
	private ImageView mIvListenPrompt;
	private TextView mTvListenPrompt;
	private RelativeLayout mLayoutDelPrompt;
	private ImageView mIvDelPrompt;
	private TextView mTvDelPrompt;
	
	/**
	 * The state is only stored here for callers; nothing in this class reads it.
	 */
	private int state;

	public VoiceDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_item_voice_recored_dialog);
		
		mLayoutMove = (LinearLayout) findViewById(R.id.record_movement_layout);
		mLayoutRecoredPrompt = (RelativeLayout) findViewById(R.id.record_prompt_layout);
		mIvPreasure = (ImageView) findViewById(R.id.voice_preasure_iv);
		mPbVoice = (ProgressBar) findViewById(R.id.voice_init_pb);
		mTvTips = (TextView) findViewById(R.id.voice_recording_tips_tv);
		mLayoutListen = (LinearLayout) findViewById(R.id.listen_prompt_layout);
		mLayoutListenPrompt = (RelativeLayout) findViewById(R.id.prompt_listen_rl);
		mIvListenPrompt = (ImageView) findViewById(R.id.prompt_listen_iv);
		mTvListenPrompt = (TextView) findViewById(R.id.prompt_listen_tv);
		mLayoutDelPrompt = (RelativeLayout) findViewById(R.id.prompt_cancel_layout);
		mIvDelPrompt = (ImageView) findViewById(R.id.prompt_cancel_iv);
		mTvDelPrompt = (TextView) findViewById(R.id.prompt_cancel_tv);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public VoiceDialog(Context context, int theme) {
		super(context, theme);
// This writes the static context, so each two-argument construction replaces the context that
// getInstance will use.
this.mContext = context;
		
	}

	public static VoiceDialog getInstance() {
		
		  // The instance is created only while none exists, so a later context change does not
		  // affect a dialog that was already built.
		  if (mVoiceDialog == null) {
			  mVoiceDialog = new VoiceDialog(mContext, R.style.chatVoiceDialog);
          }
          return mVoiceDialog;
	}
	
	
}
