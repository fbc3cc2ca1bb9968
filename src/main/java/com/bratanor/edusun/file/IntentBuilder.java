/*
 * Opens a local file in whichever installed app handles its MIME type. A missing file, or no app
 * able to open it, is reported with a toast.
 */
package com.bratanor.edusun.file;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bratanor.edusun.R;

import java.io.File;

/**
 * 用系统中的应用打开本地文件
 */
public class IntentBuilder {

	public static void viewFile(Context context, String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			Toast.makeText(context, R.string.file_not_found_can_not_open, Toast.LENGTH_SHORT).show();
			return;
		}
		String type = FileType.getFileType(file);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
		if (mimeType == null) {
			mimeType = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		// NEW_TASK lets a non-Activity context, such as the application, start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			// With no matching activity startActivity throws, and that becomes the can-not-open
			// toast.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.can_not_open_file, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打开聊天列表中position位置的文件
	 */
	public static void viewFile(Context context, String filePath, int position) {
		viewFile(context, filePath);
	}
}
