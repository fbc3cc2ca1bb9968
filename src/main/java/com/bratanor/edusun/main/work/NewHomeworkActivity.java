/*
 * Lets a teacher compose and send a homework notice made of text, chosen students, a subject, a
 * parent-sign flag, an SMS flag and attached images, voice or video. Subjects load through
 * GetCourse, which answers through handler with message 3, so sortCourse can fill the subject list
 * and preselect the teacher's own subject. Sending is a fixed chain: sendWork validates on the UI
 * thread, then a worker thread uploads media into filePath and asks CheckKeyWordHelper for
 * sensitive words. The keyword result comes back to handler, and only a clean check reaches
 * sendHomeWork, whose server reply returns to handler as message 1. Form state lives in fields
 * shared across these steps, and clear resets it together with the static selection fields on
 * SelectStudentActivity.
 */
package com.bratanor.edusun.main.work;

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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.adapter.PeopleAdapter;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.main.CheckKeyWordHelper;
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
 * 发布的作业界面
 */
public class NewHomeworkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag that LogUtil uses when a recorded video path comes back.
     */
    public static final String TAG = NewHomeworkActivity.class.getSimpleName();
    /**
     * 校验敏感词返回的错误码
     */
    private static final int CHECK_KEYWORD_FAILURE = 0x10000000;
    /**
     * These two handler codes sit far above the small codes 0 to 5 used elsewhere in
     * handleMessage, so a keyword result can't be mistaken for a progress, result or subject
     * message.
     */
    private static final int CHECK_KEYWORD_SUCCESS = 0x10000001;

    private EditText edt_content;//输入框
    private PicVioceView picVioceView;
    private GridView gv_people; // 选中的人员布局
    private Button btn_back; // 返回按钮
    private Button btn_list; // 作业列表按钮
    private Button btn_obj; // 作业对象按钮
    private Button btn_sing; // 家长签名按钮
    private Button btn_sms; // 短信提醒按钮
    private Button btn_send; //发送按钮
    private TextView homework_subject;//科目
    private ListView spinner_course;//科目列表
    private GetCourse getCourse;//科目获取
    /**
     * Handed to picVioceView through setlist, and nothing in this activity adds to it directly.
     * sendMedia uploads each entry, showEditTip checks its size and clearMediaList empties it.
     * Each map has a "type" ("1" image, "2" voice in sendMedia) plus a "path" or a "name".
     */
    private List<Map<String, Object>> gridList = null;//图片，语音，小视频集合
    private String[] courseName = null;//课程名集合
    /**
     * "0" means no subject was set, and showEditTip uses that value to decide whether the form is
     * untouched.
     */
    private String courseId = "0";//科目id
    private String select_course = "作业";//选择的科目
    private String content = ""; // 内容
    /**
     * Starts at "1" to match the pressed drawable set in initView, while clear sets it to "0".
     */
    private String sign = "1"; // 是否需要家长签名 1为需要
    private String sms = "0"; // 是否需要短信提醒 1为需要
    /**
     * Built by sendMedia from the server results joined with ";", so results "a" then "b" give
     * "a;b". It is sent as FILE only when it is not empty.
     */
    private String filePath = "";//上传文件的路径
    private TextWatcher textWatchContent = null;
    /**
     * Written by the upload thread before checkKeyWork runs. It is read later on the main thread
     * in sendHomeWork, once the keyword result arrives through handler.
     */
    private boolean isSuccess = false;

    private ArrayList<String> selectStudentName = new ArrayList<String>();
    private ArrayList<String> selectClassName = new ArrayList<String>();
    /**
     * Set only from SelectStudentActivity's result, and sendWork refuses to send while it is null
     * or empty.
     */
    private String selectStudentId;
    /**
     * Read only when the user confirms a status "2" reply, where it is wrapped in a one-element
     * list for the "hid" extra.
     */
    private Map<String, String> Hid = new HashMap<String, String>();
    /**
     * Set to a failure text at the start of each server reply and cleared only by a STA of "0".
     * Handler case 1 shows it as a toast whenever it is not empty.
     */
    private String returnMsg;//请求返回的消息
    /**
     * Set to "0" by a successful reply; handler case 1 compares it with "0", "1" and "2".
     */
    private String status;//请求返回的状态
    /**
     * Text shown in the alert when status is "2".
     */
    private String message;//请求返回的message
    /**
     * Created on first use by handler message 0 and reused by later sends. The failure, keyword,
     * upload-error and result messages each dismiss it.
     */
    private LoadingDialog mLoadingDialog = null;

    private ArrayList<String> listClassID = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_homework);
        initView();//初始化控件

        /*取得科目列表*/
        courseName = new String[0];
        // GetCourse gets the handler, so its answer arrives as message 3 and triggers sortCourse.
        // Until then courseName stays an empty array rather than null.
        getCourse = new GetCourse(this, handler);
        getCourse.Course();// 获取科目课程
    }

    /**
     * 科目数据处理
     */
    private void sortCourse() {
        // getCourse holds the subjects that Course() loaded. A null result becomes an empty array,
        // so the adapter and the loop below work on zero items.
        courseName = getCourse.getCourse();// 把授课列表科目取出
        if (courseName == null) {
            courseName = new String[0];
        }

        // The anonymous adapter only restyles the stock list row, with dark grey text at size 18.
        spinner_course.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, courseName) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(0xff333333);
                textView.setTextSize(18);
                return textView;
            }
        });

        spinner_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Picking a subject closes the list and maps the name back to its id through
                // CourseXmlFile for the school id from StaticData. That id is what sendHomeWork
                // sends as SBID.
                spinner_course.setVisibility(View.INVISIBLE);
                select_course = arg0.getAdapter().getItem(arg2).toString();
                homework_subject.setText("选择科目：" + select_course);
                courseId = (new CourseXmlFile(NewHomeworkActivity.this, StaticData.getInstance().getScID())).getCoures(select_course);// 取出此科目的课程ID
            }
        });

        // Preselects the teacher's own subject. Each course name is turned into an id and compared
        // with StaticData's subId, and the first match sets courseId and the label. For example,
        // names "A" and "B" with ids "3" and "7" and a subId of "7" select index 1. With no match
        // the list points at item 0, but courseId stays "0" and the label is unchanged.
        boolean selblf = false;
        String subid = StaticData.getInstance().getsubId();//取出此人的课程id,看看在不在里边
        for (int i = 0; i < courseName.length; i++) {
            String tempid = (new CourseXmlFile(this, StaticData.getInstance().getScID())).getCoures(courseName[i]);// 取出此科目的课程ID
            if (subid.equals(tempid)) {//教老师
                selblf = true;
                spinner_course.setSelection(i);
                courseId = tempid;
                homework_subject.setText("选择科目：" + courseName[i]);
                break;
            }
        }
        if (!selblf) {
            spinner_course.setSelection(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //调整EditText高度
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Grows the editor so the form fills the scroll view. The new minimum height is the
        // editor's height plus the free space, which is the scroll height minus the content
        // height. For example, a scroll of 1000, content of 800 and an editor of 300 give a
        // minimum of 500. This runs on every focus change, whether the window gains or loses
        // focus.
        LinearLayout view2 = (LinearLayout) findViewById(R.id.lay_content);
        ScrollView view1 = (ScrollView) findViewById(R.id.notice_scroll);
        int h1 = view1.getHeight();
        int h2 = view2.getHeight();
        int h3 = edt_content.getMeasuredHeight();
        edt_content.setMinHeight(h3 + h1 - h2);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 初始化布局文件
     */
    private void initView() {
        edt_content = (EditText) findViewById(R.id.new_work_edit_content);
        picVioceView = (PicVioceView) findViewById(R.id.pic_view);
        picVioceView.setEditText(edt_content);

        gv_people = (GridView) findViewById(R.id.gv_person);

        btn_back = (Button) findViewById(R.id.new_work_btn_back);
        btn_list = (Button) findViewById(R.id.new_work_btn_list);
        btn_obj = (Button) findViewById(R.id.new_work_btn_obj);
        btn_sing = (Button) findViewById(R.id.new_work_btn_sign);
        // The signature button is drawn as pressed because sign starts at "1".
        btn_sing.setBackgroundResource(R.drawable.ic_sign_sure_pressed);
        btn_sms = (Button) findViewById(R.id.new_work_btn_sms);
        btn_send = (Button) findViewById(R.id.notice_send_btn);

        btn_back.setOnClickListener(this);
        btn_list.setOnClickListener(this);
        btn_obj.setOnClickListener(this);
        btn_sing.setOnClickListener(this);
        btn_sms.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        // The four tool icons and their row use the same onClick as the buttons.
        findViewById(R.id.notice_voice_tool).setOnClickListener(this);
        findViewById(R.id.notice_camera_tool).setOnClickListener(this);
        findViewById(R.id.notice_video_tool).setOnClickListener(this);
        findViewById(R.id.notice_express_tool).setOnClickListener(this);
        findViewById(R.id.layout_tool).setOnClickListener(this);

        // touchListener opens the keyboard and hides the media panel each time a touch is
        // released.
        edt_content.setOnTouchListener(touchListener);

        homework_subject = (TextView) findViewById(R.id.homework_row_subject);
        homework_subject.setOnClickListener(this);
        spinner_course = (ListView) findViewById(R.id.sublistview);

        gridList = new ArrayList<Map<String, Object>>();


        // gridList is handed to picVioceView together with a set of views. It is the same list
        // that sendMedia later uploads from.
        picVioceView.setlist(gridList, new View[]{edt_content, btn_back, btn_send, btn_list, btn_obj,
                spinner_course, findViewById(R.id.notice_voice_tool), findViewById(R.id.notice_video_tool),
                findViewById(R.id.layout_tool), findViewById(R.id.notice_camera_tool)});

        // Resets the photo count, voice count and pending photo path kept by PublicModuleUtil.
        // Without this, values left from an earlier screen would count in showEditTip and in
        // request code 2.
        PublicModuleUtil.setPhotoCount(this, 0);
        PublicModuleUtil.setVoiceCount(this, 0);
        PublicModuleUtil.setPhotoPath(this, "");

        watchTextLength();//字符长度判断监听
    }

    @Override
    protected void onPause() {
        // Stops any media playback in picVioceView when the screen leaves the foreground.
        picVioceView.stopPlay();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        Intent filedetail = null;
        switch (v.getId()) {
            case R.id.notice_send_btn: // 发送
                // The media panel is hidden right after sendWork returns, whether or not
                // validation passed. The upload itself goes on in a worker thread.
                sendWork(); // 发送作业
                picVioceView.setVisibility(View.GONE);
                break;
            case R.id.new_work_tv_obj: // 添加对象
            case R.id.new_work_btn_obj: // 添加对象
                // Request code 0 is handled in onActivityResult, which stores the chosen ids,
                // names and classes.
                filedetail = new Intent(this, SelectStudentActivity.class);//进入选择学生界面
                this.startActivityForResult(filedetail, 0);
                break;
            case R.id.new_work_edit_content: // 输入框
                showKeybord();
                break;
            case R.id.new_work_btn_back: // 返回
                showEditTip();
                break;
            case R.id.new_work_btn_sign: // 签名
                // Toggles between "1" with the pressed drawable and "0" with the normal drawable.
                if (sign.equals("0")) {// 0按钮1为选中
                    btn_sing.setBackgroundResource(R.drawable.ic_sign_sure_pressed);
                    sign = "1";
                } else {
                    btn_sing.setBackgroundResource(R.drawable.ic_sign_sure_normal);
                    sign = "0";
                }
                break;
            case R.id.notice_camera_tool://照片
                // Each media tool hides the subject list, shows picVioceView on its own page and
                // hides the keyboard. The pages are 0 photo, 1 voice, 2 video and 3 expression.
                spinner_course.setVisibility(View.INVISIBLE);
                picVioceView.setVisibility(View.VISIBLE);
                picVioceView.setSelect(0);
                hiddenInputEnabled();
                break;
            case R.id.notice_video_tool://小视频
                spinner_course.setVisibility(View.INVISIBLE);
                // When hasVoideOrVideo returns 2, the video page is refused with a toast. The
                // voice tool does the same for 3.
                if (picVioceView.hasVoideOrVideo() == 2) {
                    Toast.makeText(this, getResources().getString(R.string.voice_and_video), Toast.LENGTH_SHORT).show();
                } else {
                    picVioceView.setVisibility(View.VISIBLE);
                    picVioceView.setSelect(2);
                    hiddenInputEnabled();
                }
                break;
            case R.id.notice_express_tool://表情
                spinner_course.setVisibility(View.INVISIBLE);
                picVioceView.setVisibility(View.VISIBLE);
                picVioceView.setSelect(3);
                hiddenInputEnabled();
                break;
            case R.id.notice_voice_tool://语音
                spinner_course.setVisibility(View.INVISIBLE);
                if (picVioceView.hasVoideOrVideo() == 3) {
                    Toast.makeText(this, getResources().getString(R.string.voice_and_video), Toast.LENGTH_SHORT).show();
                } else {
                    picVioceView.setVisibility(View.VISIBLE);
                    picVioceView.setSelect(1);
                    hiddenInputEnabled();
                }
                break;
            case R.id.new_work_btn_sms: // 短信
                // Pressed means on, as for the signature button.
                if (sms.equals("1")) {
                    btn_sms.setBackgroundResource(R.drawable.ic_send_sms_normal);
                    sms = "0";
                } else {
                    btn_sms.setBackgroundResource(R.drawable.ic_send_sms_pressed);
                    sms = "1";
                }
                break;
            case R.id.new_work_btn_list: // 作业列表
                Intent intent = new Intent(this, HomeWorkTActivity.class);
                startActivity(intent);
                break;
            case R.id.homework_row_subject:
                // Message 5 makes the handler toggle the subject list.
                handler.sendEmptyMessage(5);
                break;
            default:
                break;
        }

    }

    /**
     * 发送作业
     */
    private void sendWork() {
        // The checks run in order: recipients, then non-empty text, then content beyond the sign
        // note or whitespace. Each failure shows a toast and returns before anything is uploaded.
        if (selectStudentId == null || "".equals(selectStudentId)) {
            Toast.makeText(NewHomeworkActivity.this, "请添加发送对象", Toast.LENGTH_SHORT).show();
            return;
        }
        content = edt_content.getText().toString();// 取出输入框文字
        if ("".equals(content)) {
            Toast.makeText(NewHomeworkActivity.this, "请输入作业内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // 判断是否需要家长签名
        if (sign.equals("1")) {// "1"为需要
            // The note is appended after a full-width space, to the outgoing content only; the
            // editor text is unchanged.
            content = content + "　" + "(" + "请家长收到后确认" + ")";

            // The trimmed editor text, minus the parent_sign_please_2 string, must still be
            // non-empty, so text that is only that note is rejected. replaceAll reads that string
            // as a regex pattern.
            String temp_content = edt_content.getText().toString().trim();
            String sign_tip = getString(R.string.parent_sign_please_2);
            temp_content = temp_content.replaceAll(sign_tip, "");
            if ("".equals(temp_content)) {
                Toast.makeText(NewHomeworkActivity.this, "请输入作业内容", Toast.LENGTH_SHORT).show();
                return;
            }


        } else {
            // Without the sign note, text made only of whitespace, such as "   ", is rejected. The
            // loop stops at the first character that is not whitespace.
            if (content.length() != 0) {
                boolean isNull = false;
                for (int i = 0; i < content.length(); i++) {
                    char ch = content.charAt(i);
                    if (!Character.isWhitespace(ch)) {
                        isNull = true;
                        break;
                    }
                }
                if (!isNull) {
                    Toast.makeText(NewHomeworkActivity.this, "请输入作业内容", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // Validation has passed, and the rest runs off the UI thread.
        sendMediaThread();
    }

    /**
     * 在子线程中上传多媒体，然后检测敏感词
     */
    private void sendMediaThread() {
        new Thread() {
            public void run() {
                // Message 0 shows the loading dialog on the main thread before any upload starts.
                handler.sendEmptyMessage(0);
                // With no media, isSuccess is set to true so sendHomeWork can go ahead. The
                // keyword check runs in both cases, and only after the uploads finish.
                if (gridList != null && gridList.size() >= 1) {
                    isSuccess = sendMedia(); // 上传多媒体
                } else {
                    isSuccess = true;
                }
                checkKeyWork();//敏感词检测
            }
        }.start();
    }

    /**
     * 上传多媒体
     *
     * @return 是否全部上传成功
     */
    private boolean sendMedia() {
        Bitmap bmp = null;
        // filePath is reset on every call, so a retry doesn't repeat earlier results.
        filePath = "";
        Map<String, Object> map;
        if (gridList != null && gridList.size() > 0) {
            // Entries are uploaded in list order. The first empty server result returns false at
            // once, leaving filePath holding only the earlier results.
            for (int i = 0; i < gridList.size(); i++) {
                map = null;
                try {
                    map = gridList.get(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String filetype = "";// 1为图片2为音频
                if (map != null) {
                    filetype = (String) map.get("type");
                    Log.i("upload filetype=", filetype);
                    // For type "1" the image is compressed, a copy is saved and the copy is
                    // uploaded. If no bitmap comes back, the entry is skipped and adds nothing to
                    // filePath.
                    if (filetype.equals("1")) {
                        String path = (String) map.get("path");
                        try {
                            bmp = PhotoProcess.revitionImage(path);// 把图片加size进行压缩
                        } catch (Exception e1) {

                        }
                        if (bmp != null) {
                            String temppath = "";
                            try {

                                temppath = PhotoProcess.saveBitmapToFile(bmp, path.substring(path.lastIndexOf("/") + 1,
                                        path.length()));// 把图片保存到磁盘
                            } catch (Exception e) {
                            }
                            // The bitmap is recycled once it is saved, before the upload starts.
                            if (bmp != null && !bmp.isRecycled()) {
                                bmp.recycle();
                                bmp = null;
                            }
                            String result;
                            File file = new File(temppath);
                            // GIF files are uploaded from the original path rather than the saved
                            // copy. They are matched by their ending or by a case-insensitive
                            // extension, such as "a.GIF".
                            if (path.endsWith(".gif")
                                    || path.substring(path.lastIndexOf(".") + 1, path.length()).equalsIgnoreCase("gif")) {
                                file = new File(path);
                                result = FileProcess.uploadFile(file);
                            } else {
                                result = FileProcess.uploadFile(file);// 图片上传
                            }
                            if (result.equals("")) {
                                return false;
                            }
                            if ("".equals(filePath)) {
                                filePath = result;
                            } else {
                                filePath += ";" + result;
                            }

                        }
                    } else if (filetype.equals("2")) {
                        // For type "2" the voice file is found under VoiceProcess.FILE_PATH by its
                        // map name.
                        File file = new File(VoiceProcess.FILE_PATH + map.get("name"));
                        String result = FileProcess.uploadFile(file);// 语音处理
                        if (result.equals("")) {
                            return false;
                        }
                        try {// 上传完成重新将语音文件重命名
                            // After upload, the local voice file is renamed to the last segment of
                            // the returned path plus ".amr", so the result "x/abc" gives
                            // "abc.amr". The map's name is updated only if the rename succeeds.
                            String name = result.substring(result.lastIndexOf("/") + 1) + ".amr";
                            File voiceFile = new File(VoiceProcess.FILE_PATH + (String) map.get("name"));
                            if (voiceFile.renameTo(new File(VoiceProcess.FILE_PATH + name))) {
                                map.put("name", name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
        // Reached when no upload returned an empty string.
        return true;
    }

    /**
     * 检查敏感词
     */
    private void checkKeyWork() {
        // Checks the final content, including any sign note. The callback turns the reply into a
        // handler message, so the decision runs on the main thread.
        new CheckKeyWordHelper().checkKeyword(content, new CheckKeyWordHelper.ResponseCallBack() {
            @Override
            public void onResult(String result) {
                Log.i("NewClassNoticeActivity", result);
                Message msg = Message.obtain();
                // A reply counts as success only if it is not empty and contains "请求成功". The
                // SUCCESS value is then parsed into KeyWord objects, and that list may be empty.
                // Any other reply becomes the failure message.
                if (!TextUtils.isEmpty(result) && result.contains("请求成功")) {//先简单判断
                    /*网络请求成功*/
                    String successStr = JsonUtil.getGsonValueByKey(result, "SUCCESS");
                    ArrayList<KeyWord> keywords = JsonUtil.parserGsonToArray(successStr, new TypeToken<List<KeyWord>>() {
                    });

                    msg.what = CHECK_KEYWORD_SUCCESS;
                    msg.obj = keywords;
                } else {
                    /*网络请求失败*/
                    msg.what = CHECK_KEYWORD_FAILURE;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 发送作业
     */
    private void sendHomeWork() {
        // If an upload failed, the request is skipped and message 4 is shown.
        if (!isSuccess) {
            handler.sendEmptyMessage(4);
            return;
        }
        // The request fields are the recipients, the content, the sign and SMS flags ("1" means
        // on), the subject id, the optional FILE list and the school id, sent as "EDU1201".
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("REID", selectStudentId); // 接收人id
        mMap.put("CONT", content); // 内容
        mMap.put("ISPS", sign); // 是否需要家长签名1需要
        mMap.put("ISSM", sms); // 是否需要短信提醒1需要
        mMap.put("SBID", courseId); // 科目
        if (!"".equals(filePath)) {
            mMap.put("FILE", filePath);// 文件列表
        }
        mMap.put("SCHID", StaticData.getInstance().getScID());
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean bean) {
                // returnMsg starts as the failure text. It is cleared and status set to "0" only
                // when the reply contains the quoted "请求成功" after position 0 and the first array
                // object with STA holds "0". A JSON error keeps the failure text.
                returnMsg = "发送失败";
                if (bean.ret != null) {
                    if (bean.ret.indexOf("\"请求成功\"") > 0) {
                        try {
                            JSONArray jsonArray = new JSONArray(bean.success);
                            for (int i = 0; i < jsonArray.length(); i++) { // 循环取出内容
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (!jsonObject.isNull("STA")) {
                                    String SAT = jsonObject.getString("STA");
                                    if ("0".equals(SAT)) {
                                        returnMsg = "";
                                        status = "0";
                                    }
                                    // Only the first object that carries STA is read.
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Message 1 is sent whatever happened above, so the handler always gets an outcome
                // to show.
                handler.sendEmptyMessage(1);
            }
        };
        EduSunApp.getInstance().mHttpFactory.helper(mMap, listener, "EDU1201");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 0 is the recipient selection started from onClick. The other codes carry media
        // results that are passed on to picVioceView.
        switch (requestCode) {
            case 0:
                // The class names, student ids and student names replace the previous selection,
                // and the grid is rebuilt from the two name lists.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    selectClassName = data.getStringArrayListExtra("clname");
                    selectStudentId = data.getStringExtra("stid");
                    selectStudentName = data.getStringArrayListExtra("stname");
                    gv_people.setAdapter(new PeopleAdapter(this, selectClassName,
                            selectStudentName));
                }
                break;
            case 1: // 选择图片
                if (resultCode == RESULT_OK) {
                    List<String> photoList = null;
                    try {
                        photoList = data.getStringArrayListExtra("path");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each picked path is added as an image, in list order.
                    if (photoList != null && photoList.size() > 0) {
                        for (int i = 0; i < photoList.size(); i++) {
                            String path = photoList.get(i);
                            picVioceView.addImg(path);
                        }
                    }
                }
                break;
            case 2: // 拍照
                if (resultCode == RESULT_OK) {
                    // Camera results are read from the photo path kept by PublicModuleUtil. That
                    // path is reset afterwards, whether or not the shot succeeded.
                    String imgPath = PublicModuleUtil.getPhotoPath(this);
                    if (null != imgPath && !"".equals(imgPath)) {
                        picVioceView.addImg(imgPath);
                    }
                }
                PublicModuleUtil.setPhotoPath(this, "");
                break;
            case 3: //小视频
                // A recorded video reports success with result code 10 and a "videoPath" extra. An
                // empty path returns early.
                if (resultCode == 10) {
                    if (data.getExtras() != null) {
                        try {
                            String videoPath = data.getExtras().getString("videoPath");
                            LogUtil.d(TAG, "videoPath:" + videoPath);
                            if (null != videoPath && !"".equals(videoPath)) {
                                picVioceView.addVideo(videoPath);
                            } else {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case 4: // 选择视频
                if (resultCode == RESULT_OK) {
                    String videoPath = "";
                    List<String> photoList = null;
                    if (data != null) {
                        try {
                            photoList = data.getStringArrayListExtra("path");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (photoList != null && photoList.size() > 0) {
                                // Only the last path in the list is kept.
                                for (int i = 0; i < photoList.size(); i++) {
                                    videoPath = photoList.get(i);
                                }
                            }
                            File file = new File(videoPath);
                            if (file != null && file.exists()) {
                                //大于6M不上传
                                if (FileUtils.getFileSize(videoPath) >= 6000000) {
                                    Toast.makeText(this,
                                            getString(R.string.select_file_size),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    picVioceView.addVideo(videoPath);
                                }
                            } else {
                                Toast.makeText(this, getString(R.string.select_file_fail),
                                        Toast.LENGTH_SHORT).show();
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

    /**
     * Created with the activity and without a Looper argument, so it runs on the main thread. The
     * worker thread and callbacks reach the UI only through these message codes.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_KEYWORD_FAILURE:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }

                    Toast.makeText(NewHomeworkActivity.this, R.string.net_status_no_good, Toast.LENGTH_SHORT).show();
                    break;
                case CHECK_KEYWORD_SUCCESS:
                    // An empty list, or a first entry with no KEY, counts as clean and goes on to
                    // sendHomeWork, leaving the loading dialog shown. Otherwise every KEY is
                    // listed in an alert, each followed by a space, so keys "a" and "b" show "a b
                    // ". Nothing is sent in that case.
                    ArrayList<KeyWord> keywords = (ArrayList<KeyWord>) msg.obj;

                    if (keywords == null || keywords.isEmpty()) {
                        sendHomeWork();
                    } else {
                        KeyWord keyWord = keywords.get(0);
                        if (TextUtils.isEmpty(keyWord.getKEY())) {
                            sendHomeWork();
                        } else {
                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                mLoadingDialog.dismiss();
                            }

                            StringBuilder str = new StringBuilder();
                            for (int i = 0; i < keywords.size(); i++) {
                                keyWord = keywords.get(i);
                                str.append(keyWord.getKEY() + " ");
                            }

                            new AlertsDialog(NewHomeworkActivity.this)
                                    .setContent(String.format("内容含有敏感词汇:%s", str.toString()))
                                    .setTitle("提示")
                                    .setAlert("确定").show();
                        }
                    }
                    break;

                case 0: // 显示进度框
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new LoadingDialog(NewHomeworkActivity.this, "正在发送...");
                    }
                    mLoadingDialog.show();
                    break;
                case 1: // 发送结果
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }

                    // A non-empty returnMsg is shown as it is. Otherwise status decides: "0"
                    // resets the form and returns RESULT_OK to the caller, and "1" shows a failure
                    // toast. "2" shows message in an alert that can't be cancelled and finishes
                    // after the user confirms.
                    if (!returnMsg.equals("")) {
                        Toast.makeText(NewHomeworkActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        if ("0".equals(status)) { // 0 消息发送成功
                            clear();
                            Intent intent = new Intent(NewHomeworkActivity.this, HomeWorkTActivity.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if ("1".equals(status)) { // 消息发送失败
                            Toast.makeText(NewHomeworkActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                        } else if ("2".equals(status)) {
                            new AlertsDialog(NewHomeworkActivity.this).setTitle("提示")
                                    .setContent(message).setAlert("确定").setCancelables(false)
                                    .setAlertOkListener(new AlertsDialog.AlertListener() {

                                        @Override
                                        public void onClick() {
                                            clear();
                                            Intent intent = new Intent(
                                                    NewHomeworkActivity.this,
                                                    HomeWorkTActivity.class);
                                            ArrayList<Map<String, String>> hidList = new ArrayList<Map<String, String>>();
                                            hidList.add(Hid);
                                            intent.putParcelableArrayListExtra("hid", (ArrayList) hidList);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                    break;
                case 3: // 获取授课列表

                    // Subjects are sorted only when obj is an empty string.
                    String m = msg.obj.toString();
                    if ("".equals(m)) {

                        sortCourse();
                    }
                    break;
                case 4:
                    // Message 4 means an upload failed; it closes the dialog and asks the user to
                    // send again.
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    Toast.makeText(NewHomeworkActivity.this,
                            "发送图片或语音失败,请重新发送!",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // Toggles the subject list, and opening it hides the media panel.
                    if (spinner_course.getVisibility() == View.VISIBLE) {
                        spinner_course.setVisibility(View.INVISIBLE);
                    } else {
                        picVioceView.setVisibility(View.GONE);
                        spinner_course.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Resets the media counters and the panel, and dismisses the loading dialog if it is still
        // showing.
        clearMediaList();
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 隐藏键盘
     */
    private void hiddenInputEnabled() {
        // peekDecorView returns null before the window's view exists, and the call is skipped in
        // that case.
        View v = this.getWindow().peekDecorView();
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the editor still handle the touch for focus and the cursor. The
            // keyboard is requested on each release.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showKeybord();
            }
            return false;
        }
    };

    /**
     * 显示键盘
     */
    private void showKeybord() {
        // The media panel is closed first, so only the keyboard is opened.
        picVioceView.setVisibility(View.GONE);
        InputMethodManager manager = (InputMethodManager) getSystemService(NewHomeworkActivity.INPUT_METHOD_SERVICE);
        manager.showSoftInput(edt_content, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 清空数据
     */
    private void clear() {
        // Resets every form field and turns both toggles off. It also empties the recipients and
        // nulls the selection state that SelectStudentActivity keeps in static fields, then clears
        // the media.
        courseId = "0";
        select_course = "作业";
        content = "";
        btn_sing.setBackgroundResource(R.drawable.ic_sign_sure_normal);
        btn_sms.setBackgroundResource(R.drawable.ic_send_sms_normal);
        sign = "0";
        sms = "0";
        spinner_course.setSelection(0);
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
     * 清空多媒体的缓存
     */
    private void clearMediaList() {
        PublicModuleUtil.setPhotoCount(this, 0);
        PublicModuleUtil.setVoiceCount(this, 0);
        PublicModuleUtil.setPhotoPath(this, "");
        picVioceView.clear();
        gridList.clear();
    }

    /**
     * 有未发送的编辑内容时提示确认，否则直接退出
     */
    private void showEditTip() {
        // The screen closes at once only when nothing was entered: courseId is "0", there are no
        // recipients, the text is empty, the photo and voice counts are zero and gridList is
        // empty. Once sortCourse has set a subject id other than "0", the confirm dialog appears
        // even for an untouched form.
        if ("0".equals(courseId) && (null == selectClassName || selectClassName.size() <= 0)
                && (null == selectStudentName || selectStudentName.size() <= 0)
                && "".equals(edt_content.getText().toString())
                && PublicModuleUtil.getPhotoCount(NewHomeworkActivity.this) <= 0
                && PublicModuleUtil.getVoiceCount(NewHomeworkActivity.this) <= 0
                && gridList.size() <= 0) {
            hiddenInputEnabled();
            clear();
            finish();
        } else {
            new ConfirmDialog(NewHomeworkActivity.this).setTitle("提示")
                    .setContent(getString(R.string.edit_content))
                    .setConfirm_cancel("取消").setConfirm_ok("确定")
                    .setCancelables(false)
                    .setCancelListener(null)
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

    /**
     * 返回键的处理
     */
    @Override
    public void onBackPressed() {
        // The back key goes through the same unsaved-edits check as the back button.
        showEditTip();
    }

    /**
     * 输入框限制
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
                // This only warns: at 480 characters or more a toast appears on every change, but
                // input is neither cut nor blocked.
                String e = edt_content.getText().toString();
                LogUtil.e("ceshi", e.length() + "");
                if (e.length() >= 480) {
                    Toast.makeText(NewHomeworkActivity.this,
                            "内容长度必须在500字以内",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        edt_content.addTextChangedListener(textWatchContent);
    }
}
