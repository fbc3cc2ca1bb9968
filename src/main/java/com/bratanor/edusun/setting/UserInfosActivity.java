/*
 * Shows the signed-in user's profile, read from the local database, and lets the user edit single
 * fields through child activities whose results come back in onActivityResult. The avatar is
 * changed in steps: tap the head, pick camera or gallery, crop, save the JPEG into tempFile, then
 * the uploadpic thread uploads it and asks UserInfoHelper to store the new path. Outcomes from
 * UserInfoHelper, the upload thread and deleteChildInfo all arrive as messages on the activity's
 * handler, which updates views and the database on the main thread. tempFile, headPic and headUrl
 * carry the avatar from one step to the next, and listChild is shared with the child grid's
 * adapter.
 */
package com.bratanor.edusun.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.setting.model.QueryBonus;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.AllUtill;
import com.bratanor.util.CurrentDate;
import com.bratanor.util.FileProcess;
import com.bratanor.util.LogUtil;
import com.bratanor.util.QrHelper;
import com.bratanor.util.SharePreferenceUtil;
import com.bratanor.util.UIHelper;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.GroupGridView;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.widget.MarqueeText;
import com.bratanor.widget.MultipleActionSheet;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every clickable row and the head image are registered in initView with this activity as
 * listener, so onClick dispatches on the view id.
 */
public class UserInfosActivity extends BaseActivity implements View.OnClickListener{
	private static final String	TAG					= UserInfosActivity.class.getSimpleName();
	private RelativeLayout		layout_user_loginname;
	private RelativeLayout		layout_user_name;
	private RelativeLayout		layout_user_sex;
	private RelativeLayout		layout_user_tel;
	private RelativeLayout		layout_user_scan_qr_code;
	private RelativeLayout		layout_user_sing;
	private RelativeLayout		layout_user_email;
	private RoundedImageView	head;
	private Button				userInfo_btn_return;
	private GroupGridView		gv_childinfo;
	ChildInfoAdapter			adapter;
	/**
	 * Loaded once in onCreate for the current user id; the handler writes the new avatar path into
	 * it and saves it back through DbUtil.
	 */
	private UserInfo			userInfo			= null;
	private LoadingDialog		mLoadingDialog		= null;
	private Bitmap				headPic				= null;
	/**
	 * Created with a fresh name each time the head is tapped. The camera writes into it, saveImage
	 * overwrites it with the cropped JPEG, uploadpic uploads it, and the success message deletes
	 * it.
	 */
	private File				tempFile			= null;

	/**
	 * Holds the reply of the last upload; the handler resets it to "" after success or after
	 * message 1.
	 */
	private String				result				= "";

	private String				headUrl				= "";
	private String				url					= "";
	private String				loginName			= "";
	private String				tel					= "";
	private String				email				= "";

	/**
	 * Re-read from userInfo on every click; only "0" lets the login-name editor open.
	 */
	private String				isUpdateLoginName;

	/**
	 * Request codes 0 to 8 for startActivityForResult; each value is distinct, so onActivityResult
	 * can switch on them.
	 */
	private static final int	WRITER_SING			= 0;
	private static final int	PHOTO_REQUEST_CUT	= 1;
	private static final int	PHOTO_REQUEST_GALLERY	= 2;
	private static final int	PHOTO_REQUEST_TAKEPHOTO	= 3;

	private static final int	USER_SEX			= 4;	// 性别
	private static final int	USER_NAME			= 5;	// 姓名
	private static final int	USER_TEL			= 6;	// 电话
	private static final int	USER_LOGINNAME		= 7;	// 用户名
	private static final int	USER_EMAIL			= 8;
	private String				filePath;

	private List<ChInfo>		listChild;

	private TextView			tv_user_info_name;
	private TextView			tv_user_info_loginName;
	private MarqueeText			tv_sing;
	private TextView			tv_user_info_tel;
	private TextView			tv_user_info_sex;
	private TextView			tv_user_info_email;

	private TextView			tv_user_info_level;
	private TextView			tv_user_info_bonus;
	private DisplayImageOptions	options;
	private ImageLoader			imageLoader;

	private UserInfoHelper		userInfoHelper;

	private List<QueryBonus>	queryBonus;

	/**
	 * Index of the child row last long-pressed, passed to deleteChildInfo so the handler can
	 * remove that row.
	 */
	private int pos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_infos);
		userInfoHelper = new UserInfoHelper(handler);
		queryBonus = new ArrayList<QueryBonus>();
		userInfo = DbUtil.getInstance().getUserInfoById(StaticData.getInstance().getUserID());
		// A user with children uses the list from getStudents; otherwise an empty list keeps the
		// adapter's getCount working.
		if (userInfo.getStudents() != null && userInfo.getStudents().size() > 0) {
			listChild = userInfo.getStudents();
		} else {
			listChild = new ArrayList<ChInfo>();
		}
		initView();
		// The answer comes back through the handler. Case QUERYSUCCESS reads a List<QueryBonus>
		// from msg.obj.
		userInfoHelper.queryBonus("");
	}

	@Override
	protected void onDestroy() {
		// Frees the cropped avatar bitmap kept since setPicToView.
		if (headPic != null)
			headPic.recycle();
		System.gc();
		// A loading dialog still showing is dismissed before the activity's window goes away.
		if ((mLoadingDialog != null) && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		super.onDestroy();
	}

	private void initView() {
		layout_user_loginname = (RelativeLayout) findViewById(R.id.user_loginname);
		layout_user_name = (RelativeLayout) findViewById(R.id.user_name);
		layout_user_sex = (RelativeLayout) findViewById(R.id.user_sex);
		layout_user_tel = (RelativeLayout) findViewById(R.id.user_tel);
		layout_user_scan_qr_code = (RelativeLayout) findViewById(R.id.user_scan_qr_code);
		layout_user_sing = (RelativeLayout) findViewById(R.id.user_sing);
		layout_user_email = (RelativeLayout) findViewById(R.id.user_email);
		head = (RoundedImageView) findViewById(R.id.iv_user_head);
		userInfo_btn_return = (Button) findViewById(R.id.back_btn);

		gv_childinfo = (GroupGridView) findViewById(R.id.gv_childinfo);
		// The adapter shares listChild, so handler case 6 can remove a row and only needs
		// notifyDataSetChanged.
		adapter = new ChildInfoAdapter(UserInfosActivity.this, listChild);
		gv_childinfo.setAdapter(adapter);

		tv_user_info_name = (TextView) findViewById(R.id.user_info_name);
		tv_user_info_sex = (TextView) findViewById(R.id.user_info_sex);
		tv_user_info_loginName = (TextView) findViewById(R.id.user_info_loginname);
		tv_user_info_tel = (TextView) findViewById(R.id.user_info_tel);
		tv_user_info_level = (TextView) findViewById(R.id.user_info_level);
		tv_user_info_bonus = (TextView) findViewById(R.id.user_info_bonus);
		tv_sing = (MarqueeText) findViewById(R.id.user_info_tv_sing);
		tv_user_info_email = (TextView) findViewById(R.id.user_info_email);
		
		layout_user_loginname.setOnClickListener(this);
		userInfo_btn_return.setOnClickListener(this);
		layout_user_name.setOnClickListener(this);
		layout_user_sex.setOnClickListener(this);
		layout_user_tel.setOnClickListener(this);
		layout_user_scan_qr_code.setOnClickListener(this);
		layout_user_sing.setOnClickListener(this);
		layout_user_email.setOnClickListener(this);
		head.setOnClickListener(this);
		// Per-user photo directory on external storage; onClick creates it before naming a new
		// tempFile.
		filePath = AllUtill.getSDCardPath() + "eduSun/" + StaticData.getInstance().getUserID() + "/photo";
		// The image loader singleton is set up only if no earlier screen has already done so.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
			ImageLoader.getInstance().init(config);
		}

		// Avatars are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
		// pixel instead of 4.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		showDBData2UI();
	}

	/**
	 * Fills each row from userInfo, with placeholder text when a field is null or empty. Gender 0
	 * selects one label and any other value selects the other. It also caches loginName, tel and
	 * email in fields, and onClick's email branch reads the cached email.
	 */
	private void showDBData2UI() {
		if (userInfo != null) {
			url = userInfo.getHeadUrl();
			imageLoader.displayImage(url, head, options);
			
			if (userInfo.getRealName() != null && !userInfo.getRealName().equals("")) {
				tv_user_info_name.setText("" + userInfo.getRealName());
			} else {
				tv_user_info_name.setText("未设置");
			}
			if (userInfo.getGender() == 0) {
				tv_user_info_sex.setText("男");
			} else {
				tv_user_info_sex.setText("女");
			}
			loginName = userInfo.getLoginName();
			if (loginName != null && !loginName.equals("")) {
				tv_user_info_loginName.setText(loginName);
			} else {
				tv_user_info_loginName.setText("");
			}
			tel = userInfo.getTel();
			if (tel != null && !"".equals(tel)) {
				tv_user_info_tel.setText("" + tel);
			} else {
				tv_user_info_tel.setText("未绑定");
			}
			email = userInfo.getEmail();
			if (email != null && !"".equals(email)) {
				tv_user_info_email.setText("" + email);
			} else {
				tv_user_info_email.setText("未绑定");
			}
			if (userInfo.getSignature() != null && !"".equals(userInfo.getSignature())) {
				tv_sing.setText("" + userInfo.getSignature());
			} else {
				tv_sing.setText("未编辑");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each click first refreshes isUpdateLoginName and tel from the stored record.
		isUpdateLoginName = userInfo.getIsUpdateLoginName();
		tel = userInfo.getTel();
		// Builds the QR payload as JSON with codeType "1" and the user id as keyID. The local url
		// shadows the field of the same name.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("codeType", "1");
		map.put("keyID", userInfo.getId());
		String url = mapToJson(map);
		switch (v.getId()) {
		// Hands the shown name, the signature text and the full avatar URL back to the caller as
		// RESULT_OK. headUrl is still "" if nothing was uploaded in this session.
		case R.id.back_btn:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("userName", tv_user_info_name.getText().toString());
			bundle.putString("headUrl", "http://" + StaticData.getInstance().GetFileServerIP() + ":" + StaticData.getInstance().getFSPT() + headUrl);
			bundle.putString("Sing", tv_sing.getText().toString());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.iv_user_head:
			// The theme is set before the action sheet is built so that the sheet picks up its
			// style.
			setTheme(R.style.ActionSheetStyleIOS7);
			AllUtill.creatDir2SDCard(filePath);
			// A fresh photo name means each attempt writes to its own file in filePath.
			String photoName = CurrentDate.getPhotoName();
			tempFile = new File(filePath, photoName);
			MultipleActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("拍照", "从相册选择").setCancelableOnTouchOutside(true)
					.setListener(new MultipleActionSheet.ActionSheetListener() {

						@Override
						public void onOtherButtonClick(MultipleActionSheet actionSheet, int index) {
							// Button index 0 opens the camera and 1 the gallery; the cancel button
							// is handled by onCancel, which does nothing.
							switch (index) {
							case 0:
								Intent openameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
								// Any old file is removed so the camera writes a new image to the
								// "output" URI, which is the MediaStore output extra.
								if (tempFile.exists()) {
									tempFile.delete();
								}
								openameraintent.putExtra("output", Uri.fromFile(tempFile));
								startActivityForResult(openameraintent, PHOTO_REQUEST_TAKEPHOTO);
								break;
							case 1:
								// The gallery screen answers under PHOTO_REQUEST_GALLERY with a
								// "path" string list.
								UIHelper.showGallery(UserInfosActivity.this, 1, PHOTO_REQUEST_GALLERY);
								break;
							}
						}

						@Override
						public void onDismiss(MultipleActionSheet actionSheet) {
						}

						@Override
						public void onCancel(MultipleActionSheet actionSheet) {
						}
					}).show();
			break;
		case R.id.user_name:
			startActivityForResult(new Intent(this, ChangNameActivity.class), USER_NAME);
			break;
		case R.id.user_sex:
			startActivityForResult(new Intent(UserInfosActivity.this, SelectSexActivity.class), USER_SEX);
			break;
		case R.id.user_loginname:
			// Any value other than "0", null included, shows the one-time-change toast instead.
			if ("0".equals(isUpdateLoginName)) {
				startActivityForResult(new Intent(this, ChangLoginNameActivity.class), USER_LOGINNAME);
			} else {
				Toast.makeText(this, "登录名只能修改一次", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.user_tel:
			// With no bound phone the bind screen opens without a result; otherwise the
			// bound-phone screen returns a new number under USER_TEL.
			if ("".equals(tel) || tel == null) {
				startActivity(new Intent(this, SetBoundTelActivity.class));
			} else {
				startActivityForResult(new Intent(this, BoundTelNumActivity.class), USER_TEL);
			}
			break;
		case R.id.user_email:
			if ("".equals(email) || email == null) {
				startActivity(new Intent(this, SetBoundEmailActivity.class));
			} else {
				startActivityForResult(new Intent(this, BoundEmailActivity.class), USER_EMAIL);
			}
			break;
		case R.id.user_scan_qr_code:
			// The dialog receives the JSON payload built above in the local url.
			AlertDialog dlg = QrHelper.genQrDialog(this, userInfo.getHeadUrl(), userInfo.getRealName(), userInfo.getLoginName(), url);
			dlg.show();
			break;
		case R.id.user_sing:
			String s = tv_sing.getText().toString();
			LogUtil.d(TAG, s);
			startActivityForResult(new Intent(this, SingActivity.class), WRITER_SING);
			break;
		}
	}

	public void hiddenInputEnabled() {
		// peekDecorView returns null before the window's decor exists, and the token can be null
		// when the view is detached; both are checked before hiding the keyboard.
		View v = getWindow().peekDecorView();
		if (v != null && v.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. For OK results, external storage must be mounted for
		// every request code, the text fields included, or a toast is shown and nothing changes.
		if (resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(getApplicationContext(), R.string.sd_use, Toast.LENGTH_SHORT).show();
				return;
			}
			switch (requestCode) {
			case PHOTO_REQUEST_GALLERY:
				String path = "";
				if (data != null) {
					List<String> list = null;
					try {
						list = data.getStringArrayListExtra("path");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (list != null) {
						if (list.size() > 0) {
							// The loop leaves path at the last entry; for ["a.jpg", "b.jpg"] only
							// b.jpg is cropped.
							for (int i = 0; i < list.size(); i++) {
								path = list.get(i);
							}
							// The crop is a 120 by 120 pixel square.
							startPhotoZoom(Uri.fromFile(new File(path)), 120);
						}
					}
				}
				break;
			case PHOTO_REQUEST_TAKEPHOTO:
				// The camera has already written the full image into tempFile, so that file is
				// cropped.
				if (tempFile != null) {
					startPhotoZoom(Uri.fromFile(tempFile), 120);
				}
				break;
			case PHOTO_REQUEST_CUT:
				// Because the crop was started with return-data true, the cropped bitmap comes
				// back in the extras under "data".
				setPicToView(data);
				break;
			case USER_SEX:
				if (data != null) {
					String sex = data.getStringExtra("gender");
					// "1" picks the label that showDBData2UI uses for any non-zero gender; every
					// other value, null included, picks the other.
					if ("1".equals(sex)) {
						tv_user_info_sex.setText("女");
					} else {
						tv_user_info_sex.setText("男");
					}
				}
				break;
			case USER_NAME:
				if (data != null) {
					String userName = data.getStringExtra("userName");
					tv_user_info_name.setText(userName);
				}
				break;
			case USER_TEL:
				if (data != null) {
					// The field is updated too, so the next click on the phone row sees the new
					// number.
					tel = data.getStringExtra("tel");
					tv_user_info_tel.setText(tel);
				}
				break;
			case USER_LOGINNAME:
				if (data != null) {
					loginName = data.getStringExtra("loginName");
					tv_user_info_loginName.setText(loginName);
				}
				break;
			case USER_EMAIL:
				if (data != null) {
					email = data.getStringExtra("email");
					tv_user_info_email.setText(email);
				}
				break;
			case WRITER_SING:
				if (data != null) {
					String sing = data.getStringExtra("sing");
					tv_sing.setText(sing);
				}
				break;
			}
		}
	}

	/**
	 * Runs the upload off the main thread. A non-empty reply becomes the avatar path in userInfo
	 * and headUrl, and changeUserhead reports back as SET_INFOMSG_SUCCESS or SET_INFOMSG_FAIL. An
	 * empty reply posts message 1.
	 */
	public class uploadpic extends Thread {
		@Override
		public void run() {
			result = FileProcess.uploadFile(tempFile);
			if (!"".equals(result) && result.length() > 0) {
				// The result is the file's path on the server (src followed directly by hashCode),
				// stored as the avatar path.
				StringBuilder sb = new StringBuilder();
				sb.append(result);
				userInfo.setHeadUrl(sb.toString());
				userInfoHelper.changeUserhead(sb.toString());
				headUrl = sb.toString();
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Created during construction on the main thread, so it runs there, and every message below
	 * may touch views.
	 */
	Handler	handler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the cropped bitmap, saves the new path to the database and stores the full URL
			// in the "UserLoginCon" preferences with the saved id and password. The temporary JPEG
			// is then deleted.
			case UserInfoHelper.SET_INFOMSG_SUCCESS:
				head.setImageBitmap(headPic);
				userInfo.setHeadUrl(headUrl);
				DbUtil.getInstance().updateUserInfo(userInfo);
				SharePreferenceUtil util = new SharePreferenceUtil(UserInfosActivity.this, "UserLoginCon");
				util.setUserPasswordAndheadurl(util.getId(), util.getPasswd(), "http://" + StaticData.getInstance().GetFileServerIP() + ":" + StaticData.getInstance().getFSPT() + headUrl);
				result = "";
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
				Toast.makeText(UserInfosActivity.this, "修改头像成功!", Toast.LENGTH_SHORT).show();
				break;
			case UserInfoHelper.SET_INFOMSG_FAIL:
				Toast.makeText(UserInfosActivity.this, "修改头像失败！", Toast.LENGTH_SHORT).show();
				break;
			case UserInfoHelper.MSG_OTHER:
				// A loading dialog that is still showing is closed before msg.obj's text is shown.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(UserInfosActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			// Posted by uploadpic when the upload reply is empty.
			case 1:
				result = "";
				Toast.makeText(UserInfosActivity.this, "修改头像失败！", Toast.LENGTH_SHORT).show();
				break;
			case UserInfoHelper.QUERYSUCCESS:
				// Only the first entry is read. An empty or null level shows a placeholder, and a
				// bonus of "35" shows as "35分", with "0分" when it is missing.
				queryBonus = (List<QueryBonus>) msg.obj;
				if (queryBonus != null && queryBonus.size() > 0) {
					if ("".equals(queryBonus.get(0).getLEVEL()) || queryBonus.get(0).getLEVEL() == null) {
						tv_user_info_level.setText("等级");
					} else {
						tv_user_info_level.setText(queryBonus.get(0).getLEVEL());
					}
					if ("".equals(queryBonus.get(0).getINTE()) || queryBonus.get(0).getINTE() == null) {
						tv_user_info_bonus.setText("0分");
					} else {
						tv_user_info_bonus.setText(queryBonus.get(0).getINTE() + "分");
					}
				}
				break;
			// msg.arg1 is the row index sent by deleteChildInfo. The row leaves the shared list,
			// the grid redraws, and userInfo is saved again.
			case 6:
				int position = msg.arg1;
				listChild.remove(position);
				adapter.notifyDataSetChanged();
				DbUtil.getInstance().updateUserInfo(userInfo);
				Toast.makeText(UserInfosActivity.this, "删除孩子信息成功", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(UserInfosActivity.this, "删除孩子信息失败", Toast.LENGTH_SHORT).show();
				break;
			// Carries the server's error text when the delete request did not succeed.
			case 8:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Asks a crop activity for a square crop of size pixels per side, returned inline as a bitmap
	 * under PHOTO_REQUEST_CUT.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX,aspectY时宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private void setPicToView(Intent picdata) {
		// picdata is the crop result; without extras nothing is saved or uploaded.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// headPic stays referenced until message SET_INFOMSG_SUCCESS shows it, and it is
			// recycled in onDestroy.
			headPic = bundle.getParcelable("data");
			saveImage(headPic);
			// The upload starts once tempFile exists as a reference, even if saveImage caught an
			// error.
			if (tempFile != null) {
				uploadpic mpicThread = new uploadpic();
				mpicThread.start();
			}
		}
	}

	/**
	 * Compresses to JPEG at quality 100 in memory first and writes tempFile only when bytes were
	 * produced, so a null bitmap leaves the file as it was. Errors, out-of-memory included, are
	 * printed and not passed on.
	 */
	private void saveImage(Bitmap bitmap) {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			}
			byte[] bmpBytes = baos.toByteArray();

			if (bmpBytes.length != 0) {
				// The old file is removed before the new bytes are written.
				if (tempFile.exists()) {
					tempFile.delete();
				}
				FileOutputStream fos = new FileOutputStream(tempFile);
				fos.write(bmpBytes);
				fos.close();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			baos = null;
		}
	}

	/**
	 * Backs the child grid with the activity's listChild; item ids are the row positions.
	 */
	public class ChildInfoAdapter extends BaseAdapter {
		private Context	context;
		private List<ChInfo>	list;
		public ChildInfoAdapter(Context context, List<ChInfo> list){
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHoler holder;
			// A new row is inflated only when there is no view to reuse; reused rows get their
			// holder back from the tag.
			if(convertView==null){
				convertView = LayoutInflater.from(UserInfosActivity.this).inflate(R.layout.list_item_childinfo, null);
				holder = new ViewHoler();
				holder.tv_child_name = (TextView) convertView.findViewById(R.id.child_name);
				holder.tv_child_sex = (TextView) convertView.findViewById(R.id.child_sex);
				holder.tv_child_class = (TextView) convertView.findViewById(R.id.child_class);
				convertView.setTag(holder);
			}else {
				holder = (ViewHoler) convertView.getTag();
			}
			final ChInfo students = list.get(position);
			if(students != null){
				String childName = students.getRealName();
				String childSex = students.getGender();
				String childClass = students.getClsName();
				if(!"".equals(childName) && childName != null){
					holder.tv_child_name.setText(childName);
				}
				if("1".equals(childSex)){
					holder.tv_child_sex.setText(" 女");
				}else {
					holder.tv_child_sex.setText("男");
				}
				// A child with no class gets a long-press delete listener. A child with a class
				// clears it, so a reused view does not keep the listener of another child.
				if("".equals(childClass) || childClass == null){
					holder.tv_child_class.setText("未加入班级");
					// only children without a class can be deleted by long press
					convertView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View view) {
							// The tapped position is copied into the activity so the confirm
							// callback deletes that row.
							pos = position;
							new ConfirmDialog(UserInfosActivity.this)
							.setTitle("提示")
							.setContent("确定删除此孩子信息?")
							.setConfirm_cancel("取消")
							.setConfirm_ok("确认")
							.setCancelables(false)
							.setCancelListener(null)
							.setOkListener(new ConfirmDialog.ConfirmOkListener() {
								@Override
								public void onConfirmOkClick() {
									deleteChildInfo(students.getId(), pos);
								}
							}).show();
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
				}else {
					holder.tv_child_class.setText(childClass);
					convertView.setOnLongClickListener(null);
				}
			}
			return convertView;
		}
		
		
	}

	class ViewHoler{
		TextView tv_child_name,tv_child_sex,tv_child_class;
	}

	/**
	 * Sends the child's id as "CID" with request code "EDU1110" through the app's HTTP factory.
	 * The listener turns the reply into handler message 6 with the row index, 7 for a refused
	 * delete, or 8 with the error text.
	 */
	private void deleteChildInfo(String cId, final int positions) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("CID", cId);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(ResponseBean bean) {
				String returnMsg = bean.errorMsg;
				Message msg = handler.obtainMessage();
				// Success is detected by comparing errorMsg with a fixed text; then an STA of "0"
				// in the first entry means the child was deleted.
				if (returnMsg.equals("请求成功")) {
					List<DELETECHILD> l = bean.resolveToListByGson(bean.success, DELETECHILD.class);
					String ret = l.get(0).getSTA();
					if ("0".equals(ret)) {
						msg.what = 6;
						msg.arg1 = positions;
					} else {
						msg.what = 7;
					}
				} else {
					msg.obj = returnMsg;
					msg.what = 8;
				}
				handler.sendMessage(msg);
			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1110");
	}

	/**
	 * Serializes any string-keyed map with a default Gson, as used for the QR payload in onClick.
	 */
	public static <T> String mapToJson(Map<String, T> map) {  
		Gson gson = new Gson();  
		String jsonStr = gson.toJson(map);  
		return jsonStr;
	}

	/**
	 * Gson target for each entry of the delete reply; Gson matches JSON keys to field names, so
	 * the field must stay named STA.
	 */
	public class DELETECHILD {
		private String STA;
		public String getSTA() {
			return STA;
		}
		public void setSTA(String sTA) {
			STA = sTA;
		}
	}
}
