/*
 * Receives chat-related broadcasts for one open conversation and applies them to its list adapter
 * and list view. Download-progress broadcasts update a file item's progress and path. A
 * group-dissolved broadcast closes the hosting activity. Each incoming message that belongs to
 * this conversation is turned into a ChatInfo by saveMessageInfo and appended. Items are located
 * by message id through getPositionByMsgId, and the unread total is read from the static map kept
 * by HeartService.
 */
package com.bratanor.servicesImpl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.bratanor.adapter.ChatMsgAdapter;
import com.bratanor.data.MsgCache;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.file.FileInfo;
import com.bratanor.edusun.file.FileUtil;
import com.bratanor.util.FileUtils;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.MsgDate;
import com.bratanor.util.StringUtil;
import com.bratanor.util.ToastUtil;
import com.bratanor.widget.AlertsDialog;
import com.bratanor.widget.XChatListView;
import com.bratanor.xml.bean.ChatInfo;
import com.bratanor.xml.bean.MSGHeader;
import com.bratanor.xml.bean.MessageInfo;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 聊天消息广播接收类
 */
public class ChatMsgReceiver extends BroadcastReceiver {


    private static final String TAG = ChatMsgReceiver.class.getSimpleName();

    private ChatMsgService mChatMsgService;

    private Context mContext;

    private XChatListView mChatListView;

    /**
     * 聊天信息对象
     */
    private List<ChatInfo> mChatInfos;

    private ChatMsgAdapter mChatMsgAdapter;

    private Button tvCount;

    private MSGHeader retMsh;

    /**
     * The conversation currently shown, used to decide whether an incoming message belongs here;
     * saveMessageInfo replaces it with the newest received message.
     */
    private ChatInfo mChatInfo;

    private ChatMsgHandler mHandler;

    public ChatMsgReceiver(Context context, XChatListView listView, List<ChatInfo> chatInfos, ChatMsgAdapter chatMsgAdapter, ChatInfo chatInfo, ChatMsgHandler chatMsgHandler) {
        retMsh = new MSGHeader();
        mContext = context;
        mChatListView = listView;
        mChatInfos = chatInfos;
        mChatMsgAdapter = chatMsgAdapter;
        mChatInfo = chatInfo;
        mHandler = chatMsgHandler;
        // The service shares the same list view and adapter, so both objects act on one displayed
        // list.
        mChatMsgService = new ChatMsgService(context, listView, chatMsgAdapter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG,"action:"+intent.getAction());
        // The "length" extra is treated as a progress value: at 100 or more the download counts as
        // finished. Example: length 100 stores the path, sets send status 0 and sets progress 100.
        // Length 40 only sets progress 40.
        if (intent.getAction().equals("file.download.prg")) {// 如果接收的是文件下载包
            try {
                // If no item has this msgId, pos is -1; any exception in this block is logged and
                // shown as a download-failure toast.
                int pos = getPositionByMsgId(intent.getStringExtra("msgId"));
                long count = intent.getLongExtra("length", 0);
                if (count >= 100) {
                    FileInfo fInfo = mChatMsgAdapter.getItem(pos).getFInfo();
                    fInfo.setPath(intent.getStringExtra("path"));
                    mChatMsgAdapter.getItem(pos).setFInfo(fInfo);
                    mChatMsgAdapter.getItem(pos).setSendStatus(0);
                }
                mChatMsgAdapter.getItem(pos).setFilePrg((int) (count));
                mChatMsgAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                LogUtil.e(TAG, " ", e);
                ToastUtil.makeText(mContext,"下载失败",false).show();
            }
        }else if(intent.getAction().equals("DelGroup")){
            try {
                String groupid = intent.getStringExtra("id");
                // Only reacts when the dissolved group is the one this conversation sends to.
                if(mChatInfo.getReceiveId().equals(groupid)){
                    AlertsDialog alertsDialog = new AlertsDialog(mContext);
                    // The dialog cannot be cancelled, so the user must press OK, which finishes
                    // the hosting activity. This requires mContext to be an Activity.
                    alertsDialog.setTitle("提示").setContent("群组已解散").setAlert("确定").setCancelables(false).setAlertOkListener(new AlertsDialog.AlertListener() {
                        @Override
                        public void onClick() {
                            Activity activity = (Activity) mContext;
                            activity.finish();
                        }
                    }).show();
                }
            }catch (Exception e) {
                LogUtil.e(TAG, " ", e);
            }
        }else if (intent.getAction().equals("sso.converstion.receive")) {
            // 接收到新消息，读取messageInfo变量
            MessageInfo mMessageInfo = (MessageInfo) intent.getExtras()
                    .get("messageInfo");
            String tagId =  "";
            String msgId = "";
            // Type 1 (group) matches the message's group id against the conversation's group id.
            // Type 2 (private) matches the sender's user id against the conversation's recipient
            // id. For any other type both strings stay empty, so the equality check below passes.
            switch (mMessageInfo.getMessageType()) {
                case 1:
                    tagId = mMessageInfo.getGroupId();
                    msgId = mChatInfo.getGidsStr();
                    break;
                case 2:
                    tagId = mMessageInfo.getUserId();
                    msgId = mChatInfo.getRidsStr();
                    break;
            }
            // 如果消息属于当前会话则显示
            if (mMessageInfo != null
                    && tagId.equals(msgId)) {
                // Overwrites the shared mChatInfo, so later messages are matched against the ids
                // copied from this message.
                mChatInfo = saveMessageInfo(mMessageInfo);
                mChatMsgAdapter.updateNewDate(mChatInfo);
                // 设置控件的最后显示位置
                int position = getPositionByMsgId(mChatInfo.getMsgId());
                mChatListView.setSelection(position);
            }
        }else if (intent.getAction().equals("clearMsg")) {
            // Replaces the adapter contents with a new empty list, clearing the screen.
            mChatMsgAdapter.updateAdapter(new ArrayList<ChatInfo>());
        }else {
            LogUtil.i(TAG,"action1:"+intent.getAction());
        }
    }

    /**
     * Builds a ChatInfo from a received MessageInfo and stores it in mChatInfo before returning
     * it. Sender details come from the local database, and media fields come from the JSON in the
     * message content. A failed database lookup leaves name and head unset, but the remaining
     * fields are still filled.
     */
    private ChatInfo saveMessageInfo(MessageInfo messageInfo) {
        mChatInfo = new ChatInfo();
        // 获取头像什么的信息
        try {
            //获取用户信息
            UserInfo userInfo = DbUtil.getInstance().getUserInfoById(messageInfo.getUserId());
            if (userInfo != null) {
                String name = userInfo.getRealName();
                if (messageInfo.getMessageType() == 1) {//群组信息
                    // For group messages the display name may be replaced by the names of the
                    // sender's students in the group's class. Example: class "C1" and students
                    // A(C1), B(C2), C(C1) give "A" plus a space at i=0, skip B, then append "C",
                    // giving "A C". If no student matches, the name becomes empty.
                    String classId = DbUtil.getInstance().getGroupInfoById(messageInfo.getGroupId()).getClassId();//群组班级
                    if (!StringUtil.isEmpty(classId)//有班级限制时
                            && !ListUtils.isEmpty(userInfo.getStudents())) {//有孩子时
                        name = "";
                        for (int i = 0; i < userInfo.getStudents().size(); i++) {
                            if (classId.equals(userInfo.getStudents().get(i).getClsId())) {
                                name = name + userInfo.getStudents().get(i).getRealName();
                                if (i < userInfo.getStudents().size() - 1) name = name + " ";
                            }
                        }
                    }
                }
                mChatInfo.setName(name);
                mChatInfo.setHead(!StringUtil.isEmpty(userInfo.getHeadUrl()) ? userInfo.getHeadUrl() : "");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, " ", e);
        }
        int mediaType = messageInfo.getMediaType();
        mChatInfo.setMediaType(mediaType);
        mChatInfo.setMsgType(messageInfo.getMessageType());
        mChatInfo.setSendType(messageInfo.getDirectiom());
        mChatInfo.setSendStatus(messageInfo.getSendSuccess());
        MsgDate msgDate = new MsgDate();
        // The time tag is kept as its string form inside a MsgDate.
        msgDate.setMsgDate(String.valueOf(messageInfo.getTimeTag()));
        mChatInfo.setMsgDate(msgDate);
        // Received messages shown live are marked as read and as not history.
        mChatInfo.setRead(1);
        mChatInfo.setIsHistory(false);
        mChatInfo.setMsgId(messageInfo.getMsgId());
        if (messageInfo.getMessageType() == 1) {
            mChatInfo.setUserId(messageInfo.getUserId());
            mChatInfo.setGidsStr(messageInfo.getGroupId());
        }
        if (messageInfo.getMessageType() == 2) {
            mChatInfo.setUserId(messageInfo.getUserId());
            mChatInfo.setRidsStr(messageInfo.getUserId());
        }
        try {
            // Media types 1, 2, 4 and 6 parse the content as JSON, and types 0 and 3 keep the raw
            // content. Any other type stores no media data. A parse error or missing required key
            // ("length", "size", "name") is logged, leaving whatever fields were already set.
            switch (mediaType) {
                case 0:// 文字
                    LogUtil.i(TAG, "文字消息 :" + messageInfo.getContent());
                    mChatInfo.setContent(messageInfo.getContent());
                    break;
                case 1:// 图片
                    LogUtil.i(TAG, "图片消息 :" + messageInfo.getContent());
                    JSONObject jsonObj = new JSONObject(messageInfo.getContent());
                    if (jsonObj.has("path") && !StringUtil.isEmpty(jsonObj.getString("path")))
                        mChatInfo.setPicturePath(jsonObj.getString("path"));
                    if (jsonObj.has("url") && !StringUtil.isEmpty(jsonObj.getString("url")))
                        mChatInfo.setPictureUrl(jsonObj.getString("url"));
                    break;
                case 2:// 语音
                    LogUtil.i(TAG, "语音消息 :" + messageInfo.getContent());
                    jsonObj = new JSONObject(messageInfo.getContent());
                    if (jsonObj.has("path") && !StringUtil.isEmpty(jsonObj.getString("path")))
                        mChatInfo.setVoicePath(jsonObj.getString("path"));
                    if (jsonObj.has("url") && !StringUtil.isEmpty(jsonObj.getString("url")))
                        mChatInfo.setVoiceUrl(jsonObj.getString("url"));
                    mChatInfo.setVoiceLen(jsonObj.getInt("length"));
                    break;
                case 3:// 位置
                    LogUtil.i(TAG, "位置消息 :" + messageInfo.getContent());
                    mChatInfo.setContent(messageInfo.getContent());
                    break;
                case 4:// 文件
                    LogUtil.i(TAG, "文件消息 :" + messageInfo.getContent());
                    jsonObj = new JSONObject(messageInfo.getContent());
                    FileInfo fileInfo = new FileInfo();
                    if (jsonObj.has("path") && !StringUtil.isEmpty(jsonObj.getString("path")))
                        fileInfo.setPath(jsonObj.getString("path"));
                    if (jsonObj.has("url") && !StringUtil.isEmpty(jsonObj.getString("url")))
                        fileInfo.setUrl(jsonObj.getString("url"));
                    fileInfo.setSize(jsonObj.getLong("size"));
                    fileInfo.setName(jsonObj.getString("name"));
                    // The format derived from the file name selects the icon and is stored as the
                    // file type.
                    String fileType = FileUtils.getFileFormat(jsonObj.getString("name"));
                    Drawable drawable = FileUtil.getChatFileDrawable(mContext, jsonObj.getString("name"), fileType);
                    fileInfo.setIcon(drawable);
                    fileInfo.setType(fileType);
                    mChatInfo.setFInfo(fileInfo);
                    break;
                case 6:// 视频
                    LogUtil.i(TAG, "视频消息 :" + messageInfo.getContent());
                    jsonObj = new JSONObject(messageInfo.getContent());
                    FileInfo videoInfo = new FileInfo();
                    if (jsonObj.has("path") && !StringUtil.isEmpty(jsonObj.getString("path")))
                        videoInfo.setPath(jsonObj.getString("path"));
                    if (jsonObj.has("url") && !StringUtil.isEmpty(jsonObj.getString("url")))
                        videoInfo.setUrl(jsonObj.getString("url"));
                    videoInfo.setName(jsonObj.getString("name"));
                    videoInfo.setSize(jsonObj.getLong("size"));
                    mChatInfo.setFInfo(videoInfo);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, " ", e);
        }
        return mChatInfo;
    }

    /**
     * Picks the conversation id by message type (group or recipient). When that id is empty it
     * sums the unread messages across all conversations; otherwise it asks MsgCache for the count.
     */
    private int receiveChatMessage() {
        String id = "";
        switch (mChatInfo.getMsgType()) {
            case 1:
                id = mChatInfo.getGidsStr();
                break;
            case 2:
                id = mChatInfo.getRidsStr();
                break;
        }
        if (StringUtil.isEmpty(id)) {
            return getUnReadMsgCount();
        } else {
            return MsgCache.getUnCount();
        }
    }

    /**
     * 获取未读消息条数
     *
     * @return
     */
    public int getUnReadMsgCount() {
        int count = 0;
        Map<String, List<MessageInfo>> mapUnMsg = HeartService.unMsgList;
        if (mapUnMsg == null) {
            return 0;
        }
        Set<String> keySet = mapUnMsg.keySet();
        for (String key : keySet) {
            if (mapUnMsg.get(key) != null) {
                count += mapUnMsg.get(key).size();
            }
        }
        return count;
    }

    /**
     * 获取信息的位置
     *
     * @return
     */
    private int getPositionByMsgId(String msgId) {
        int position = -1;
        int count = mChatMsgAdapter.getCount();
        if (StringUtil.isEmpty(msgId) || mChatMsgAdapter.getCount() <= 0)
            return position;
        try {
            for (int i = 0; i < count; i++) {
                ChatInfo info = mChatMsgAdapter.getItem(i);
                if (info.getMsgId().equals(msgId)) {
                    position = i;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, " ", e);
            return -1;
        }
        return position;
    }

}
