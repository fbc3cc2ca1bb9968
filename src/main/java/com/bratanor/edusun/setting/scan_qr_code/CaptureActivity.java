/*
 * Screen that reads one QR code from a still picture and acts on it. A picture arrives either as a
 * Bitmap extra at launch or from the gallery through onActivityResult; both go to handleFrame,
 * which shows it, decodes it with zxing in decode and passes the text to handleText. A recognised
 * code starts DetailActivity or AddClassActivity and finishes this screen; any other result leaves
 * it open with a hint, so the user can pick another picture.
 */
package com.bratanor.edusun.setting.scan_qr_code;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.edusun.R;
import com.bratanor.edusun.addclass.AddClassActivity;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.util.LogUtil;
import com.bratanor.util.PhotoProcess;
import com.bratanor.util.UIHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 扫描二维码。二维码内容为 {"codeType":"1","keyID":用户id}（个人）或 {"codeType":"2","keyID":班级id}（班级）：
 * 个人的打开其资料页（可加好友），班级的打开加入班级页。
 * <p/>
 * The camera is a device, so frames come from a picture: the Bitmap extra "frame", or an image
 * picked from the gallery. zxing decodes the frame.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	/** 一帧画面（Bitmap） */
	public static final String EXTRA_FRAME = "frame";

	/**
	 * Request code for the gallery pick; onActivityResult ignores results carrying any other code.
	 */
	private static final int REQUEST_GALLERY = 1;

	private ImageView mFrameView;
	private TextView mHintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);

		findViewById(R.id.capture_back).setOnClickListener(this);
		findViewById(R.id.capture_gallery).setOnClickListener(this);
		mFrameView = (ImageView) findViewById(R.id.capture_frame);
		mHintView = (TextView) findViewById(R.id.capture_hint);

		// Without the extra nothing is decoded at start, and the screen waits for a gallery pick.
		Bitmap frame = getIntent().getParcelableExtra(EXTRA_FRAME);
		if (frame != null) {
			handleFrame(frame);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_back:
			finish();
			break;
		case R.id.capture_gallery:
			UIHelper.showGallery(this, 1, REQUEST_GALLERY);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
			// Only the first chosen path is used; a cancelled pick, a missing "path" list or a
			// picture that cannot be loaded leaves the screen unchanged.
			ArrayList<String> paths = data.getStringArrayListExtra("path");
			if (paths != null && !paths.isEmpty()) {
				Bitmap bitmap = PhotoProcess.getSmallPhoto(paths.get(0), 800, 800);
				if (bitmap != null) {
					handleFrame(bitmap);
				}
			}
		}
	}

	/**
	 * 识别一帧画面并处理其内容
	 */
	private void handleFrame(Bitmap frame) {
		// The picture is shown before decoding, so the user sees which picture failed when no code
		// is found.
		mFrameView.setImageBitmap(frame);
		String text = decode(frame);
		if (text == null) {
			mHintView.setText(R.string.capture_not_found);
			return;
		}
		handleText(text);
	}

	/**
	 * 用zxing识别图片中的二维码，没有时返回null
	 */
	public static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// getPixels fills one ARGB int per pixel, so memory grows with the picture: an 800 by 800
		// bitmap needs 640,000 ints, about 2.56 million bytes.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		formats.add(BarcodeFormat.QR_CODE);
		// The hints limit zxing to QR codes, read the content as UTF-8 and spend more effort
		// searching, which suits a single still image.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (Exception e) {
			LogUtil.i(TAG, "未识别到二维码");
			return null;
		}
	}

	/**
	 * 按二维码类型打开个人资料或加入班级
	 */
	private void handleText(String text) {
		LogUtil.i(TAG, "二维码内容：" + text);
		// The raw text is set as the activity result before parsing, so a caller that started this
		// screen for a result receives it even when the code is not one of this app's.
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		String codeType = null;
		String keyId = null;
		try {
			JSONObject json = new JSONObject(text);
			// optString returns "" for a missing key and turns numbers into text, so
			// {"codeType":1,"keyID":42} still yields "1" and "42"; keyId stays null only when the
			// text is not a JSON object.
			codeType = json.optString("codeType");
			keyId = json.optString("keyID");
		} catch (Exception e) {
			LogUtil.i(TAG, "不是本应用的二维码");
		}
		if ("1".equals(codeType) && keyId != null && keyId.length() > 0) {
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra(DetailActivity.EXTRA_TYPE, DetailActivity.TYPE_SEARCH);
			intent.putExtra(DetailActivity.EXTRA_USER_ID, keyId);
			startActivity(intent);
			finish();
		} else if ("2".equals(codeType) && keyId != null && keyId.length() > 0) {
			startActivity(new Intent(this, AddClassActivity.class).putExtra(AddClassActivity.EXTRA_CLASS_ID, keyId));
			finish();
		} else {
			mHintView.setText(R.string.capture_invalid);
			Toast.makeText(this, R.string.capture_invalid, Toast.LENGTH_SHORT).show();
		}
	}
}
