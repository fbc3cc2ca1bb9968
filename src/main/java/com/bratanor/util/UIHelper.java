/*
 * Static shortcuts that build Intents and open app screens or system apps. Methods that need a
 * result cast the Context to Activity and call startActivityForResult, so they throw
 * ClassCastException for any other Context. The caller's onActivityResult must match the request
 * code, which is either fixed here (1, 3, 6, 12) or passed in. The Object... methods read their
 * arguments by position with casts, so a missing or wrongly typed argument fails only at run time.
 */
package com.bratanor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.bratanor.edusun.conversation.ChatPhotoPreviewActivity;
import com.bratanor.edusun.conversation.ConverMsgVedioActivity;
import com.bratanor.edusun.conversation.ConversationActivity;
import com.bratanor.edusun.conversation.WhiteboardActivity;
import com.bratanor.edusun.file.FileExplorerTabActivity;
import com.bratanor.edusun.imagepreview.ImagePreview;
import com.bratanor.edusun.interaction.contacts.ContactsActivity;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.edusun.interaction.group.GroupInfoActivity;
import com.bratanor.edusun.main.safe.MapLoc;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.publicmodule.PublicModuleUtil;
import com.bratanor.edusun.publicmodule.SelectGalleryActivity;
import com.bratanor.xml.bean.UserInfo;

import java.io.File;

@SuppressWarnings("deprecation")
public class UIHelper {


	/**
	 * Sends type 4 and the user's id to DetailActivity without waiting for a result; a null
	 * userInfo throws at getId.
	 */
	public static void showUserInfo(Context context, UserInfo userInfo) {

		Intent intent_info = new Intent(context, DetailActivity.class);
		intent_info.putExtra("type", 4);
		intent_info.putExtra("userId", userInfo.getId());
		context.startActivity(intent_info);

	}

	public static void showUserInfo(Context context, UserInfo userInfo,
			int requestCode) {

		Intent intent_info = new Intent(context, DetailActivity.class);
		intent_info.putExtra("type", 4);
		intent_info.putExtra("userId", userInfo.getId());
		((Activity) context).startActivityForResult(intent_info, requestCode);
	}

	/**
	 * The result comes back under request code 1.
	 */
	public static void showGroupInfo(Context context, GroupInfo groupInfo) {

		Intent intent = new Intent(context, GroupInfoActivity.class);
		intent.putExtra("group", groupInfo);
		((Activity) context).startActivityForResult(intent, 1);
	}

	public static void showCamera(Context context) {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = PhotoProcess.FILE_PATH;
		String photoName = PhotoProcess.makeTempPhoto(path);
		// A null or empty name returns without opening the camera and without telling the caller.
		if (photoName == null || photoName.equals(""))
			return;
		// The path is saved before launch because, with EXTRA_OUTPUT set, the camera writes to
		// that file and the result Intent may carry no image; the result arrives under request
		// code 3. The saved string is path + name, so it names the same file as new File(path,
		// name) only when FILE_PATH ends with a separator.
		PublicModuleUtil.setPhotoPath(context, path + photoName);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(path, photoName)));
		((Activity) context).startActivityForResult(intent, 3);
	}

	/**
	 * p[0] is the Integer maximum number of selections and p[1] the Integer request code.
	 */
	public static void showGallery(Context context, Object... p) {

		Intent intent = new Intent(context, SelectGalleryActivity.class);
		intent.putExtra("maxCount", (Integer) p[0]);
		// setFlags replaces any flags already on the Intent rather than adding to them.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		((Activity) context).startActivityForResult(intent, (Integer) p[1]);
	}

	/**
	 * p[0] is the Integer request code.
	 */
	public static void showVideo(Context context, Object... p) {

		Intent intent = new Intent(context, ConverMsgVedioActivity.class);
		((Activity) context).startActivityForResult(intent, (Integer) p[0]);
	}

	public static void showSystemVideo(Context context, File filename,
			int requestCode) {
		// Quality 0 (low) on SDK 8 and below, 1 (high) otherwise; recording stops at 30 seconds or
		// at 6 * 1024 * 1024 = 6,291,456 bytes.
		int defaultQuality = Build.VERSION.SDK_INT <= 8 ? 0 : 1;
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filename));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, defaultQuality);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 6 * 1024 * 1024);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public static void showLocVideo(Context context, Object... p) {

		Intent intent = new Intent(context, SelectGalleryActivity.class);
		// Opens the same picker as showGallery but with no maxCount extra, and the raw value 6
		// replaces all flags; p[0] is the request code.
		intent.setFlags(6);
		((Activity) context).startActivityForResult(intent, (Integer) p[0]);
	}

	public static void showFile(Context context, Object... p) {

		Intent intent = new Intent(context, FileExplorerTabActivity.class);
		// p[0] is the request code; the extra type is the String file.
		intent.putExtra("type", "file");
		((Activity) context).startActivityForResult(intent, (Integer) p[0]);
	}

	public static void showLocation(Context context, Object... p) {

		Intent intent = new Intent(context, MapLoc.class);
		// p[0] is the Integer flag for MapLoc and p[1] the request code; showMap opens the same
		// screen without waiting for a result.
		intent.putExtra("flag", (Integer) p[0]);
		((Activity) context).startActivityForResult(intent, (Integer) p[1]);
	}

	public static void showWhiteBoard(Context context, Object... p) {

		Intent intent = new Intent(context, WhiteboardActivity.class);
		((Activity) context).startActivityForResult(intent, (Integer) p[0]);
	}

	public static void showGalleryPreview(Context context, Object... p) {

		Intent intent_preview = new Intent(context,
				ChatPhotoPreviewActivity.class);
		// p[0] is the Integer type, p[1] the String path and p[2] the Integer request code.
		intent_preview.putExtra("type", (Integer) p[0]);
		intent_preview.putExtra("path", (String) p[1]);
		((Activity) context)
				.startActivityForResult(intent_preview, (Integer) p[2]);
	}

	public static void showGroupConversation(Context context, GroupInfo info) {

		Intent intent_group = new Intent(context, ConversationActivity.class);
		intent_group.putExtra("group", info);
		// person 1 marks a group chat, with the GroupInfo under group; the user variants send
		// person 2, with the UserInfo under info.
		intent_group.putExtra("person", 1);
		context.startActivity(intent_group);
	}

	public static void showUserConversation(Context context, UserInfo userInfo) {

		Intent intent_user = new Intent(context, ConversationActivity.class);
		intent_user.putExtra("info", userInfo);
		intent_user.putExtra("person", 2);
		context.startActivity(intent_user);
	}

	public static void showUserConversation(Context context, UserInfo userInfo,
			String isShowDetail) {

		Intent intent_user = new Intent(context, ConversationActivity.class);
		intent_user.putExtra("info", userInfo);
		intent_user.putExtra("person", 2);
		// isShowDetail goes in as a String, so the receiver must read it with getStringExtra.
		intent_user.putExtra("isShowDetail", isShowDetail);
		context.startActivity(intent_user);
	}

	public static void showMap(Context context, Object... p) {

		Intent intent = new Intent(context, MapLoc.class);
		intent.putExtra("flag", (Integer) p[0]);
		intent.putExtra("location", (String) p[1]);
		context.startActivity(intent);
	}

	public static void showImagePagerPreview(Context context, Object... p) {

		Intent intent = new Intent(context, ImagePreview.class);
		// p[0] is the String[] of images, p[1] the Integer start index, p[2] the String tag and
		// p[3] an Integer position; the result returns under request code 12.
		intent.putExtra("bigImg", (String[]) p[0]);
		intent.putExtra("index", (Integer) p[1]);
		intent.putExtra("Tag", (String) p[2]);
		// flag is the String "1" here, while showLocation, showMap and showForwardMsg send flag as
		// an int, so each receiver must read it with the matching getter.
		intent.putExtra("flag", "1");
		intent.putExtra("position", (Integer) p[3]);
		((Activity) context).startActivityForResult(intent, 12);
	}


	public static void showForwardMsg(Context context, String fname,
			String forwardContent, int type) {

		// Passes flag 1 and the caller's type to ContactsActivity; the result comes back under
		// request code 6.
		Intent intent = new Intent(context, ContactsActivity.class);
		intent.putExtra("name", fname);
		intent.putExtra("forwardContent", forwardContent);
		intent.putExtra("type", type);
		intent.putExtra("flag", 1);
		((Activity) context).startActivityForResult(intent, 6);
	}

	public static void doCall(Context context, String str) {

		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + str));
		context.startActivity(intent);
	}

	public static void doWeb(Context context, String webStr) {

		Intent intent = new Intent();
		intent.setData(Uri.parse(webStr));
		intent.setAction(Intent.ACTION_VIEW);
		// Throws ActivityNotFoundException if no installed app handles the parsed URI.
		context.startActivity(intent);
	}

	public static void doEmail(Context context, String emailStr) {

		Intent intent = new Intent();
		intent.setData(Uri.parse("mailto:" + emailStr));
		// ACTION_SENDTO with a mailto URI limits the choice to e-mail apps, and startActivity
		// throws ActivityNotFoundException if none is installed.
		intent.setAction(Intent.ACTION_SENDTO);
		context.startActivity(intent);
	}

}
