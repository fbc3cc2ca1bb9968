/*
 * Handles incoming XMPP message bodies through a single shared instance. RecviceMsg first branches
 * on msgType. Reminders update the unread table and are announced. Chat messages pass sender and
 * duplicate checks, are stored as a MessageInfo, summarised into the conversation list, counted,
 * broadcast and then notified. preview, formatTime and loadUserInfo serve only the chat path.
 * RecviceMsg is synchronized, so the duplicate check and the insert after it run together, and a
 * packet delivered twice cannot be stored twice.
 */
package com.bratanor.servicesImpl;

import android.content.Context;
import android.content.Intent;

import com.bratanor.data.ConstMsgNumber;
import com.bratanor.data.MsgCache;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.eventbus.UnreadEvent;
import com.bratanor.edusun.interaction.InteractionUtil;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.model.ChatMessage;
import com.bratanor.edusun.model.Unread;
import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.xml.bean.MessageInfo;
import com.bratanor.xml.bean.UserInfo;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

/**
 * 接收即时通讯消息的处理类
 * <p/>
 * A chat message (body msgType 10000, as ChatMsgSendServiceOfXmpp sends it: mtype, Cnt, time in
 * seconds) is stored in the message table and the conversation list, counted as unread, broadcast
 * to the open conversation ("sso.converstion.receive") and the list ("sso.chat.list.receive"),
 * and notified. Any other msgType is an unread reminder of that type (optional "id"), recorded,
 * posted as an UnreadEvent and broadcast with that type as action and the type's unread ids as "pushMsg".
 */
public class XmppMsgDeal {

    private static final String TAG = XmppMsgDeal.class.getSimpleName();
    private static XmppMsgDeal sInstance;
    private Context mContext;

    private XmppMsgDeal(Context context) {
        mContext = context;
    }

    /**
     * The first Context passed here is kept for the life of the instance; contexts passed in later
     * calls are ignored.
     */
    public static synchronized XmppMsgDeal getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XmppMsgDeal(context);
        }
        return sInstance;
    }

    /**
     * 接收消息
     *
     * @param msg      收到的消息（群聊的from为 群id@conference.域/发送者id）
     * @param bodyjson 消息体
     */
    public synchronized void RecviceMsg(Message msg, JSONObject bodyjson) throws Exception {
        int msgType = bodyjson.optInt("msgType");
        if (msgType != ConstMsgNumber.TYPE_CHAT) {
            // 其他模块的未读提醒
            String id = bodyjson.optString("id", null);
            // id is null when the body has none. The ids for the broadcast below are read back
            // after this update.
            DbUtil.getInstance().addOrUpdateUnreadByOne(msgType, id);
            EventBus.getDefault().post(new UnreadEvent(msgType));
            // 打开的模块以消息类型为广播名接收，pushMsg为该类型未读的对象id
            ArrayList<String> ids = new ArrayList<String>();
            for (Unread unread : DbUtil.getInstance().getUnreadList(new Unread(msgType))) {
                ids.add(unread.getId());
            }
            mContext.sendBroadcast(new Intent(String.valueOf(msgType)).putStringArrayListExtra("pushMsg", ids));
            if (msgType == 30003 || msgType == 30004) {
                // 班级圈(30003)、朋友圈(30004)中关于我的提醒，MomentActivity按SOURCE接收
                mContext.sendBroadcast(new Intent("com.edu.unread").putExtra("SOURCE", msgType == 30004 ? "0" : "1"));
            }
            LogUtil.i(TAG, "收到未读提醒[type=" + msgType + "，id=" + id + "]");
            return;
        }

        String myId = StaticData.getInstance().getUserID();
        // In a group, the sender is the resource part of the room JID. In a private chat, it is
        // the bare JID with the domain cut off. A group from without a resource gives an empty
        // userId, and the message is dropped below.
        boolean isGroup = msg.getType() == Message.Type.groupchat;
        String from = msg.getFrom();
        String userId; // 发送者
        String groupId = "";
        if (isGroup) {
            groupId = InteractionUtil.cutGroupDomain(StringUtils.parseBareAddress(from));
            userId = StringUtils.parseResource(from);
        } else {
            userId = InteractionUtil.cutDomain(StringUtils.parseBareAddress(from));
        }
        // 群聊中自己发出的消息由服务器回送，发送时已保存
        if (StringUtil.isEmpty(userId) || userId.equals(myId)) {
            return;
        }
        String msgId = msg.getPacketID();
        if (StringUtil.isEmpty(msgId)) {
            // A packet without an id gets a random 32-character id that cannot match a stored
            // message, so such packets are never treated as duplicates.
            msgId = UUID.randomUUID().toString().replace("-", "");
        }
        // messageType 1 marks a group conversation keyed by groupId, and 2 a private one keyed by
        // the sender's id.
        int messageType = isGroup ? 1 : 2;
        String conversationId = isGroup ? groupId : userId;
        // 重新进群时服务器会补发近期的群消息，已保存过的不再重复
        List<MessageInfo> recent = DbUtil.getInstance().getMessageInfos(conversationId, messageType, 0);
        if (!ListUtils.isEmpty(recent)) {
            for (MessageInfo item : recent) {
                if (msgId.equals(item.getMsgId())) {
                    return;
                }
            }
        }

        // mtype must be an integer string. Anything else throws NumberFormatException out of
        // RecviceMsg before anything is stored.
        int mediaType = Integer.parseInt(bodyjson.optString("mtype", "0"));
        String content = bodyjson.optString("Cnt");
        if (mediaType == 1 || mediaType == 2 || mediaType == 4 || mediaType == 6) {
            // 发送方的本地路径对接收方无效
            JSONObject fileJson = new JSONObject(content);
            fileJson.remove("path");
            content = fileJson.toString();
        }
        // A missing time falls back to the current clock. Seconds are scaled to milliseconds, so
        // 12.345 becomes 12345 ms before formatting.
        String time = formatTime(bodyjson.optDouble("time", System.currentTimeMillis() / 1000d));

        // The sender's role comes from the local user table, or from the server when the sender is
        // unknown. If both fail, userType is stored as 0.
        UserInfo sender = DbUtil.getInstance().getUserInfoById(userId);
        if (sender == null) {
            sender = loadUserInfo(userId);
        }

        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMsgId(msgId);
        messageInfo.setUserId(userId);
        messageInfo.setGroupId(groupId);
        // Received messages are stored with directiom 1.
        messageInfo.setDirectiom(1);
        messageInfo.setTimeTag(time);
        messageInfo.setUserType(sender != null ? sender.getRoleId() : 0);
        messageInfo.setMessageType(messageType);
        messageInfo.setContent(content);
        messageInfo.setMediaType(mediaType);
        // 接收的文件和视频未下载
        messageInfo.setSendSuccess(mediaType == 4 || mediaType == 6 ? 1 : 0);
        messageInfo.setUnreadFlag(0);
        DbUtil.getInstance().addMessageInfo(messageInfo);

        // 会话列表
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setFromId(conversationId);
        chatMessage.setToId(userId);
        chatMessage.setName(DbUtil.getInstance().getNameById(conversationId, isGroup ? 2 : 1));
        chatMessage.setHead(DbUtil.getInstance().getHeadById(conversationId, isGroup ? 2 : 1));
        chatMessage.setMsgType(messageType);
        chatMessage.setMediaType(mediaType);
        chatMessage.setContent(content);
        chatMessage.setTime(time);
        // An existing row with a non-empty fromId is updated in place, so each conversation keeps
        // a single list entry that shows its latest received message.
        ChatMessage old = DbUtil.getInstance().getChatMessageById(conversationId);
        if (old != null && !StringUtil.isEmpty(old.getFromId())) {
            DbUtil.getInstance().updateChatMessage(chatMessage, conversationId);
        } else {
            DbUtil.getInstance().addChatMessage(chatMessage);
        }

        // The count and all three broadcasts go out before the shield check, so shielded groups
        // still update counts and views; they only raise no notification.
        MsgCache.addCount(mContext, conversationId, 1);
        mContext.sendBroadcast(new Intent("sso.converstion.receive").putExtra("messageInfo", messageInfo));
        mContext.sendBroadcast(new Intent("sso.chat.list.receive").putExtra("chatMessage", chatMessage));
        mContext.sendBroadcast(new Intent("chat.num"));
        LogUtil.i(TAG, "收到" + (isGroup ? "群[id=" + groupId + "]" : "") + "用户[id=" + userId + "]的消息[msgId=" + msgId
                + "，mediaType=" + mediaType + "]");

        // 屏蔽的群只保存不提醒
        if (isGroup && XmppService.shieldGids.contains(groupId)) {
            return;
        }
        try {
            // Passes the preview text, the conversation id, 2 for a group or 1 for a private chat,
            // and the sender id.
            EduSunApp.getInstance().mNotifierMsgDeal.update(ConstMsgNumber.TYPE_CHAT, "",
                    preview(mediaType, content), conversationId, isGroup ? 2 : 1, userId);
        } catch (Exception e) {
            // 通知失败（如发送者信息未取到）不影响消息的保存
            LogUtil.e(TAG, "通知栏提醒失败", e);
        }
    }

    /**
     * 通知栏显示的内容
     */
    private String preview(int mediaType, String content) {
        // Media types 1, 2, 3, 4 and 6 show a bracketed label instead of their content. Any other
        // type shows Cnt itself.
        switch (mediaType) {
            case 1:
                return "[图片]";
            case 2:
                return "[语音]";
            case 3:
                return "[位置]";
            case 4:
                return "[文件]";
            case 6:
                return "[视频]";
            default:
                return content;
        }
    }

    /**
     * 消息体中的发送时间（秒，可带小数）转为 yyyy-MM-dd HH:mm:ss
     */
    private String formatTime(double seconds) {
        // A new SimpleDateFormat per call means no instance of that non-thread-safe class is
        // shared. It formats in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((long) (seconds * 1000)));
    }

    /**
     * 本地没有的发送者，拉取其用户信息（EDU1101）并保存
     */
    private UserInfo loadUserInfo(String userId) {
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("UID", userId);
            // Success is recognised only by the literal errorMsg text. The first UserInfo returned
            // is cached locally and used. Any failure is logged and gives null.
            ResponseBean bean = new ResponseBean(HttpCon.GetJson(param, "EDU1101"));
            if ("请求成功".equals(bean.errorMsg)) {
                List<UserInfo> list = bean.resolveToListByGson(bean.success, UserInfo.class);
                if (!ListUtils.isEmpty(list)) {
                    DbUtil.getInstance().addUserInfo(list.get(0));
                    return list.get(0);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "获取用户[id=" + userId + "]信息失败", e);
        }
        return null;
    }
}
