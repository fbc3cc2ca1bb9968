/*
 * Launches picker, camera and preview screens for a host Activity through startActivityForResult.
 * Each method fixes its own request code, and some codes are shared: 2 by takePhotoForUse and
 * selectPhotoFromGallerys, and 4 by both preview methods. The host's onActivityResult must
 * therefore tell those results apart itself. The camera methods first create a temporary photo
 * file and record its full path with PublicModuleUtil, since the camera writes to that file.
 */
package com.bratanor.edusun.publicmodule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.conversation.ChatPhotoPreviewActivity;
import com.bratanor.edusun.conversation.ConverMsgVedioActivity;
import com.bratanor.edusun.file.FileExplorerTabActivity;
import com.bratanor.util.PhotoProcess;
import com.bratanor.util.SystemInfo;

import java.io.File;

public class PhotoInputModule {
	private Activity activity = null;

	public PhotoInputModule(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 功能描述：看图模式
	 * @param startCode 返回结果标示码
	 */
	public void selectVideoFormGallery(int startCode) {
		Intent selectIntent = new Intent(activity, SelectGalleryActivity.class);
		// Uses a raw flag value of 6, while the multi-select mode uses 1. The caller supplies the
		// request code.
		selectIntent.setFlags(6);
		activity.startActivityForResult(selectIntent, startCode);
	}

	/**
	 * 功能描述：选多张图模式
	 * @param maxCount 最大选图数量
	 * @param startCode 返回结果标示码
	 */
	public void selectPhotoFromGallery(int maxCount, int startCode) {
		Intent selectIntent = new Intent(activity, SelectGalleryActivity.class);
		// maxCount travels as an Intent extra. The caller-chosen startCode lets several pickers
		// run under different codes.
		selectIntent.putExtra("maxCount", maxCount);
		selectIntent.setFlags(1);
		activity.startActivityForResult(selectIntent, startCode);
	}

	/**
	 * 功能描述：选单张图模式
	 */
	public void selectPhotoFromGallery() {
		// Opens the same SelectGalleryActivity with only an openable image category and type,
		// under fixed request code 1.
		Intent selectIntent = new Intent(activity, SelectGalleryActivity.class);
		selectIntent.addCategory(Intent.CATEGORY_OPENABLE);
		selectIntent.setType("image/*");
		activity.startActivityForResult(selectIntent, 1);
	}

	/**
	 * 拍照上传
	 */
	public void takePhotoForUse() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = PhotoProcess.FILE_PATH;
		String name = PhotoProcess.makeTempPhoto(path);
		// If makeTempPhoto yields no name, the method returns without launching anything or
		// showing a message.
		if (null != name && !name.equals("")) {
			// The path is recorded before launch, because with EXTRA_OUTPUT the camera saves into
			// that file and the result need not carry its location.
			PublicModuleUtil.setPhotoPath(activity, path + name);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(path, name)));
			activity.startActivityForResult(intent, 2);
		}
	}

	public void gotoCameraPreview(String filePath, int type) {
		Intent intent_preview = new Intent(activity, ChatPhotoPreviewActivity.class);
		intent_preview.putExtra("path", filePath);
		intent_preview.putExtra("type", type);
		// Uses request code 4, the same as gotoGalleryPreview.
		activity.startActivityForResult(intent_preview, 4);
	}

	/**
	 * 拍照图片
	 */
	public void takePhotoForUses() {
		// Refuses to start unless external storage is mounted, showing a toast instead.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			Toast.makeText(activity,
					activity.getString(R.string.sdCard_not_available),
					Toast.LENGTH_SHORT).show();
			return;
		}
		long freeSize = SystemInfo.getInstance(activity).getAvailableStorage();
		// Stops when free space is below 6 * 1024 = 6144, in whatever units getAvailableStorage
		// returns.
		if (freeSize < 6 * 1024) {
			Toast.makeText(activity,
					activity.getString(R.string.lack_of_storage),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String photoName = PhotoProcess
				.makeTempPhoto(PhotoProcess.FILE_PATH);
		if (null != photoName && !photoName.equals("")) {

			PublicModuleUtil.setPhotoPath(activity, PhotoProcess.FILE_PATH
					+ photoName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(PhotoProcess.FILE_PATH, photoName)));
			// Request code 3 separates this capture from takePhotoForUse, which uses 2.
			activity.startActivityForResult(intent, 3);
		}
	}

	/**
	 * 相册单张图
	 */
	public void selectPhotoFromGallerys() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Uses the system content picker through a chooser. Its code 2 matches takePhotoForUse.
		activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);

	}

	public void selectVideoFromGallery() {

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "video/mp4", "video/3gpp" });
		activity.startActivityForResult(Intent.createChooser(intent, "选择视频"), 11);
	}

	/**
	 * 选择文件
	 */
	public void selectFile() {
		Intent intent = new Intent(activity, FileExplorerTabActivity.class);
		intent.putExtra("type", "file");
		// The file explorer is opened in "file" mode under request code 8.
		activity.startActivityForResult(intent, 8);
	}

	/**
	 * 选择视频
	 */
	public void selectVideo() {
		
		Intent intent = new Intent(activity, ConverMsgVedioActivity.class);
		// Request code 10. The recording screen gets no extras.
		activity.startActivityForResult(intent, 10);

	}

	/**
	 * Same launch as gotoCameraPreview, with the same request code 4 and the same extras.
	 */
	public void gotoGalleryPreview(String filePath, int type) {
		Intent intent_preview = new Intent(activity, ChatPhotoPreviewActivity.class);
		intent_preview.putExtra("type", type);
		intent_preview.putExtra("path", filePath);
		activity.startActivityForResult(intent_preview, 4);
	}
}
