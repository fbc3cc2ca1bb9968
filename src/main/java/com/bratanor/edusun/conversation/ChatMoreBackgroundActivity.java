/*
 * Lets the user choose a chat background from system choices, the gallery or the camera. The
 * chosen image is scaled, saved under PhotoProcess.FILE_PATH and recorded in the database for the
 * chat id received in the "id" extra. A system background returns through request code 3, which
 * then opens a gallery preview. Request code 4 reads the picked path either from extras (result
 * code 2) or from a string list, then saves, records and confirms with a toast.
 */
package com.bratanor.edusun.conversation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.publicmodule.PublicModuleUtil;
import com.bratanor.util.FileUtils;
import com.bratanor.util.ImageUtil;
import com.bratanor.util.PhotoProcess;
import com.bratanor.util.UIHelper;

import java.util.List;

public class ChatMoreBackgroundActivity extends BaseActivity implements View.OnClickListener {

	/** 照相短传递数据 */
	private String photoPath = "";
	private String photoName = "";
	/**
	 * Chat id from the launching screen. When a background is saved, an id of "-1" is stored in
	 * the database as "0".
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_more_background);

		initView();
	}

	public void initView() {
		Button back_btn = (Button) findViewById(R.id.morebg_backbtn);
		RelativeLayout lay_gallery = (RelativeLayout) findViewById(R.id.morebg_gallery);
		RelativeLayout lay_camera = (RelativeLayout) findViewById(R.id.morebg_camera);

		back_btn.setOnClickListener(this);
		lay_gallery.setOnClickListener(this);
		lay_camera.setOnClickListener(this);
		findViewById(R.id.sys_bg).setOnClickListener(this);
		
		// getStringExtra returns null when the extra is missing, which replaces the empty default.
		id = getIntent().getStringExtra("id");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.morebg_backbtn:
			finish();
			break;
		case R.id.sys_bg:// 选择系统背景
			Intent intent = new Intent(this, ChooseBgActivity.class);
			intent.putExtra("id", id);
			startActivityForResult(intent, 3);
			break;
		case R.id.morebg_gallery:
			UIHelper.showGallery(this, 1, 4);
			break;
		case R.id.morebg_camera:
			UIHelper.showCamera(this);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 3://选择背景页面返回
			if(resultCode==RESULT_OK){
				// The path of the chosen system background is read from PublicModuleUtil and shown
				// in a preview. The stored path is then cleared so that a later pick cannot pick
				// up the old one.
				UIHelper.showGalleryPreview(this, 2, PublicModuleUtil.getPhotoPath(this), 4);
				PublicModuleUtil.setPhotoPath(this, "");
			}
			break;
		case 4:
			String path = "";
			Bitmap b = null;
			try {
				// Result code 2 carries extras with a type and a single path. A type of 0, an
				// empty path or missing data ends the handling without saving.
				if (resultCode == 2) {
					if (data != null) {
						if (data.getExtras() != null) {
							int type = data.getExtras().getInt("type");
							path = data.getExtras().getString("path");
							if (type == 0) {
								return;
							}
							if (path != null && !"".equals(path)) {
								b = PhotoProcess.revitionImage(path);
								String name = FileUtils.getFileName(path);
								// The saved copy keeps the name from FileUtils.getFileName but is
								// placed under PhotoProcess.FILE_PATH.
								path = PhotoProcess.FILE_PATH + name;

							} else {
								return;
							}
						}
					} else {
						return;
					}
				} else {
					// Any other result code is read as a list of paths. A missing or empty list
					// ends the handling without saving.
					if (data != null) {
						List<String> list = null;
						try {
							list = data.getStringArrayListExtra("path");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (list != null && list.size() > 0) {
							// The loop leaves path at the last entry, so with picks [p1, p2] only
							// p2 is scaled and saved.
							for (int i = 0; i < list.size(); i++) {
								path = list.get(i);
							}
							b = PhotoProcess.revitionImage(path);

							String name = FileUtils.getFileName(path);
							path = PhotoProcess.FILE_PATH + name;
						} else {
							return;
						}
					} else {
						return;
					}
				}

				// The bitmap is written before it is recycled; recycling it first would leave
				// nothing to save.
				ImageUtil.saveBackgroundImage(this, path, b, 70);
				if (b != null && !b.isRecycled()) {
					b.recycle(); // 回收图片所占的内存
				}
				// An id of "-1" is recorded as "0", and any other id, including null, is recorded
				// as it is.
				if("-1".equals(id)){
					DbUtil.getInstance().addBg("0", path);
				}else{
					DbUtil.getInstance().addBg(id, path);
				}
				Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

}
