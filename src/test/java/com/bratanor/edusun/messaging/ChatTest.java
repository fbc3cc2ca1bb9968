/*
 * One-to-one chat tests in which the app runs as one user while the test drives another user's
 * XMPP connection. Packets the app sends are caught with a collector. Packets for the app are
 * built as chat messages whose JSON body carries the text under "Cnt". The conversation list and
 * the chat list are read through their adapters and polled with waitFor. A message counts as sent
 * once its send status reads 0, and content finds a row by its text.
 */
package com.bratanor.edusun.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.conversation.ConversationActivity;
import com.bratanor.edusun.imagepreview.ImagePreview;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.interaction.contacts.ChangeRemarkActivity;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.model.ChatMessage;
import com.bratanor.xml.bean.ChatInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
		// The collector is attached before anything is sent, so no chat packet to the other user
		// is missed.
		PacketCollector inbox = collect(parent, new MessageTypeFilter(Message.Type.chat));

		ConversationActivity chat = chatWith(main, "王爸爸");
		((EditText) view(chat, R.id.conver_input)).setText("明天家长会");
		view(chat, R.id.conver_send).performClick();

		// Waits up to ten seconds for the app's packet and reads the text from its JSON body.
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
		// The chat list must show exactly one entry carrying the reply and the sender's id.
		waitFor("the reply in the chat list", () -> chats.getCount() == 1
				&& "收到，谢谢".equals(((ChatMessage) chats.getItem(0)).getContent())
				&& "1002".equals(((ChatMessage) chats.getItem(0)).getFromId()));
	}

	@Test
	public void twoTextsSentBackToBackReachThePeerOnceEach() throws Exception {
		MainActivity main = im("13800000001");
		PacketCollector inbox = collect(other("1002"), new MessageTypeFilter(Message.Type.chat));
		ConversationActivity chat = chatWith(main, "王爸爸");
		EditText input = view(chat, R.id.conver_input);
		input.setText("a");
		view(chat, R.id.conver_send).performClick();
		input.setText("b");
		view(chat, R.id.conver_send).performClick(); // sent at once, while the first is still going out
		List<String> got = new ArrayList<>();
		// Keeps collecting until five seconds pass with nothing new, so a duplicate would still be
		// caught.
		for (Message m; (m = (Message) inbox.nextResult(5000)) != null;) {
			got.add(new JSONObject(m.getBody()).getString("Cnt"));
		}
		// Arrival order is not checked, only that each text came exactly once.
		Collections.sort(got);
		assertEquals(List.of("a", "b"), got); // each once
		ListAdapter rows = items(view(chat, R.id.conver_list));
		waitFor("both sent", () -> content(rows, "a").getSendStatus() == 0 && content(rows, "b").getSendStatus() == 0);
	}

	@Test
	public void aMessageSentWhileLoggedOutShowsAfterEachLogin() throws Exception {
		// Four rounds, each delivering a message while the app is logged out and then logging in
		// to read it.
		for (int i = 0; i < 4; i++) {
			String text = "第" + i + "条留言";
			Message m = new Message(jid("1001"), Message.Type.chat);
			m.setBody(new JSONObject().put("msgType", 10000).put("mtype", "0").put("Cnt", text)
					.put("time", System.currentTimeMillis() / 1000d).toString());
			other("1002").sendPacket(m);
			// The server keeps the message for the logged-out user before the app logs in.
			waitFor("kept", () -> !server.store().findAll("offline", "to", "1001").isEmpty());
			ListAdapter chats = items(view(im("13800000001"), R.id.interactionListView));
			// The chat list holds a single entry, whose text is this round's message.
			waitFor("in the chat list", () -> chats.getCount() == 1 && text.equals(((ChatMessage) chats.getItem(0)).getContent()));
			// The connection is taken before closing, so the wait below can watch it go down
			// before the next round sends.
			XMPPConnection app = XmppService.getConnection();
			closeIm();
			waitFor("logged out", () -> !app.isConnected());
		}
	}

	@Test
	public void aRemarkShowsInTheDetailAndTheConversation() {
		MainActivity main = im("13800000001");
		DetailActivity detail = detail(main, "王爸爸");
		view(detail, R.id.remarkButton).performClick();
		ChangeRemarkActivity remark = next(detail, ChangeRemarkActivity.class);
		((EditText) view(remark, R.id.remark)).setText("小明爸爸");
		view(remark, R.id.save).performClick();
		waitForToast("修改成功");
		// Changed in the store after the remark is saved, so seeing it proves the second detail
		// screen read the server's reply.
		server.store().user("1002").put("signature", "常联系"); // shown once the detail has the server's reply
		DetailActivity again = detail(main, "王爸爸");
		waitFor("reply", () -> "常联系".equals(((TextView) view(again, R.id.signature)).getText().toString()));
		// The name shows the remark followed by the user's name in full-width brackets.
		assertEquals("小明爸爸（王爸爸）", ((TextView) view(again, R.id.name)).getText().toString());
		view(again, R.id.submit).performClick();
		// The conversation opened from the detail uses the remark as its title.
		assertEquals("小明爸爸", ((TextView) view(next(again, ConversationActivity.class), R.id.conver_title)).getText().toString());
	}

	@Test
	public void twoPhotosInARowAreBothSent() throws Exception {
		ConversationActivity chat = chatWith(im("13800000001"), "王爸爸");
		ArrayList<String> picked = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			File f = new File(chat.getCacheDir(), i + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			picked.add(f.getPath());
		}
		view(chat, R.id.conver_plus).performClick();
		((GridView) view(chat, R.id.conver_plus_grid)).performItemClick(null, 0, 0);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("path", picked));
		ListAdapter rows = items(view(chat, R.id.conver_list));
		waitFor("both sent", () -> {
			int sent = 0;
			for (int i = 0; i < rows.getCount(); i++) {
				ChatInfo c = (ChatInfo) rows.getItem(i);
				// A row counts when its media type is 1, its send status is 0 and its content
				// holds a url.
				sent += c.getMediaType() == 1 && c.getSendStatus() == 0 && c.getContent().contains("url") ? 1 : 0;
			}
			return sent == 2;
		});
		ListView list = view(chat, R.id.conver_list);
		// Tapping the last visible row's picture must open the image preview.
		tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_item_iv_pic));
		assertEquals(ImagePreview.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	static ChatInfo content(ListAdapter a, String text) {
		// Linear search that returns the first row whose content equals the text, or null when
		// none does, so callers can poll it.
		for (int i = 0; i < a.getCount(); i++) {
			if (text.equals(((ChatInfo) a.getItem(i)).getContent())) {
				return (ChatInfo) a.getItem(i);
			}
		}
		return null;
	}
}
