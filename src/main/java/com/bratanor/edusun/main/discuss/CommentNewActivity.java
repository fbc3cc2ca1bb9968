/*
 * Composes a private comment for chosen students, with optional photo, voice and video attachments
 * and an option to also save the text locally. Pressing send validates the recipient and text,
 * then a worker thread shows the loading dialog through the handler, uploads attachments with
 * sendMedia and asks CheckKeyWordHelper for banned words. The handler receives that result on the
 * main thread and either reports the words or calls sendCommentContent, which posts request
 * "EDU1205" and then sends message 1 or 4 back to the handler. Fields such as content, isSuccess,
 * filePath, returnMsg and status carry state between these steps. onActivityResult fills in
 * recipients, attachments and template text, and clear resets the screen together with the static
 * selection fields of SelectStudentActivity.
 */
package com.bratanor.edusun.main.discuss;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.adapter.PeopleAdapter;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.main.CheckKeyWordHelper;
import com.bratanor.edusun.main.work.CourseXmlFile;
import com.bratanor.edusun.main.work.GetCourse;
import com.bratanor.edusun.main.work.HomeWorkTActivity;
import com.bratanor.edusun.main.work.NewHomeworkActivity;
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

public class CommentNewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Handler message codes for the two keyword-check outcomes; they are far from the small codes
     * 0, 1 and 4 that the same handler switch also uses.
     */
    private static final int CHECK_KEYWORD_FAILURE = 0x10000000;
    private static final int CHECK_KEYWORD_SUCCESS = 0x10000001;
    /**
     * 内容输入框输入监听
     */
    private TextWatcher textWatchContent = null;
    private EditText edt_content;//评语内容
    private PicVioceView picVioceView;//显示图片或语音
    /**
     * Attachment maps shared with picVioceView through setlist; sendMedia reads "type" ("1" image,
     * "2" audio), "path" and "name" from each entry, and a non-empty list means an upload is
     * needed before sending.
     */
    private List<Map<String, Object>> gridList = null;
    private String[] courseName = null;//所有科目
    private Button btn_back,//返回
    btn_obj,//选择发送对像
    btn_send;//发送评语
    private TextView btn_sing;//选择是否收藏
    private GridView gv_people;//人物列表
    /**
     * Sent as SBID; "0" matches the default "作业" course, and showEditTip treats "0" as untouched.
     */
    private String courseId = "0";//选择的科目id
    private String select_course = "作业";//选中的科目
    private String content = "";//评语
    /**
     * "1" means the text is stored with DbUtil before sending; the sign button toggles it between
     * "0" and "1".
     */
    private String sign = "0";//是否作为经典评语收藏
    /**
     * Semicolon-joined upload results, rebuilt from empty on each sendMedia call and sent as FILE
     * only when non-empty.
     */
    private String filePath = "";
    /**
     * Taken from the "stid" extra of the selection screen; while it is null or empty, sendComment
     * refuses to send.
     */
    private String selectStudentId;
    /**
     * Written on the worker thread in sendMediaThread and read later on the main thread by
     * sendCommentContent, once the keyword check has returned.
     */
    private boolean isSuccess = false;//图片语音是否上传成功
    private ArrayList<String> selectStudentName = new ArrayList<String>();//选择学生

    private ArrayList<String> selectClassName = new ArrayList<String>();//选择班级
    public static final String TAG = NewHomeworkActivity.class.getSimpleName();
    /**
     * returnMsg is set by the request callback and read by handler case 1; an empty string there
     * means the server accepted the comment.
     */
    private String returnMsg, message;//返回消息
    /**
     * Set to "0" only when the response reports STA "0"; handler case 1 branches on its value.
     */
    private String status;
    private Map<String, String> Hid = new HashMap<String, String>();
    private LoadingDialog mLoadingDialog = null;
    private GetCourse getCourse;
    //设置软键盘显示与隐藏
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showKeybord();
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment);
        // An empty array first, so courseName is never null even before the course list arrives.
        courseName = new String[0];
        // GetCourse receives this activity's handler to report back through.
        getCourse = new GetCourse(this, handler);
        getCourse.Course();
        initView();

    }

    /**
     * Copies the course names from getCourse, using an empty array when it returns null.
     */
    private void sortCourse() {
        courseName = getCourse.getCourse();
        if (courseName == null) {
            courseName = new String[0];
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stretches the edit box so the content layout fills the scroll view: new minimum = edit
     * height + (scroll height − content height). Example: scroll 800, content 600, edit 200 gives
     * a minimum of 400; if the content is taller than the scroll view, the minimum drops below the
     * current height.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        final LinearLayout main = (LinearLayout) this.findViewById(R.id.lay_content);
        final ScrollView sv_top = (ScrollView) this.findViewById(R.id.notice_scroll);
        int h1 = sv_top.getHeight();
        int h2 = main.getHeight();
        int h3 = edt_content.getMeasuredHeight();
        edt_content.setMinHeight(h3 + h1 - h2);
        super.onWindowFocusChanged(hasFocus);

    }

    private void initView() {
        edt_content = (EditText) findViewById(R.id.new_work_edit_content);
        picVioceView = (PicVioceView) findViewById(R.id.pic_view);
        picVioceView.setEditText(edt_content);
        gv_people = (GridView) findViewById(R.id.gv_person);
        btn_back = (Button) findViewById(R.id.new_work_btn_back);
        btn_obj = (Button) findViewById(R.id.new_work_btn_obj);
        btn_sing = (TextView) findViewById(R.id.new_work_btn_sign);
        btn_send = (Button) findViewById(R.id.notice_send_btn);

        btn_back.setOnClickListener(this);
        btn_obj.setOnClickListener(this);
        btn_sing.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        findViewById(R.id.notice_voice_tool).setOnClickListener(this);
        findViewById(R.id.notice_camera_tool).setOnClickListener(this);
        findViewById(R.id.notice_model_tool).setOnClickListener(this);
        findViewById(R.id.notice_express_tool).setOnClickListener(this);
        findViewById(R.id.layout_tool).setOnClickListener(this);
        edt_content.setOnTouchListener(touchListener);
        // One list instance is handed to picVioceView, so attachments the view adds are the ones
        // sendMedia uploads; clearMediaList clears it in place, so it must not be reassigned.
        gridList = new ArrayList<Map<String, Object>>();
        picVioceView.setlist(gridList, new View[]{edt_content, btn_back, btn_send, btn_obj,
                findViewById(R.id.notice_voice_tool), findViewById(R.id.layout_tool),
                findViewById(R.id.notice_camera_tool), findViewById(R.id.notice_model_tool)});
        // Resets the stored photo/voice counters and camera photo path so a new draft starts
        // empty; showEditTip reads these counters.
        PublicModuleUtil.setPhotoCount(this, 0);
        PublicModuleUtil.setVoiceCount(this, 0);
        PublicModuleUtil.setPhotoPath(this, "");
        watchTextLength();
    }

    @Override
    protected void onPause() {
        // Stops any attachment playback when the screen leaves the foreground.
        picVioceView.stopPlay();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_work_btn_back:// 返回
                // Back button follows the same path as onBackPressed: leave at once if nothing was
                // entered, otherwise confirm.
                showEditTip();
                break;
            case R.id.notice_send_btn:// 发送
                // sendComment returns quickly because uploads and sending run on a worker thread
                // and the handler; the panel is hidden either way.
                sendComment();
                picVioceView.setVisibility(View.GONE);
                break;
            case R.id.new_work_btn_obj: {//选择发送对象
                Intent intent = new Intent(this, SelectStudentActivity.class);
                // Request code 0; onActivityResult fills the recipient id, names and grid from the
                // result.
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.new_work_edit_content:// 输入内容
                showKeybord();
                break;
            case R.id.new_work_btn_sign:// 是否收藏
                // Flips sign between "0" and "1" and swaps the button background to match.
                if (sign.equals("0")) {
                    btn_sing.setBackgroundResource(R.drawable.send_collect_normal);
                    sign = "1";
                } else {
                    btn_sing.setBackgroundResource(R.drawable.send_collect_pressed);
                    sign = "0";
                }
                break;
            //拍照，录音，选表情
            case R.id.notice_camera_tool:
                picVioceView.setVisibility(View.VISIBLE);
                picVioceView.setSelect(0);
                hiddenInputEnabled();
                break;
            case R.id.notice_voice_tool:
                // When hasVoideOrVideo returns 3 the voice tab is not opened and a toast is shown
                // instead; any other value opens tab 1.
                if (picVioceView.hasVoideOrVideo() == 3) {
                    Toast.makeText(this, getResources().getString(R.string.voice_and_video),
                            Toast.LENGTH_SHORT).show();
                } else {
                    picVioceView.setVisibility(View.VISIBLE);
                    picVioceView.setSelect(1);
                    hiddenInputEnabled();
                }
                break;
            case R.id.notice_express_tool:
                picVioceView.setVisibility(View.VISIBLE);
                picVioceView.setSelect(3);
                hiddenInputEnabled();
                break;
            case R.id.notice_model_tool: {
                Intent act = new Intent(this, CommentModelActivity.class);
                // Request code 5 returns a template text that replaces the editor contents.
                startActivityForResult(act, 5);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 发送评语
     */
    private void sendComment() {

        if (!"".equals(selectStudentId) && selectStudentId != null) {
            content = edt_content.getText().toString();
            if ("".equals(content)) {
                Toast.makeText(CommentNewActivity.this, "请输入寄语", Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (content.length() != 0) {
                    // Despite its name, isNull ends true when a non-whitespace character exists.
                    // Example: "  \n" leaves it false and shows the toast; " a" sets it true at
                    // index 1 and stops the loop.
                    boolean isNull = false;
                    for (int i = 0; i < content.length(); i++) {
                        char ch = content.charAt(i);
                        if (!Character.isWhitespace(ch)) {
                            isNull = true;
                            break;
                        } else {
                            isNull = false;
                        }
                    }
                    if (!isNull) {
                        Toast.makeText(CommentNewActivity.this, "请输入寄语",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if ("1".equals(sign)) {
                    // The local copy is stored before any upload, so it is kept even if the later
                    // upload or send fails.
                    DbUtil.getDatabase(this, "").addUserComment(content);
                }
                sendMediaThread();

            }
        } else {
            Toast.makeText(CommentNewActivity.this, "请添加发送对象", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 发送图片或语音
     */
    private void sendMediaThread() {
        // Message 0 makes the handler show the loading dialog on the main thread. With no
        // attachments isSuccess is simply true. The keyword check runs whatever the upload result;
        // a failed upload is only reported later, by sendCommentContent, once the check has
        // passed.
        new Thread() {
            public void run() {
                handler.sendEmptyMessage(0);
                if (gridList != null && gridList.size() >= 1) {
                    isSuccess = sendMedia();
                } else {
                    isSuccess = true;
                }
                checkKeyWork();
            }
        }.start();

    }

    /**
     * Uploads each attachment in list order and joins the returned strings with ";" into filePath,
     * for example results "d/x1" and "d/x2" give "d/x1;d/x2". Images are re-encoded to a file
     * before upload; an image whose bitmap cannot be produced is skipped without failing. Entries
     * whose type is neither "1" nor "2" add nothing. The first empty result returns false, leaving
     * filePath partial until the next call resets it.
     */
    private boolean sendMedia() {
        filePath = "";
        if (gridList != null && gridList.size() > 0) {
            Bitmap bmp = null;
            for (int i = 0; i < gridList.size(); i++) {
                String path;
                String result;
                Map<String, Object> map = null;
                try {
                    map = gridList.get(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (map != null) {
                    String mediaType = (String) map.get("type");
                    Log.i("upload filetype=", mediaType);
                    if (mediaType.equals("1")) {// 图片
                        path = (String) map.get("path");
                        try {
                            // An exception here leaves bmp as it was; it is null at this point
                            // after any earlier image was recycled, so the image is skipped.
                            bmp = PhotoProcess.revitionImage(path);
                        } catch (Exception e) {

                        }

                        if (bmp != null) {
                            String temppath = "";
                            try {
                                // The re-encoded copy is named after the last path segment of the
                                // original; if saving throws, temppath stays "".
                                temppath = PhotoProcess.saveBitmapToFile(bmp, path.substring(
                                        path.lastIndexOf("/") + 1, path.length()));
                            } catch (Exception e) {

                            }
                            // The bitmap is recycled as soon as it is written, so at most one
                            // decoded image is held during the loop.
                            if (bmp != null && !bmp.isRecycled()) {
                                bmp.recycle();
                                bmp = null;
                            }
                            File file = new File(temppath);

                            // GIFs are uploaded from the original path rather than from the
                            // re-encoded copy; the extension test ignores case, so "a.GIF" also
                            // matches.
                            if (path.endsWith(".gif")
                                    || path.substring(path.lastIndexOf(".") + 1, path.length())
                                            .equalsIgnoreCase("gif")) {
                                result = FileProcess.uploadFile(new File(path));
                            } else {
                                result = FileProcess.uploadFile(file);
                            }
                            // An empty result counts as a failed upload and ends the whole batch
                            // with false.
                            if (result.equals("")) {
                                return false;// 只要有一张没有上传成功，就失败，所有图片重新上传
                            }
                            if ("".equals(filePath)) {
                                filePath = result;
                            } else {
                                filePath += ";" + result;
                            }
                        }

                    } else if (mediaType.equals("2")) {// 音频
                        // Audio entries hold only a file name, resolved against
                        // VoiceProcess.FILE_PATH.
                        File file = new File(VoiceProcess.FILE_PATH + map.get("name"));
                        result = FileProcess.uploadFile(file);
                        if (result.equals("")) {
                            return false;// 只要有一个没有上传成功，就失败，所有文件重新上传
                        } else {// 上传音频成功后，将音频改名
                            try {
                                // After upload the local audio file is renamed after the last
                                // segment of the result plus ".amr", e.g. "dir/abc" becomes
                                // "abc.amr"; the map name is updated only if the rename succeeds.
                                String name = result.substring(result.lastIndexOf("/") + 1) + ".amr";
                                File voiceFile = new File(VoiceProcess.FILE_PATH
                                        + (String) map.get("name"));
                                if (voiceFile.renameTo(new File(VoiceProcess.FILE_PATH + name))) {
                                    map.put("name", name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if ("".equals(filePath)) {
                            filePath = result;
                        } else {
                            filePath += ";" + result;
                        }
                    }

                }
            }
        }
        return true;
    }

    /**
     * Sends the comment text for a keyword check. A reply is treated as success only if it is
     * non-empty and contains "请求成功"; its SUCCESS value is parsed into KeyWord objects. Either way
     * the result goes to the handler, so any UI work happens on the main thread.
     */
    private void checkKeyWork() {
        CheckKeyWordHelper keyWordHelper = new CheckKeyWordHelper();
        keyWordHelper.checkKeyword(content, new CheckKeyWordHelper.ResponseCallBack() {
            @Override
            public void onResult(String s) {
                Log.i("NewClassNoticeActivity", s);
                Message msg = Message.obtain();
                if (!TextUtils.isEmpty(s) && s.contains("请求成功")) {
                    String successStr = JsonUtil.getGsonValueByKey(s, "SUCCESS");
                    ArrayList<KeyWord> keywords =
                            JsonUtil.parserGsonToArray(successStr, new TypeToken<List<KeyWord>>() {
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

    /**
     * Called from the handler after a clean keyword check. If the uploads failed it sends message
     * 4 and nothing is posted; otherwise it builds the request fields and posts them as "EDU1205".
     * The listener then reports through message 1.
     */
    private void sendCommentContent() {
        if (isSuccess) {
            Map<String, String> mMap = new HashMap<String, String>();
            mMap.put("REID", selectStudentId);// 接受者编号
            mMap.put("CONT", content);
            // ISPS is always "1" for this screen.
            mMap.put("ISPS", "1");// 是否属于私信
            mMap.put("SBID", courseId);
            if (!"".equals(filePath))
                mMap.put("FILE", filePath);

            mMap.put("SCHID", StaticData.getInstance().getScID());

            RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(ResponseBean bean) {
                    // Starts as a failure text and is cleared only when ret contains the quoted
                    // "请求成功" at an index above zero and the first array object that has STA
                    // carries "0". The loop stops at the first object with STA whatever its value,
                    // so [{"X":1},{"STA":"0"}] succeeds but [{"STA":"1"},{"STA":"0"}] does not.
                    returnMsg = "发送失败";
                    if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
                        try {
                            JSONArray jsonArray = new JSONArray(bean.success);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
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
                    // Sent on every completion, including parse errors, so the loading dialog is
                    // always dismissed in case 1.
                    handler.sendEmptyMessage(1);
                }

            };
            EduSunApp.getInstance().mHttpFactory.helper(mMap,
                    listener, "EDU1205");
        } else {
            handler.sendEmptyMessage(4);
        }
    }


    /**
     * Created in a field initializer, that is, on the main thread, so messages from the worker
     * thread and the callbacks run there. Codes: 0 show loading, 1 request finished, 4 upload
     * failed, plus the two keyword results.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    // The dialog is created on first use and reused for later sends.
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new LoadingDialog(CommentNewActivity.this, "正在发送...");
                    }
                    mLoadingDialog.show();

                    break;
                case 1:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // An empty returnMsg is the success case; with status "0" the draft is cleared
                    // and RESULT_OK is returned to the caller.
                    if (!returnMsg.equals("")) {
                        Toast.makeText(CommentNewActivity.this, returnMsg, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if ("0".equals(status)) {
                            clear();
                            Intent intent = new Intent(CommentNewActivity.this,
                                    HomeWorkTActivity.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if ("1".equals(status)) {
                            Toast.makeText(CommentNewActivity.this, "发送失败", Toast.LENGTH_SHORT)
                                    .show();
                        } else if ("2".equals(status)) {
                            new AlertsDialog(CommentNewActivity.this).setTitle("提示")
                                    .setContent(message).setAlert("确定").setCancelables(false)
                                    .setAlertOkListener(new AlertsDialog.AlertListener() {
                                        @Override
                                        public void onClick() {
                                            clear();
                                            Intent intent = new Intent(CommentNewActivity.this,
                                                    HomeWorkTActivity.class);
                                            ArrayList<Map<String, String>> hidList = new ArrayList<Map<String, String>>();
                                            hidList.add(Hid);
                                            intent.putParcelableArrayListExtra("hid",
                                                    (ArrayList) hidList);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                    break;
                case 4:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    Toast.makeText(CommentNewActivity.this, "发送图片或语音失败,请重新发送!",
                            Toast.LENGTH_SHORT).show();
                    break;
                // With no keywords, or an empty KEY in the first one, sending continues and the
                // loading dialog stays up until message 1 or 4. Otherwise the dialog is dismissed
                // and every KEY is listed, each followed by a space, e.g. "内容含有敏感词汇:A B "; nothing
                // is sent.
                case CHECK_KEYWORD_SUCCESS: {
                    ArrayList<KeyWord> keywords = (ArrayList<KeyWord>) msg.obj;
                    if (keywords == null || keywords.isEmpty()) {
                        sendCommentContent();
                    } else {
                        //判断是否包含敏感词汇
                        KeyWord keyWord = keywords.get(0);
                        if (TextUtils.isEmpty(keyWord.getKEY())) {
                            sendCommentContent();
                            // Returning here leaves handleMessage just as break would.
                            return;
                        }
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        StringBuilder str = new StringBuilder();
                        for (int i = 0; i < keywords.size(); i++) {
                            str.append(keywords.get(i).getKEY() + " ");
                        }
                        new AlertsDialog(CommentNewActivity.this).setContent(String.format("内容含有敏感词汇:%s", str.toString())).setTitle("提示").setAlert("确定").show();
                    }
                }
                break;
                // When the check itself fails, nothing is sent even if uploads succeeded; the user
                // only sees a network toast.
                case CHECK_KEYWORD_FAILURE: {
                    //敏感词检查失败
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    Toast.makeText(CommentNewActivity.this, R.string.net_status_no_good, Toast.LENGTH_SHORT).show();
                }
                break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0://选取收件人
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        ArrayList<String> selectClassList = data.getStringArrayListExtra("clname");
                        // Recipients arrive as one id string plus name lists; the grid shows the
                        // class and student names.
                        selectStudentId = data.getStringExtra("stid");
                        selectStudentName = data.getStringArrayListExtra("stname");
                        selectClassName = selectClassList;
                        gv_people.setAdapter(new PeopleAdapter(this, selectClassList, selectStudentName));
                    }
                }
                break;
            case 1://选择照片或拍摄照片
                if (resultCode == RESULT_OK) {
                    List<String> list = null;
                    try {
                        // A null data intent throws inside this try and is only logged, so nothing
                        // is added.
                        list = data.getStringArrayListExtra("path");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != list && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            picVioceView.addImg(list.get(i));
                        }
                    }
                }
                break;
            case 2://照相
                if (resultCode == RESULT_OK) {
                    String photoPath = PublicModuleUtil.getPhotoPath(this);
                    if (photoPath != null && !"".equals(photoPath)) {
                        picVioceView.addImg(photoPath);
                    }
                }
                // The saved camera path is cleared whatever the result, so a stale path isn't
                // added next time.
                PublicModuleUtil.setPhotoPath(this, "");
                break;
            case 3://录制视频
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
            case 4://选择视频
            {
                if (resultCode == RESULT_OK) {
                    List<String> list = null;
                    String path = "";
                    if (data != null) {
                        try {
                            list = data.getStringArrayListExtra("path");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (null != list && list.size() > 0) {
                                // Only the last path in the list is kept, e.g. ["a", "b"] gives
                                // "b".
                                for (int i = 0; i < list.size(); i++) {
                                    path = list.get(i);
                                }
                            }
                            // With no path, File("") does not exist, so the failure toast is
                            // shown.
                            File file = new File(path);
                            if (file != null && file.exists()) {
                                // Videos are accepted only below 6,000,000 as reported by
                                // FileUtils.getFileSize; larger ones get a size toast.
                                if (FileUtils.getFileSize(path) < 6 * 1000 * 1000) {
                                    picVioceView.addVideo(path);
                                } else {
                                    Toast.makeText(CommentNewActivity.this,
                                            getString(R.string.select_file_size), Toast.LENGTH_LONG)
                                            .show();
                                }
                            } else {
                                Toast.makeText(CommentNewActivity.this,
                                        getString(R.string.select_file_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        return;
                    }
                }
            }
            break;
            case 5:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        String str = data.getStringExtra("select");
                        // The template replaces the whole editor text rather than being inserted.
                        edt_content.setText(str);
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
        // Resets the media state and dismisses a showing dialog so it does not stay attached to a
        // finished activity.
        clearMediaList();
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        super.onDestroy();
    }

    private void hiddenInputEnabled() {
        // The keyboard is hidden only when the decor view exists and is attached to a window.
        View v = getWindow().peekDecorView();
        if (null != v && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 点击软键盘显示
     */
    private void showKeybord() {
        picVioceView.setVisibility(View.GONE);
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 1 is InputMethodManager.SHOW_IMPLICIT; the media panel is hidden first so the two
        // don't overlap.
        manager.showSoftInput(edt_content, 1);
    }

    /**
     * Resets the draft to its defaults, empties the recipient grid, nulls the static selection
     * fields of SelectStudentActivity so the next selection starts blank, and clears attachments.
     */
    private void clear() {
        courseId = "0";
        select_course = "作业";
        content = "";
        btn_sing.setBackgroundResource(R.drawable.ic_sign_sure_normal);
        sign = "0";
        edt_content.setText("");
        selectClassName.clear();
        selectStudentName.clear();
        gv_people.setAdapter(new PeopleAdapter(this, selectClassName, selectStudentName));
        listClassID.clear();
        SelectStudentActivity.mapChild = null;
        SelectStudentActivity.mapGroup = null;
        SelectStudentActivity.selectID = null;
        SelectStudentActivity.selectName = null;
        SelectStudentActivity.selectallId = null;
        clearMediaList();
    }

    /**
     * Zeroes the stored counters and empties both picVioceView and gridList; the list is cleared
     * in place because the view holds the same reference.
     */
    private void clearMediaList() {
        PublicModuleUtil.setPhotoCount(this, 0);
        PublicModuleUtil.setVoiceCount(this, 0);
        PublicModuleUtil.setPhotoPath(this, "");
        picVioceView.clear();
        gridList.clear();
    }

    private ArrayList<String> listClassID = new ArrayList<String>();// 记录选中的班级id
    /**
     * Maps the chosen course name to an id through CourseXmlFile for the current school; "作业" is
     * forced to "0" whatever the file returns.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
        select_course = arg0.getAdapter().getItem(arg2).toString();
        CourseXmlFile file = new CourseXmlFile(this,StaticData.getInstance().getScID());
        courseId = file.getCoures(select_course);
        if(select_course.equals("作业")){
            courseId = "0";
        }
         LogUtil.d(TAG, "科目"+select_course);
         LogUtil.d(TAG, "科目号"+courseId);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }


    /**
     * Leaves without asking only when nothing was entered: course "0", no classes or students,
     * empty text, zero photo/voice counters and no attachments. Otherwise a confirm dialog is
     * shown, whose OK hides the keyboard, clears the draft and finishes.
     */
    private void showEditTip() {
        if ("0".equals(courseId) && (selectClassName == null || selectClassName.size() <= 0)
                && (selectStudentName == null || selectStudentName.size() <= 0)
                && "".equals(edt_content.getText().toString())
                && PublicModuleUtil.getPhotoCount(this) <= 0
                && PublicModuleUtil.getVoiceCount(this) <= 0 && gridList.size() <= 0) {
            hiddenInputEnabled();
            clear();
            finish();
        } else {
            new ConfirmDialog(this).setTitle("提示")
                    .setContent(getString(R.string.edit_content))
                    .setConfirm_cancel("取消")
                    .setConfirm_ok("确定").setCancelables(false).setCancelListener(null)
                    .setOkListener(new ConfirmDialog.ConfirmOkListener() {
                        @Override
                        public void onConfirmOkClick() {
                            hiddenInputEnabled();
                            clear();
                            finish();
                        }
                    }).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same discard check as the back button.
        showEditTip();
    }
    /**
     * 内容输入框输入监听
     */
    public void watchTextLength() {
        textWatchContent = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String e = edt_content.getText().toString();
                if (e.length() >= 480) {
                    Toast.makeText(CommentNewActivity.this, "内容长度必须在500字以内",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        edt_content.addTextChangedListener(textWatchContent);
    }


}
