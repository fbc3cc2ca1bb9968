/*
 * A centred loading dialog that cannot be cancelled, built by the static getDialog, which also
 * stores the new instance in a static field. That stored instance is what onWindowFocusChanged
 * animates and what setMessage returns, so the newest dialog built wins.
 */
package com.bratanor.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratanor.edusun.R;

public class BufProgressDlg extends Dialog {
	/**
	 * Each getDialog call replaces this with the newest dialog.
	 */
	private static BufProgressDlg myprodlg = null;
	private Context context = null;

	public BufProgressDlg(Context context) {
		super(context);
		this.context = context;
	}

	public BufProgressDlg(Context context, int theme) {
		super(context, theme);
	}

	public static BufProgressDlg getDialog(Context context) {
		myprodlg = new BufProgressDlg(context, R.style.BufProgressDlg);
		// The layout must be set here, because setMessage looks up its text view by id.
		myprodlg.setContentView(R.layout.bufprogressdlg);
		myprodlg.getWindow().getAttributes().gravity = Gravity.CENTER;
		myprodlg.setCancelable(false);
		myprodlg.setCanceledOnTouchOutside(false);
		return myprodlg;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// Acts on the static instance, which may not be the dialog whose focus changed.
		if (myprodlg != null) {
			ImageView img = (ImageView) myprodlg.findViewById(R.id.loadingImg);
			img.setBackgroundResource(R.drawable.progress_round);
			AnimationDrawable anim = (AnimationDrawable) img.getBackground();
			anim.start();
		}
	}

	public BufProgressDlg setMessage(String strMess) {
		TextView tv = (TextView) this.findViewById(R.id.loadingMsg);
		tv.setText(strMess);
		// Returns the static instance, not necessarily this one.
		return myprodlg;
	}

}
