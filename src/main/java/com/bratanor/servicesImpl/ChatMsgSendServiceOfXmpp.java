/*
 * Sends chat messages over an XMPP connection and turns the outcome into a result code. sendMsg
 * sends to a multi-user room when opt is "2" or "3", and otherwise to a single user. Either way
 * the body is a JSON object with the chat type, media type, content and send time, and the result
 * is returned in an MSGHeader ("0" on success, "100" on any exception). processMsgResult then
 * reads that header, logs a text for the code and returns the code.
 */
package com.bratanor.servicesImpl;

import android.content.ContextWrapper;

import com.bratanor.data.ConstMsgNumber;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.services.ChatMsgSendService;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.xml.bean.MSGHeader;

import java.text.DecimalFormat;
import java.util.Date;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

/**
 * 发送消息
 *
 */
public class ChatMsgSendServiceOfXmpp implements ChatMsgSendService {

    /**
     * Formats seconds with at most three decimals, e.g. 1234567 ms divided by 1000 gives
     * "1234.567".
     */
    private DecimalFormat df = new DecimalFormat("#.###");

    private ContextWrapper content;

    private static final String TAG = ChatMsgSendServiceOfXmpp.class.getSimpleName();

    /**
     * 构造函数
     *
     * @param content
     */
    public ChatMsgSendServiceOfXmpp(ContextWrapper content) {
        this.content = content;
    }

    /**
     * 发送消息：opt为2或3时发送群组消息(gids)，否则发送单聊消息(rids)
     *
     * @return
     */
    @Override
    public MSGHeader sendMsg(String msgId, String userId, String opt,
                             String rids, String gids, String cnt, String type) {
        MSGHeader retMsh = new MSGHeader();
        try {
            // 群聊
            if (opt.equals("2")
                    || opt.equals("3")) {
                // The group is joined first so that the room object is available to send on. The
                // room JID is the group id at the "conference" subdomain of the connection's
                // service name.
                MultiUserChat tmpChat = XmppService.getInstance().getGroupManager().joinGroup(gids, false, false);
                String toJid = gids + "@conference." + XmppService.getConnection().getServiceName();
                String FromJid = StaticData.getInstance().getUserID() + "@" + XmppService.getConnection().getServiceName();
                Message msg = new Message();
                // The caller's msgId becomes the packet id, which ties the sent packet to the
                // local message.
                msg.setPacketID(msgId);
                msg.setFrom(FromJid);
                msg.setTo(toJid);
                msg.setType(Message.Type.groupchat);

                JSONObject bodyjson = new JSONObject();
                bodyjson.put("msgType", ConstMsgNumber.TYPE_CHAT);
                bodyjson.put("mtype", type);
                bodyjson.put("Cnt", cnt);
                bodyjson.put("time", df.format(new Date(System.currentTimeMillis()).getTime() / 1000d));

                msg.setBody(bodyjson.toString());

                tmpChat.sendMessage(msg);

                retMsh.setRtCode("0");

            } else // 单聊
            {
                ChatManager chatmanager = XmppService.getConnection().getChatManager();
                String userJID = rids + "@"
                        + XmppService.getConnection().getServiceName();
                // A chat to "<rids>@<service name>" is created with no listener, so this path only
                // sends and never handles replies.
                Chat chat = chatmanager.createChat(userJID, null);
                Message msg = new Message();
                msg.setPacketID(msgId);

                JSONObject bodyjson = new JSONObject();
                bodyjson.put("msgType", ConstMsgNumber.TYPE_CHAT);
                bodyjson.put("mtype", type);
                bodyjson.put("Cnt", cnt);
                bodyjson.put("time", df.format(new Date(System.currentTimeMillis()).getTime() / 1000d));

                msg.setBody(bodyjson.toString());

                chat.sendMessage(msg);

                retMsh.setRtCode("0");
            }
        } catch (Exception e) {
            // Any failure, including a missing connection or a JSON error, is reported with the
            // same code "100".
            retMsh.setRtCode("100");
            LogUtil.e(TAG, "SendMsg error: " + e.getMessage());
        }
        return retMsh;
    }

    @Override
    public String processMsgResult(String msgId, MSGHeader retMsh) {
        String msgResult = "";
        String rtCode = "100";
        if (!StringUtil.isEmpty(msgId) && retMsh != null) {
            rtCode = retMsh.getRtCode();
            if ("0".equals(rtCode)) {
                msgResult = "成功";
            } else {
                if ("100".equals(rtCode)) {
                    msgResult = "网络连接失败";
                } else if ("101".equals(rtCode)) {
                    msgResult = "业务编码未定义";
                } else if ("102".equals(rtCode)) {
                    msgResult = "报文格式不正确";
                } else if ("103".equals(rtCode)) {
                    msgResult = "解密业务内容失败";
                } else if ("104".equals(rtCode)) {
                    msgResult = "传递的动作码不对";
                } else if ("281".equals(rtCode)) {
                    msgResult = "操作类型有误";
                } else if ("282".equals(rtCode)) {
                    msgResult = "接收用户号码有误";
                } else if ("283".equals(rtCode)) {
                    msgResult = "内容包含非法关键字";
                } else {
                    msgResult = "未指明reCode";
                }
            }
            LogUtil.d(TAG, "Result: " + msgResult);
        }
        return rtCode;
    }

}
