/*
 * Lets a user write a class notice with a title, body text, attached media and chosen recipients,
 * then submits it to the server. Recipients come back from SelectStudentActivity through
 * onActivityResult. Media entries live in gridList, which is shared with picVioceView. Sending
 * runs in a fixed order: sendWork checks the input, a background thread uploads the media and
 * joins the returned paths, the body is checked against a keyword service, and only then does
 * sendNotice post the request. The handler brings each step's outcome back to the main thread by
 * message code, and it drives the loading dialog, the final result and the exit.
 */
package com.bratanor.edusun.main.notice;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.adapter.PeopleAdapter;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.main.CheckKeyWordHelper;
import com.bratanor.edusun.main.work.HomeWorkTActivity;
import com.bratanor.edusun.publicmodule.PublicModuleUtil;
import com.bratanor.edusun.publicmodule.SelectStudentActivity;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.FileProcess;
import com.bratanor.util.FileUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.PhotoProcess;
import com.bratanor.util.VoiceProcess;
import com.bratanor.widget.AlertsDialog;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.widget.PicVioceView;
import com.bratanor.xml.bean.KeyWord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 新建班级通知界面
 */
public class NewClassNoticeActivity extends BaseActivity implements
        View.OnClickListener {

    private final static String TAG = NewClassNoticeActivity.class
            .getSimpleName();
    /**
     * edt_title must be non-empty to send and is posted as TITLE. edt_content is the body; it is
     * checked for keywords and posted as CONT.
     */
    private EditText edt_content, edt_title;//edt_title = 添加标题
    private PicVioceView picVioceView;
    private GridView gv_people;
    private Button btn_back, btn_list, btn_obj, btn_send;
    private TextWatcher textWatchContent = null;
    /**
     * This is the same list instance that initView hands to picVioceView. Its maps carry "type",
     * "path" and "name" keys, which sendMedia reads and updates.
     */
    private List<Map<String, Object>> gridList = null;
    /**
     * Captured from edt_content in sendWork. It is then read by the keyword check and by
     * sendNotice, so both use the text as it was when the user pressed send.
     */
    private String content = "";
    private String filePath = "";// 编辑内容图片视频上传成功后返回的的路径
    /**
     * Set by the send-request callback and read in handler case 1. An empty value means the server
     * reported success; any other text is shown as a toast.
     */
    private String returnMsg;
    private String status;
    private String message;
    /**
     * Recipient ids from the picker result. sendWork refuses to send while it is null or empty,
     * and sendNotice posts it as REID.
     */
    private String selectStudentId;
    /**
     * Written on the upload thread and read later on the main thread by sendNotice, which runs
     * only after the keyword check replies.
     */
    private boolean isSuccess = false;
    private ArrayList<String> selectStudentName = new ArrayList<String>();
    private ArrayList<String> selectClassName = new ArrayList<String>();

    private Map<String, String> Hid = new HashMap<String,
            String>();
    private LoadingDialog mLoadingDialog = null;
    private ArrayList<String> listClassID = new ArrayList<>();
    private CheckBox notice_send_sms; //发送短信

    /**
     * Overwritten from notice_send_sms on each send, so this default only holds until the first
     * send.
     */
    private String issm = "1";//0表示不发短信,1表示发短信

    /**
     * These codes sit far above the plain codes 0, 1 and 4 that the handler also switches on, so
     * the two sets cannot collide.
     */
    private static final int CHECK_KEYWORD_FAILURE = 0x10000000;
    private static final int CHECK_KEYWORD_SUCCESS = 0x10000001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_notice);
        initView();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, not just the first, so the minimum height is computed again
        // each time the window gains or loses focus.
        final LinearLayout layContent = (LinearLayout) findViewById(R.id.lay_content);
        ScrollView noticeScroll = (ScrollView) findViewById(R.id.notice_scroll);
        final int scrollHeight = noticeScroll.getHeight();
        final int layoutHeight = layContent.getHeight();
        int editHeight = edt_content.getMeasuredHeight();
        // Grows the body editor until its layout fills the scroll view. Example: scroll view 1000
        // px, layout 700 px, editor 200 px gives a minimum of 200 + 1000 − 700 = 500 px. If the
        // layout is already taller than the scroll view, the minimum drops below the current
        // height.
        edt_content.setMinHeight(editHeight + scrollHeight - layoutHeight);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * @description 初始化
     */
    private void initView() {
        edt_content = (EditText) findViewById(R.id.new_work_edit_content);
        picVioceView = (PicVioceView) findViewById(R.id.pic_view);
        // Links the editor to the media panel before setlist below, so picVioceView already has
        // its EditText when it receives the list.
        picVioceView.setEditText(edt_content);
        gv_people = (GridView) findViewById(R.id.gv_person);
        edt_title = (EditText) findViewById(R.id.tv_course_title);
        notice_send_sms=(CheckBox)findViewById(R.id.notice_send_sms);

        btn_back = (Button) findViewById(R.id.new_work_btn_back);
        btn_list = (Button) findViewById(R.id.new_work_btn_list);
        btn_obj = (Button) findViewById(R.id.new_work_btn_obj);
        btn_send = (Button) findViewById(R.id.notice_send_btn);
        btn_back.setOnClickListener(this);
        btn_list.setOnClickListener(this);
        btn_obj.setOnClickListener(this);
        btn_send.setOnClickListener(this);

        findViewById(R.id.notice_voice_tool).setOnClickListener(this);
        findViewById(R.id.notice_camera_tool).setOnClickListener(this);
        findViewById(R.id.notice_video_tool).setOnClickListener(this);
        findViewById(R.id.notice_express_tool).setOnClickListener(this);
        findViewById(R.id.layout_tool).setOnClickListener(this);

        edt_content.setOnTouchListener(touchListener);

        gridList = new ArrayList<Map<String, Object>>();
        // Gives picVioceView the shared gridList together with the editor, the buttons and the
        // tool views.
        picVioceView.setlist(gridList, new View[]{edt_content, btn_back,
                btn_send, btn_list, btn_obj,
                findViewById(R.id.notice_voice_tool),
                findViewById(R.id.notice_video_tool),
                findViewById(R.id.layout_tool),
                findViewById(R.id.notice_camera_tool),});
        // Resets the stored photo and voice counters and the pending photo path, so values left
        // from an earlier screen do not count toward showEditTip or case 2 of onActivityResult.
        PublicModuleUtil.setPhotoCount(this, 0);
        PublicModuleUtil.setVoiceCount(this, 0);
        PublicModuleUtil.setPhotoPath(this, "");

        // 监听内容的输入的长度
        watchTextLength();
    }

    @Override
    protected void onPause() {
        // Stops any media playback from the panel when the activity leaves the foreground.
        picVioceView.stopPlay();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_work_btn_back:
                showEditTip();

                break;
            case R.id.notice_send_btn:
                sendWork();
                // 发送时隐藏框图

                picVioceView.setVisibility(View.GONE);
                break;
            case R.id.new_work_tv_obj:
            case R.id.new_work_btn_obj:// 选择发送对象
                Intent obj = new Intent(this, SelectStudentActivity.class);
                startActivityForResult(obj, 0);
                break;
            case R.id.new_work_edit_content:
                showKeybord();
                break;

            case R.id.notice_camera_tool:// 照相
                picVioceView.setVisibility(View.VISIBLE);
                // setSelect picks the panel page: 0 is used for the camera tool, 1 for voice, 2
                // for video and 3 for expressions. Each tool also hides the soft keyboard so it
                // does not cover the panel.
                picVioceView.setSelect(0);
                // 隐藏输入法
                hiddenInputEnabled();
                break;
            case R.id.notice_voice_tool:// 录音
                // A result of 3 blocks the voice tool and a result of 2 blocks the video tool.
                // Either one shows the voice_and_video message and leaves the panel as it is.
                if (picVioceView.hasVoideOrVideo() == 3) {
                    Toast.makeText(this,
                            getResources().getString(R.string.voice_and_video),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                picVioceView.setVisibility(View.VISIBLE);
                picVioceView.setSelect(1);
                hiddenInputEnabled();
                break;
            case R.id.notice_express_tool:// 表情
                picVioceView.setVisibility(View.VISIBLE);
                picVioceView.setSelect(3);
                hiddenInputEnabled();
                break;
            case R.id.new_work_btn_list:// 作业列表
                Intent intent = new Intent(this, HomeWorkTActivity.class);
                startActivity(intent);
                break;
            case R.id.notice_video_tool:// 上传视频
                if (picVioceView.hasVoideOrVideo() == 2) {
                    Toast.makeText(this,
                            getResources().getString(R.string.voice_and_video),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                picVioceView.setVisibility(View.VISIBLE);
                picVioceView.setSelect(2);
                hiddenInputEnabled();
                break;
            default:
                break;
        }

    }

    /** 校验输入后发送通知 */
    private void sendWork() {
        // Checks run in this order: recipients, title, body. Each failure shows a toast and
        // returns before any thread starts. The title is only compared with the empty string, so a
        // title of spaces passes.
        if ("".equals(selectStudentId) || selectStudentId == null) {
            Toast.makeText(this,
                    "请添加发送对象",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String title=edt_title.getText().toString();

        if("".equals(title))
        {

            Toast.makeText(this,
                    "请输入通知标题",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        content = edt_content.getText().toString();

        if ("".equals(content)) {
            Toast.makeText(this,
                    "请输入通知内容",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Rejects a body made only of whitespace. Example: "  \n" leaves flag false and shows the
        // prompt, while " a" sets flag true on its second character and the loop stops there.
        if (content.length() != 0) {
            boolean flag = false;
            for (int i = 0; i < content.length(); i++) {
                char c = content.charAt(i);
                if (!Character.isWhitespace(c)) {
                    flag = true;
                    break;
                } else {
                    flag = false;
                }
            }
            if (!flag) {
                Toast.makeText(this,
                        "请输入作业内容",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        sendMediaThread();
    }

    /** 上传图片视频语音线程 */
    private void sendMediaThread() {
        // Upload and keyword check run off the main thread. Message 0 is posted first so the
        // loading dialog appears on the main thread while the work goes on.
        new Thread() {

            public void run() {

                handler.sendEmptyMessage(0);
                // With no media entries, the upload step counts as successful. The keyword check
                // runs in both cases. Media are uploaded before that check, so an upload failure
                // is only reported once the check finds no keyword.
                if (gridList != null && gridList.size() >= 1)// 有添加选项
                    isSuccess = sendMedia();
                else
                    // 没有添加选项
                    isSuccess = true;
                //发送前检测关键字,再发送通知
                checkKeyWork();
            }
        }.start();
    }

    /**
     * Uploads each entry of gridList in order and joins the server paths with ";" into filePath.
     * Example: results "p/a" and "p/b" give "p/a;p/b". Returns false at the first empty upload
     * result; any paths already joined are then not sent, because sendNotice checks isSuccess.
     * Entry types other than "1" and "2" are passed over in this loop.
     */
    private boolean sendMedia() {
        // Reset on every call, so paths from an earlier attempt are not carried into this one.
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
                    if (mediaType.equals("1")) {
                        String path = (String) map.get("path");
                        try {
                            // An image that cannot be re-encoded is skipped with continue. It does
                            // not fail the whole upload.
                            bmp = PhotoProcess.revitionImage(path);
                        } catch (Exception e) {
                        }
                        if (bmp == null) {
                            continue;
                        }
                        String temppath = "";
                        try {
                            temppath = PhotoProcess.saveBitmapToFile(bmp, path
                                    .substring(path.lastIndexOf("/") + 1,
                                            path.length()));
                        } catch (Exception e) {
                        }
                        // The bitmap is recycled right after saving to free its memory before the
                        // next image is loaded.
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                            bmp = null;
                        }
                        File file = new File(temppath);
                        String result = "";
                        // GIF files are uploaded from their original path rather than the
                        // re-encoded copy. The check matches either a lowercase ".gif" ending or
                        // the extension in any case.
                        if (path.endsWith(".gif")
                                || (path.substring(path.lastIndexOf(".") + 1,
                                path.length())).equalsIgnoreCase("gif")) {
                            result = FileProcess.uploadFile(new File(path));
                        } else {
                            result = FileProcess.uploadFile(file);
                        }
                        if (result.equals(""))
                            return false;
                        if ("".equals(filePath))
                            filePath = result;
                        else
                            filePath = filePath + ";" + result;
                    } else if (mediaType.equals("2")) {
                        File file = new File(VoiceProcess.FILE_PATH + map.get("name"));
                        String result = FileProcess.uploadFile(file);
                        if (result.equals(""))
                            return false;
                        try {
                            // Renames the local recording to the last segment of the server path
                            // plus ".amr", and stores that name back in the entry. Example: result
                            // "x/y/abc" renames the file to "abc.amr". A failed rename keeps the
                            // old name; the upload itself still counts.
                            String name = result.substring(result
                                    .lastIndexOf("/") + 1);
                            name = name + ".amr";
                            File voiceFile = new File(VoiceProcess.FILE_PATH
                                    + (String) map.get("name"));
                            if (voiceFile.renameTo(new File(VoiceProcess.FILE_PATH + name))) {
                                map.put("name", name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if ("".equals(filePath))
                            filePath = result;
                        else
                            filePath = filePath + ";" + result;

                    }
                }
            }

        }
        return true;
    }


    private void checkKeyWork() {
        // The callback turns the service reply into a handler message. A reply containing the
        // success text becomes CHECK_KEYWORD_SUCCESS with the parsed KeyWord list from its SUCCESS
        // value; anything else, including an empty reply, becomes CHECK_KEYWORD_FAILURE.
        new CheckKeyWordHelper().checkKeyword(content, new CheckKeyWordHelper.ResponseCallBack() {
            @Override
            public void onResult(String response) {
                Log.i("NewClassNoticeActivity", response);
                // Message.obtain takes a message from the shared pool instead of allocating a new
                // one on every reply.
                Message msg = Message.obtain();
                if (!TextUtils.isEmpty(response) && response.contains("请求成功")) {
                    String successStr = JsonUtil.getGsonValueByKey(response, "SUCCESS");
                    ArrayList<KeyWord> keywords = JsonUtil.parserGsonToArray(successStr,
                            new TypeToken<List<KeyWord>>() {
                            });
                    msg.what = CHECK_KEYWORD_SUCCESS;
                    msg.obj = keywords;
                } else {
                    msg.what = CHECK_KEYWORD_FAILURE;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /** 发送通知 */
    private void sendNotice() {

        // Called from the handler only after the keyword check passes. If the media upload failed,
        // it posts message 4 instead of sending the request.
        if (isSuccess) {//媒体上传成功
            Map<String, String> mMap = new HashMap<String, String>();
            // 是否发送短信
            if(notice_send_sms.isChecked())
            issm="1";
            else
                issm="0";
            Log.i("NewClassNoticeActivity",issm);
            mMap.put("ISSM", issm);
            mMap.put("REID", selectStudentId);
            mMap.put("CONT", content);
            // FILE is added only when at least one upload returned a path, so a notice without
            // media has no FILE key.
            if (!"".equals(filePath))
                mMap.put("FILE", filePath);
            mMap.put("TITLE", edt_title.getText().toString());
            mMap.put("SCHID", StaticData.getInstance().getScID());
            RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

                @Override
                public void onComplete(ResponseBean bean) {
                    // Assumes failure up front. Success needs the quoted success text in ret after
                    // its first character, and the first object in the success array that has STA
                    // must hold "0". Example: [{"X":1},{"STA":"0"}] succeeds, while
                    // [{"STA":"1"},{"STA":"0"}] stops at the first object and keeps the failure
                    // text.
                    returnMsg = "发送失败";
                    if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
                        try {
                            JSONArray jsonArray = new JSONArray(bean.success);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray
                                        .getJSONObject(i);
                                if (!jsonObject.isNull("STA")) {
                                    String SAT = jsonObject.getString("STA");
                                    if ("0".equals(SAT)) {
                                        returnMsg = "";
                                        status = "0";
                                    }
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Always posts message 1, whether the send worked or not, so the handler
                    // closes the loading dialog on every path through this callback.
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onStart() {


                }
            };
            // Sends the parameter map under service code EDU1206. The outcome comes back through
            // the listener above.
            EduSunApp.getInstance().mHttpFactory.helper(mMap,
                    listener, "EDU1206");// 发送通知咨讯
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the recipient picker started in onClick. Codes 1 to 4 deliver image
        // paths, a camera photo whose path is held in PublicModuleUtil, and video paths.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        //获取选择的对象
                        selectClassName = data.getStringArrayListExtra("clname");
                        selectStudentId = data.getStringExtra("stid");
                        selectStudentName = data
                                .getStringArrayListExtra("stname");
                        // Rebuilds the recipient grid from the returned class and student names.
                        gv_people.setAdapter(new PeopleAdapter(this,
                                selectClassName, selectStudentName));
                    }
                }

                break;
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
            case 2:// 照相返回
                if (resultCode == RESULT_OK) {
                    String photoPath = PublicModuleUtil.getPhotoPath(this);
                    if (photoPath != null && !"".equals(photoPath)) {
                        picVioceView.addImg(photoPath);
                    }
                }
                // The stored photo path is cleared whatever the result, so a cancelled capture
                // cannot re-add an older photo.
                PublicModuleUtil.setPhotoPath(this, "");
                break;
            case 3:
                // This branch accepts result code 10 rather than RESULT_OK, and reads the path
                // from the videoPath extra.
                if (resultCode == 10 && data.getExtras() != null) {
                    try {
                        String videoPath = data.getExtras().getString("videoPath");
                        LogUtil.d(TAG, "videoPath:" + videoPath);
                        if (videoPath == null || "".equals(videoPath)) {
                            return;
                        }
                        picVioceView.addVideo(videoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:// 视频返回
                if (resultCode == RESULT_OK) {
                    try {
                        String videoPath = "";
                        List<String> videoList = null;
                        if (data == null)
                            return;
                        try {
                            videoList = data.getStringArrayListExtra("path");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // When several paths come back, the loop leaves videoPath set to the last
                        // one, so only that one is added.
                        if (videoList != null && videoList.size() > 0) {
                            for (int i = 0; i < videoList.size(); i++) {
                                videoPath = videoList.get(i);
                            }
                        }

                        File file = new File(videoPath);
                        if (file != null && file.exists()) {
                            long fileSize = FileUtils.getFileSize(videoPath);
                            // The limit is 6,000,000 bytes, and files at or above it are refused.
                            // Example: exactly 6,000,000 bytes is rejected, 5,999,999 is accepted.
                            if (fileSize >= 6*1000*1000) {
                                Toast.makeText(this, getString(R.string.select_file_size), Toast.LENGTH_LONG).show();
                                break;
                            }
                            picVioceView.addVideo(videoPath);
                        } else {
                            Toast.makeText(this,
                                    getString(R.string.select_file_fail),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @Description 清空语音,图片,视频
     */
    @Override
    protected void onDestroy() {
        // Clears the media state and dismisses a dialog that is still showing, so no dialog window
        // is left attached to the destroyed activity.
        clearMediaList();
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        }
        super.onDestroy();
    }

    /**
     * @Description 发送后的界面跳转
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The dialog is created once and reused, so later sends show the same
                    // instance.
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new LoadingDialog(
                                NewClassNoticeActivity.this,
                                "正在发送...");

                    }
                    mLoadingDialog.show();
                    break;
                case 1:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // A non-empty returnMsg means failure and only shows a toast. An empty one
                    // means status was set to "0" by the callback, so the form is cleared and the
                    // activity finishes with RESULT_OK.
                    if (!returnMsg.equals("")) {
                        Toast.makeText(NewClassNoticeActivity.this, returnMsg,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if ("0".equals(status)) {
                            clear();
                            Intent intent = new Intent(
                                    NewClassNoticeActivity.this, NoticeMainActivity.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if ("1".equals(status)) {
                            Toast.makeText(NewClassNoticeActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                        } else if ("2".equals(status)) {
                            // This dialog cannot be cancelled. Only its OK button clears the form
                            // and returns the Hid map under "hid" with RESULT_OK.
                            new AlertsDialog(NewClassNoticeActivity.this)
                                    .setTitle("提示")
                                    .setContent(message)
                                    .setAlert("确定")
                                    .setCancelables(false)
                                    .setAlertOkListener(
                                            new AlertsDialog.AlertListener() {
                                                @Override
                                                public void onClick() {
                                                    clear();
                                                    Intent intent = new Intent(
                                                            NewClassNoticeActivity.this,
                                                            NoticeMainActivity.class);
                                                    ArrayList<Map<String, String>> hidList = new ArrayList<Map<String, String>>();
                                                    hidList.add(Hid);
                                                    intent.putParcelableArrayListExtra(
                                                            "hid", (ArrayList) hidList);
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                }
                                            }).show();
                        }
                    }
                    break;
                case 4:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing())
                        mLoadingDialog.dismiss();
                    Toast.makeText(NewClassNoticeActivity.this,
                            "发送图片或语音失败,请重新发送!", Toast.LENGTH_SHORT).show();
                    break;
                case CHECK_KEYWORD_FAILURE:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    Toast.makeText(NewClassNoticeActivity.this, R.string.net_status_no_good, Toast.LENGTH_SHORT).show();
                    break;
                case CHECK_KEYWORD_SUCCESS:
                    ArrayList<KeyWord> keywords = (ArrayList) msg.obj;
                    // An empty list, or a first keyword with an empty KEY, counts as clean and
                    // goes straight to sendNotice. The loading dialog stays up until message 1 or
                    // 4 closes it.
                    if (keywords == null || keywords.isEmpty()) {
                        Log.i("NewClassNoticeActivity", "没有敏感词汇,发送");
                        sendNotice();
                        return;
                    }
                    KeyWord keyWord = keywords.get(0);
                    if (TextUtils.isEmpty(keyWord.getKEY())) {
                        Log.i("NewClassNoticeActivity", "没有敏感词汇,发送");
                        sendNotice();
                        return;
                    }
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // Joins every returned keyword, each followed by a space, for the warning.
                    // Example: keys "A" and "B" give "A B ". The notice is not sent, and uploaded
                    // media are not reused.
                    StringBuilder keyWordText = new StringBuilder();
                    for (int i = 0; i < keywords.size(); i++) {
                        keyWordText.append(keywords.get(i).getKEY() + " ");
                    }
                    new com.bratanor.widget.AlertsDialog(NewClassNoticeActivity.this)
                            .setContent(String.format("内容含有敏感词汇:%s", keyWordText.toString()))
                            .setTitle("提示")
                            .setAlert("确定")
                            .show();
                default:
                    break;
            }

        }

    };

    /**
     * @Description 隐藏输入法
     */
    private void hiddenInputEnabled() {
        // peekDecorView returns null if the window has no decor yet. In that case, or when there
        // is no window token, hiding is skipped.
        View v = getWindow().peekDecorView();
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * @Description 打开输入法
     */
    private void showKeybord() {
        // Closes the media panel before asking for the keyboard, so the two do not share the
        // screen.
        picVioceView.setVisibility(View.GONE);
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(edt_content, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Resets the form text, recipients, media and the static selection fields on
     * SelectStudentActivity. Those static fields outlive this activity, so resetting them keeps
     * the next picker from starting with this selection.
     */
    private void clear() {
        content = "";
        edt_content.setText("");
        selectClassName.clear();
        selectStudentName.clear();
        gv_people.setAdapter(new PeopleAdapter(this, selectClassName,
                selectStudentName));
        listClassID.clear();
        SelectStudentActivity.mapChild = null;
        SelectStudentActivity.mapGroup = null;
        SelectStudentActivity.selectID = null;
        SelectStudentActivity.selectName = null;
        SelectStudentActivity.selectallId = null;

        clearMediaList();
    }

    private void clearMediaList() {
        // Resetting these counters and the photo path matters because showEditTip reads the
        // counters to decide whether there are unsaved changes.
        PublicModuleUtil.setPhotoCount(this, 0);
        PublicModuleUtil.setVoiceCount(this, 0);
        PublicModuleUtil.setPhotoPath(this, "");
        picVioceView.clear();
        gridList.clear();
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showKeybord();
            }
            // Returning false lets the EditText handle the touch too, so cursor placement still
            // works after the keyboard is requested.
            return false;
        }
    };

    private void showEditTip() {
        // Any recipient, body text, stored photo or voice count, or media entry opens a confirm
        // dialog before leaving. Otherwise the screen clears and closes at once. The title field
        // is not part of this check.
        if ((selectClassName != null && selectClassName.size() > 0)
                || (selectStudentName != null && selectStudentName.size() > 0)
                || !"".equals(edt_content.getText().toString())
                || PublicModuleUtil.getPhotoCount(this) > 0
                || PublicModuleUtil.getVoiceCount(this) > 0
                || gridList.size() > 0) {

            new ConfirmDialog(this)
                    .setTitle("提示")
                    .setContent(getString(R.string.edit_content))
                    .setConfirm_cancel("取消").setConfirm_ok("确定")
                    .setCancelables(false).setCancelListener(null)
                    .setOkListener(new ConfirmDialog.ConfirmOkListener() {

                        @Override
                        public void onConfirmOkClick() {
                            hiddenInputEnabled();
                            clear();
                            finish();
                        }
                    }).show();
        } else {
            hiddenInputEnabled();
            clear();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the same exit check as the back button, so unsaved content is
        // confirmed there too.
        showEditTip();
    }

    /**
     * @description 监听内容输入的长度
     */
    public void watchTextLength() {
        textWatchContent = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = edt_content.getText().toString();
                // Only warns and does not trim the text. Once the body reaches 500 characters,
                // every further change shows the toast again.
                if (text.length() >= 500) {
                    Toast.makeText(NewClassNoticeActivity.this,
                            "内容长度必须在500字以内", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };

        edt_content.addTextChangedListener(textWatchContent);
    }
}
