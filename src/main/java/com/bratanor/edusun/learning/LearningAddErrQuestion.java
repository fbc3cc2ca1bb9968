/*
 * Screen for entering one error-question record: the user picks a subject from names read from the
 * local database, types text, attaches media through picVioceView, then sends. Sending runs in
 * order: sendWork validates the input, a background thread uploads images and builds a
 * comma-joined filePath, checkKeyWork screens the text for keywords, and sendErrQuestion posts the
 * EDU2003 request. Each stage reports back through the handler by message code, and the handler
 * drives the loading dialog, the toasts and the final finish with RESULT_OK. The fields isSuccess,
 * filePath, status and returnMsg carry results from one stage to the next.
 */
package com.bratanor.edusun.learning;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.main.CheckKeyWordHelper;
import com.bratanor.edusun.main.notice.NewClassNoticeActivity;
import com.bratanor.edusun.model.HCourse;
import com.bratanor.edusun.publicmodule.PublicModuleUtil;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.FileProcess;
import com.bratanor.util.FileUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.PhotoProcess;
import com.bratanor.widget.AlertsDialog;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.widget.PicVioceView;
import com.bratanor.xml.bean.KeyWord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LearningAddErrQuestion extends BaseActivity implements View.OnClickListener {

	private TextWatcher textWatchContent = null;
	
	private LinearLayout layout_subjectview;	//选择科目layout

	private String select_course = null;		//选择的课程
	private TextView btn_subject;				//选择科目按钮

	/**
	 * Subject names shown in subListView, filled by getSubCourseForDB; empty when the database
	 * returns no rows.
	 */
	private String[] courseName;
	
	/**
	 * Media entries handed to picVioceView.setlist; sendMedia reads each map's "type" and "path"
	 * keys, and clearMediaList empties it.
	 */
	private List<Map<String, Object>> gridList = null;

	/**
	 * Set to "0" by the request callback on a positive SUCCESS count; handler case 1 finishes the
	 * screen only then.
	 */
	private String status;
	/**
	 * Failure text from the request callback; empty means success, otherwise handler case 1 shows
	 * it as a toast.
	 */
	private String returnMsg;

	/**
	 * Written on the send thread by sendMediaThread; false makes sendErrQuestion post message 4
	 * instead of sending.
	 */
	private boolean isSuccess = false;
	
	private LoadingDialog mLoadingDialog = null;
	private static final String TAG = NewClassNoticeActivity.class.getSimpleName();

	/**
	 * Message codes for keyword-check results, distinct from the small codes 0, 1, 4 and 5 that
	 * the handler also handles.
	 */
	private static final int CHECK_KEYWORD_FAILURE = 268435456;
	private static final int CHECK_KEYWORD_SUCCESS = 268435457;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_errquestion);
		initView();
		getSubCourseForDB();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LinearLayout view2 = (LinearLayout) findViewById(R.id.lay_content);
		ScrollView view1 = (ScrollView) findViewById(R.id.notice_scroll);
		// Grows the editor so the content layout fills the scroll view: with scroll height 1000,
		// layout 700 and editor 200, the minimum becomes 500. If the layout is taller than the
		// scroll view, the difference is negative and the minimum drops below the current height.
		int h1 = view1.getHeight();
		int h2 = view2.getHeight();
		int h3 = edt_content.getMeasuredHeight();
		edt_content.setMinHeight(h3 + h1 - h2);

		super.onWindowFocusChanged(hasFocus);
	}
	
	private ListView subListView;
	//得到科目
	private void getSubCourseForDB() {
		// Joins the subject names with commas and splits them back, so names "Math" and "Art" give
		// a two-entry array; a name that itself holds a comma becomes several entries.
		List<HCourse> listcourse = DbUtil.getDatabase(this, "").getErrorQuestionSubName();
		String courseStr = "";
		if (listcourse != null && listcourse.size() > 0) {
			for (int i = 0; i < listcourse.size(); i++) {
				if (i == 0) {
					courseStr = listcourse.get(i).getSNAME();
				} else {
					courseStr = courseStr + "," + listcourse.get(i).getSNAME();
				}
			}
			courseName = courseStr.split(",");
		}else{
			courseName = new String[0];
		}
		// Each row is the default simple_list_item_1 view, recoloured dark grey and set to text
		// size 18.
		subListView.setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, courseName) {
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView=(TextView) super.getView(position, convertView, parent);
				textView.setTextColor(0xff333333);
				textView.setTextSize(18);
				return textView;
			}	
			});
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Picking a subject hides the list, stores the row text as select_course (later
				// sent as SUBID) and shows it on the subject button.
				layout_subjectview.setVisibility(View.INVISIBLE);
				select_course = arg0.getAdapter().getItem(arg2).toString();
				btn_subject.setText("选择科目："+select_course);
			}
			
		});
	}

	/*
	 * 初始化界面
	 */
	private EditText edt_content;
	private PicVioceView picVioceView;
	private Button btn_back;
	private TextView btn_send;
	/**
	 * Binds views and listeners; it must run before getSubCourseForDB, which uses subListView, and
	 * before onWindowFocusChanged, which uses edt_content.
	 */
	private void initView() {
		layout_subjectview = (LinearLayout) findViewById(R.id.errq_layout_subjectview);
		subListView=(ListView) findViewById(R.id.errq_subjectview);
		btn_subject = (TextView) findViewById(R.id.question_row_subject);
		btn_subject.setOnClickListener(this);

		
		edt_content = (EditText) findViewById(R.id.new_work_edit_content);
		picVioceView = (PicVioceView) findViewById(R.id.pic_view);
		picVioceView.setEditText(edt_content);

		btn_back = (Button) findViewById(R.id.new_work_btn_back);
		btn_send = (TextView) findViewById(R.id.errquestion_send_btn);
		
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		findViewById(R.id.notice_camera_tool).setOnClickListener(this);
		findViewById(R.id.layout_tool).setOnClickListener(this);

		// The editor gets a touch listener rather than a click listener, so showKeybord runs on
		// every finger lift.
		edt_content.setOnTouchListener(touchListener);

		gridList = new ArrayList<Map<String, Object>>();
		picVioceView.setlist(gridList, new View[]{edt_content, btn_back, btn_send,
				findViewById(R.id.layout_tool), findViewById(R.id.notice_camera_tool),});

		// Photo count, voice count and photo path in PublicModuleUtil are reset when the screen is
		// built; onActivityResult case 2 reads the stored photo path.
		PublicModuleUtil.setPhotoCount(this, 0);
		PublicModuleUtil.setVoiceCount(this, 0);
		PublicModuleUtil.setPhotoPath(this, "");
		watchTextLength();
	}

	@Override
	protected void onPause() {
		// Stops any playback in picVioceView when the screen leaves the foreground.
		picVioceView.stopPlay();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_work_btn_back:
			showEditTip();
			break;
		case R.id.new_work_edit_content:
			showKeybord();
			break;
		case R.id.notice_camera_tool:
			// Hides the subject list and the keyboard, shows the media panel and selects index 0
			// in it.
			layout_subjectview.setVisibility(View.INVISIBLE);
			picVioceView.setVisibility(View.VISIBLE);
			picVioceView.setSelect(0);
			hiddenInputEnabled();
			break;
		case R.id.layout_tool:
			break;
		case R.id.errquestion_send_btn:
			sendWork();
			// The media panel is hidden even when sendWork rejects the input.
			picVioceView.setVisibility(View.GONE);
			break;
		case R.id.question_row_subject:
			// Routed through handler message 5, which toggles the subject list.
			handler.sendEmptyMessage(5);
			break;
		default:
			
			break;
		}
	}

	private void sendWork() {
		// Checks run in order: a subject must be picked first, then either text or at least one
		// media entry is needed; only then does the send thread start.
		if (select_course == null) {
			Toast.makeText(this, "请选择科目", Toast.LENGTH_SHORT).show();
		} else if (edt_content.getText().toString().length() < 1 && (gridList == null || gridList.isEmpty())) {
			Toast.makeText(this, "请输入备注或加入图片", Toast.LENGTH_SHORT).show();
		} else {
			sendMediaThread();

		}
	}

	private void sendMediaThread() {
		new Thread() {
			public void run() {
				// Uploads and the keyword check run off the main thread; message 0 first asks the
				// handler to show the loading dialog.
				handler.sendEmptyMessage(0);
				if (gridList != null && gridList.size() >= 1) {
					isSuccess = sendMedia();
				} else {
					// With no media there is nothing to upload, so the send counts as successful.
					isSuccess = true;
				}
				// Runs after isSuccess is set, because its handler result later calls
				// sendErrQuestion, which reads isSuccess.
				checkKeyWork();
			};
		}.start();
	}

	private String filePath = "";

	private boolean sendMedia() {
		// Reset on each send, so upload paths from an earlier attempt are not included.
		filePath = "";
		if (gridList != null && gridList.size() > 0) {
			Bitmap bmp = null;
			for (int i = 0; i < gridList.size(); i++) {
				Map<String, Object> map = null;
				try {
					map = gridList.get(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (map != null) {
					String mediaType = (String) map.get("type");
					Log.i("upload filetype=", mediaType);
					// Only entries with type "1" are uploaded; other types are skipped here and
					// add nothing to filePath.
					if (mediaType.equals("1")) {
						String path = (String) map.get("path");
						try {
							// The image goes through PhotoProcess.revitionImage and is saved again
							// under its original file name; if decoding yields null, the entry is
							// skipped.
							bmp = PhotoProcess.revitionImage(path);
						} catch (Exception e) {
						}
						if (bmp != null) {
							String temppath = "";
							try {
								temppath = PhotoProcess.saveBitmapToFile(bmp, path.substring(path.lastIndexOf("/") + 1, path.length()));
							} catch (Exception e) {
							}
							// The bitmap is recycled once saved, before the upload starts.
							if (bmp != null && !bmp.isRecycled()) {
								bmp.recycle();
								bmp = null;
							}
							File file = new File(temppath);
							String result = "";
							// GIF files, matched by suffix or by case-insensitive extension,
							// upload the original file instead of the re-saved copy.
							if (path.endsWith(".gif") || path.substring(path.lastIndexOf(".") + 1, path.length()).equalsIgnoreCase("gif")) {
								result = FileProcess.uploadFile(new File(path));
							} else {
								result = FileProcess.uploadFile(file);
							}
							// An empty upload result stops the loop and fails the whole send,
							// leaving filePath with only the earlier results.
							if (result.equals(""))
								return false;
							// FileProcess.uploadFile answers the stored file's path (src + hashCode).
							if ("".equals(filePath)) {
								filePath = result;
							} else {
								filePath += "," + result;
							}
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Runs on the main thread from the handler after the keyword check passes.
	 */
	private void sendErrQuestion() {
		if (isSuccess) {
				Map<String, String> mMap = new HashMap<String, String>();
				// CONTENT and PICURL are added only when non-empty; SUBID holds the subject name
				// picked from the list.
				if (edt_content.getText().toString().length() > 0)
					mMap.put("CONTENT", edt_content.getText().toString());
				if (!"".equals(filePath))
					mMap.put("PICURL", filePath);
				mMap.put("SUBID", select_course);

				RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(ResponseBean bean) {
						Log.i("LearningAddErrQuestion", bean.json);
						int intsuc = 0;
						// Failure is assumed until the response proves success.
						returnMsg = "发送失败";
						// Success needs the quoted 请求成功 text in bean.ret at an index above 0, and
						// a SUCCESS value that parses to a positive int once brackets and quotes
						// are stripped: ["1"] gives 1.
						if (bean.ret != null && (bean.ret.indexOf("\"请求成功\"") > 0)) {
							intsuc = Integer.valueOf(bean.success.replace("[", "").replace("]", "").replace("\"", ""));
							if (intsuc > 0) {
								returnMsg = "";
								status = "0";
							}
						}
						// Message 1 is sent whether or not the request succeeded; the handler
						// decides from returnMsg and status.
						handler.sendEmptyMessage(1);
					}
				};
				EduSunApp.getInstance().mHttpFactory.helper(mMap, listener, "EDU2003");
		} else {
			handler.sendEmptyMessage(4);
		}

	}

	/**
	 * Created with no looper argument while the activity is constructed on the main thread, so its
	 * messages are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The dialog is created once and reused for later sends.
				if (mLoadingDialog == null) {
					mLoadingDialog = new LoadingDialog(LearningAddErrQuestion.this, "正在发送...");
				}
				mLoadingDialog.show();
				break;
			case 1:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				// A non-empty returnMsg wins; otherwise status "0" clears the form and returns
				// RESULT_OK to the caller.
				if (!(returnMsg.equals(""))) {
					Toast.makeText(LearningAddErrQuestion.this, returnMsg, Toast.LENGTH_SHORT).show();
				} else if ("0".equals(status)) {
					clear();
					Intent mIntent = new Intent(LearningAddErrQuestion.this, LearningErrorActivity.class);
					setResult(RESULT_OK, mIntent);
					finish();
				} else if ("1".equals(status)) {
					Toast.makeText(LearningAddErrQuestion.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// Message 4 follows a failed media upload, reported by sendErrQuestion.
			case 4:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(LearningAddErrQuestion.this, "发送图片或语音失败,请重新发送!", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Toggles the subject list; opening it also hides the media panel.
				if (layout_subjectview.getVisibility() == View.VISIBLE) {
					layout_subjectview.setVisibility(View.INVISIBLE);
				}else{
					picVioceView.setVisibility(View.GONE);
					layout_subjectview.setVisibility(View.VISIBLE);
				}
				break;
			// The toast shows even when no dialog is open, and the send stops here.
			case CHECK_KEYWORD_FAILURE:
				if (mLoadingDialog != null && mLoadingDialog.isShowing())
					// 网络异常，请重试
					mLoadingDialog.dismiss();
				Toast.makeText(LearningAddErrQuestion.this, R.string.net_status_no_good, Toast.LENGTH_SHORT).show();
				break;
			case CHECK_KEYWORD_SUCCESS:
				// Carries the keyword list parsed in checkKeyWork, which may be null.
				ArrayList<KeyWord> keyWords = (ArrayList<KeyWord>) msg.obj;
				// A null or empty list, or an empty KEY on the first entry, means no blocked words
				// and the send proceeds; otherwise every KEY is listed with a trailing space, for
				// example "x y ", and nothing is sent.
				if (keyWords != null && !keyWords.isEmpty()) {
					KeyWord keyWord = keyWords.get(0);
					if (TextUtils.isEmpty(keyWord.getKEY())) {
						sendErrQuestion();
					} else {
						if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}
						StringBuilder str = new StringBuilder();
						for (int i = 0; i < keyWords.size(); i++) {
							str.append(keyWords.get(i).getKEY() + " ");
						}
						new AlertsDialog(LearningAddErrQuestion.this).setContent(String.format("内容含有敏感词汇:%s", str.toString())).setTitle("提示").setAlert("确定").show();
					}
				} else {
					sendErrQuestion();
				}
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 检测关键字
	 */
	private void checkKeyWork() {
		// Sends the editor text to CheckKeyWordHelper; this is called from the send thread.
		new CheckKeyWordHelper().checkKeyword(edt_content.getText().toString(), new CheckKeyWordHelper.ResponseCallBack() {
			@Override
			public void onResult(String result) {
				Log.i("NewClassNoticeActivity", result);
				Message msg = Message.obtain();
				// An empty reply, or one without 请求成功, is treated as a network failure.
				if (TextUtils.isEmpty(result) || !result.contains("请求成功")) {
					// 网络异常，请重试
					msg.what = CHECK_KEYWORD_FAILURE;
				} else {
					// The SUCCESS field is parsed with Gson into KeyWord objects.
					String successStr = JsonUtil.getGsonValueByKey(result, "SUCCESS");
					ArrayList<KeyWord> keywords = JsonUtil.parserGsonToArray(successStr, new TypeToken<List<KeyWord>>() {
					});
					msg.what = CHECK_KEYWORD_SUCCESS;
					msg.obj = keywords;
				}
				// Results go through the handler, so the dialog and toasts are updated on the main
				// thread.
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 is an image list, 2 a camera photo, 3 and 4 video; some branches of 3
		// and 4 return before super.onActivityResult.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				List<String> list = null;
				try {
					list = data.getStringArrayListExtra("path");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						picVioceView.addImg(list.get(i));
					}
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// The camera path is kept in PublicModuleUtil and cleared afterwards, whatever the
				// result.
				String photoPath = PublicModuleUtil.getPhotoPath(this);
				if (photoPath != null && !"".equals(photoPath))
					picVioceView.addImg(photoPath);
			}
			PublicModuleUtil.setPhotoPath(this, "");
			break;
		case 3:
			// Code 3 expects result code 10 and a videoPath extra; an empty path returns at once.
			if (resultCode == 10 && data.getExtras() != null) {
				String videoPath = "";
				try {
					videoPath = data.getExtras().getString("videoPath");
					LogUtil.d(TAG, "videoPath:" + videoPath);
					if (videoPath != null && !"".equals(videoPath)) {
						picVioceView.addVideo(videoPath);
						break;
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				String videoPath = "";
				List<String> videoList = null;
				if (data != null) {
					try {
						videoList = data.getStringArrayListExtra("path");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (videoList != null && videoList.size() > 0) {
							// Only the last path in the list is kept: "a.mp4" then "b.mp4" leaves
							// b.mp4.
							for (int i = 0; i < videoList.size(); i++) {
								videoPath = videoList.get(i);
							}
						}
						File file = new File(videoPath);
						if (file != null && file.exists()) {
							// Videos are accepted only under 6000000 as measured by
							// FileUtils.getFileSize; larger files and missing files show a toast
							// instead.
							if (FileUtils.getFileSize(videoPath) < 6000000L) {
								picVioceView.addVideo(videoPath);
							} else {
								Toast.makeText(this, getString(R.string.select_file_size), Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, getString(R.string.select_file_fail), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					return;
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Empties the media list and closes the loading dialog before the activity goes away.
		clearMediaList();
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		super.onDestroy();
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				showKeybord();
			}
			// Returning false lets the EditText still handle the touch itself.
			return false;
		}
	};

	private void hiddenInputEnabled() {
		// peekDecorView can return null before the window is set up, so the keyboard is hidden
		// only when a window token exists.
		View v = getWindow().peekDecorView();
		if (v != null && v.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	private void showKeybord() {
		// The media panel is hidden before the keyboard is requested.
		picVioceView.setVisibility(View.GONE);
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.showSoftInput(edt_content, InputMethodManager.SHOW_IMPLICIT);
	}

	private void clear() {
		edt_content.setText("");
		clearMediaList();
	}

	private void clearMediaList() {
		// Resets the stored photo count and path and empties gridList; the voice count is left as
		// it is.
		PublicModuleUtil.setPhotoCount(this, 0);
		PublicModuleUtil.setPhotoPath(this, "");
		gridList.clear();
	}

	private void showEditTip() {
		// Both the back control and the system back key discard text and media and close the
		// screen with no prompt.
		hiddenInputEnabled();
		clear();
		finish();
	}

	@Override
	public void onBackPressed() {
		showEditTip();
	}
	
	public void watchTextLength(){

        textWatchContent = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
                String e =edt_content.getText().toString();

                // Only warns at 500 or more characters: the text is not cut, and the toast repeats
                // on each further edit.
                if(e.length()>=500){
                    Toast.makeText(LearningAddErrQuestion.this, "内容长度必须在500字以内", Toast.LENGTH_SHORT).show();
                }
				
			}
		};

        edt_content.addTextChangedListener(textWatchContent);
    }

}
