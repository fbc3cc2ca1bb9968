/*
 * On each broadcast it logs the event and opens KickingDialog; ACTION and EXTRA hold the action
 * and extra-key strings.
 */
package com.bratanor.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratanor.util.LogUtil;
import com.bratanor.widget.KickingDialog;

public class KickingReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.bratanor.edusun.kicking";
	
	public static final String EXTRA = "kickExtra";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i(KickingReceiver.class.getSimpleName(), "监听到被挤掉");
		Intent kickingIntent = new Intent(context,KickingDialog.class);
		// A receiver's context is not an Activity, so Android requires NEW_TASK to start an
		// activity from it.
		kickingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(kickingIntent);
	}

}
