package com.bratanor.edusun.messaging;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.conversation.ConversationActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.model.ChatMessage;
import com.bratanor.xml.bean.ChatInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;

/** One-to-one chat between the app's user and another user's client. */
public class ChatTest extends ImBase {

	@Test
	public void teacherWritesToParentAndSeesTheReply() throws Exception {
		MainActivity main = im("13800000001");
		XMPPConnection parent = other("1002");
		PacketCollector inbox = collect(parent, new MessageTypeFilter(Message.Type.chat));

		ConversationActivity chat = chatWith(main, "王爸爸");
		((EditText) view(chat, R.id.conver_input)).setText("明天家长会");
		view(chat, R.id.conver_send).performClick();

		Message sent = (Message) inbox.nextResult(10000);
		assertEquals("明天家长会", new JSONObject(sent.getBody()).getString("Cnt"));
		ListView messages = view(chat, R.id.conver_list);
		waitFor("sent", () -> content(items(messages), "明天家长会") != null
				&& content(items(messages), "明天家长会").getSendStatus() == 0);

		Message reply = new Message(jid("1001"), Message.Type.chat);
		reply.setBody(new JSONObject().put("msgType", 10000).put("mtype", "0").put("Cnt", "收到，谢谢")
				.put("time", System.currentTimeMillis() / 1000d).toString());
		parent.sendPacket(reply);
		waitFor("the reply in the conversation", () -> content(items(messages), "收到，谢谢") != null);
		ListAdapter chats = items(view(main, R.id.interactionListView));
		waitFor("the reply in the chat list", () -> chats.getCount() == 1
				&& "收到，谢谢".equals(((ChatMessage) chats.getItem(0)).getContent())
				&& "1002".equals(((ChatMessage) chats.getItem(0)).getFromId()));
	}

	static ChatInfo content(ListAdapter a, String text) {
		for (int i = 0; i < a.getCount(); i++) {
			if (text.equals(((ChatInfo) a.getItem(i)).getContent())) {
				return (ChatInfo) a.getItem(i);
			}
		}
		return null;
	}
}
