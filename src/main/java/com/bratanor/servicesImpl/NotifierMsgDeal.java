/*
 * Posts system notifications that open MainActivity, keeping the context, NotificationManager,
 * Notification object and last-used values in static fields shared by every instance. The
 * constructor fills the static objects only while no context is stored, so the first caller's
 * context is kept. update merges positional arguments into the static fields and builds the
 * intent. For chat messages it first looks up users or groups in the local database to prefix the
 * text and choose the title, then calls notify. The remove overloads cancel all notifications or
 * one by id.
 */
package com.bratanor.servicesImpl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bratanor.data.ConstMsgNumber;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.xml.bean.UserInfo;

/**
 * system notify bar
 */
public class NotifierMsgDeal {
	private static final String TAG = NotifierMsgDeal.class.getName();
	private static NotificationManager myNotiManager;
	private Intent mIntent;
	private PendingIntent mPendingIntent;
	private static Context mContext;
	private static Notification mNotification;

	private static int mNotifierType;
	private static String mTitle = "";
	private static String mContent = "";
	private static int icon = R.drawable.logo;

	private static String mFromId = "";
	private static String mToId = "";

	private static int mUserType;

	public NotifierMsgDeal(Context context) {
		// Later contexts are ignored. update needs some instance to have been built first, because
		// it dereferences the static manager and notification.
		if (mContext == null) {
			mContext = context;
			myNotiManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotification = new Notification();
		}
	}

	/**
	 * Argument positions are type, title, content, sender id, user type, receiver id. A missing or
	 * null slot keeps the value from the previous call, so update(type, null, "hi") reuses the
	 * last title.
	 */
	public void update(Object... o) {
		if (o.length > 0 && o[0] != null) {
			mNotifierType = ((Integer) o[0]).intValue();
		}
		if (o.length > 1 && o[1] != null) {
			mTitle = (String) o[1];
		}
		if (o.length > 2 && o[2] != null) {
			mContent = (String) o[2];
		}
		if (o.length > 3 && o[3] != null) {
			mFromId = (String) o[3];
		}
		if (o.length > 4 && o[4] != null) {
			mUserType = ((Integer) o[4]).intValue();
		}
		if (o.length > 5 && o[5] != null) {
			mToId = (String) o[5];
		}
		mNotification.icon = icon;
		mNotification.when = System.currentTimeMillis();
		// OR adds auto-cancel so tapping dismisses the notification, while keeping any flag bits
		// set by earlier calls on the shared object.
		mNotification.flags = mNotification.flags|Notification.FLAG_AUTO_CANCEL;
		LogUtil.i(TAG, mNotifierType + " " + mTitle + " " + mContent);
		mIntent = new Intent(mContext, MainActivity.class);
		mIntent.putExtra("notifierType", mNotifierType);
		switch (mNotifierType) {
		case ConstMsgNumber.TYPE_CHAT:
			UserInfo info;
			// A time-based action makes each intent differ from earlier ones, so each chat
			// notification gets its own PendingIntent rather than sharing extras.
			mIntent.setAction(String.valueOf(System.currentTimeMillis()));
			mIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// User type 1 looks up the sender. Role 2 prefixes the sender's real name, role 3 the
			// first student's name, and any other role a fixed prefix.
			if (mUserType == 1) {
				info = DbUtil.getDatabase(mContext, "").getUserInfoById(
						mFromId);
				mIntent.putExtra("info", info);
				mIntent.putExtra("userType", 1);
				mTitle = "成长通";
				if (info.getRoleId() == 2) {
					mContent = info.getRealName() + ":" + mContent;
				} else if (info.getRoleId() == 3) {
					mContent = info.getStudents().get(0).getRealName() + ":"
							+ mContent;
				} else
					mContent = "新消息:" + mContent;
			}
			// User type 2 takes the prefix from the user in mToId and the title from the group in
			// mFromId, falling back to the fixed title when the group or its name is missing.
			if (mUserType == 2) {
				info = DbUtil.getDatabase(mContext, "").getUserInfoById(mToId);
				if (info.getRoleId() == 2) {
					mContent = info.getRealName() + ":" + mContent;
				} else if (info.getRoleId() == 3) {
					mContent = info.getStudents().get(0).getRealName() + ":"
							+ mContent;
				} else
					mContent = "新消息:" + mContent;
				GroupInfo ginfo = DbUtil.getDatabase(mContext, "")
						.getGroupInfoById(mFromId);

				mIntent.putExtra("group", ginfo);
				mIntent.putExtra("userType", 2);
				mTitle = ginfo != null&&!StringUtil.isEmpty(ginfo.getName())?ginfo.getName():"成长通";
			}
			mIntent.putExtra("person", mUserType);
			break;

		default:
			break;
		}
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The request code and the notification id are both the notifier type, so a new
		// notification of the same type replaces the one already shown.
		mPendingIntent = PendingIntent.getActivity(mContext, mNotifierType,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(mContext, mTitle, mContent,
				mPendingIntent);
		myNotiManager.notify(mNotifierType, mNotification);

	}

	public void remove() {
		try {
			// Failures here, including a null manager when no instance was ever built, are only
			// printed.
			myNotiManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void remove(int id) {
		try {
			myNotiManager.cancel(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
