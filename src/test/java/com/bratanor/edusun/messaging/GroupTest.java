/*
 * Drives group chat from end to end. A teacher's app builds a group from the contacts and
 * exchanges group-chat messages with a parent, who is connected as a plain Smack client; as owner,
 * the teacher also renames a group and removes a member. Each test logs in through im, which also
 * waits for the IM sync, and then walks the screens with view, next, items and rowOf. Results are
 * checked in both the UI and the server's store. The other user's side is observed through packet
 * collectors that are created before the action they must catch.
 */
package com.bratanor.edusun.messaging;

import static com.bratanor.standin.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.conversation.ConversationActivity;
import com.bratanor.edusun.interaction.group.GroupInfoActivity;
import com.bratanor.edusun.interaction.group.GroupListActivity;
import com.bratanor.edusun.interaction.group.GroupNameActivity;
import com.bratanor.edusun.interaction.group.SelectContactsActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.model.GroupMemberInfo;
import com.bratanor.edusun.xmpp.packet.GroupMemberKickExtension;

import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.Test;

/** Groups: made from the contacts, talked in, renamed, a member removed. */
public class GroupTest extends ImBase {

	@Test
	public void teacherMakesAGroupWithAParentAndTheyTalk() throws Exception {
		MainActivity main = im("13800000001");
		XMPPConnection parent = other("1002");
		// The collector is made before the group exists, so the room invitation sent while the
		// group is created is not missed; it keeps only packets that carry the MUC user extension.
		PacketCollector invites = collect(parent, new PacketExtensionFilter("x", "http://jabber.org/protocol/muc#user"));
		GroupListActivity groups = groups(main);
		view(groups, R.id.addGroupButton).performClick();
		SelectContactsActivity select = next(groups, SelectContactsActivity.class);
		ListView people = view(select, R.id.contactsListView);
		// The contact is selected by clicking the inner layout of a freshly built row view; the
		// list's own item click is not used.
		items(people).getView(rowOf(people, "王爸爸"), null, people).findViewById(R.id.contactsRelativeLayout).performClick();
		view(select, R.id.doneButton).performClick();
		ConversationActivity chat = next(select, ConversationActivity.class);

		// The group's name is the creator's display name and the picked contact's, joined by the
		// enumeration comma. Two member rows are expected: the creator and the one picked.
		Map<String, Object> room = server.store().find("groups", "name", "李老师、王爸爸");
		String roomId = str(room, "id");
		assertEquals(2, server.store().findAll("groupMembers", "groupId", roomId).size());
		Message invite = (Message) invites.nextResult(10000);
		// The invitation comes from the room's bare JID, which is the group id at the conference
		// host; the parent joins that room next.
		assertEquals(roomId + "@conference.edu-host.example", invite.getFrom());
		MultiUserChat muc = new MultiUserChat(parent, invite.getFrom());
		// Created before joining, so the group-chat message sent next is collected.
		PacketCollector said = collect(parent, new MessageTypeFilter(Message.Type.groupchat));
		muc.join("1002");

		((EditText) view(chat, R.id.conver_input)).setText("周五开班会");
		view(chat, R.id.conver_send).performClick();
		Message got = (Message) said.nextResult(10000);
		// The message arrives from the room JID with the sender's user id, 1001, as resource.
		assertEquals(invite.getFrom() + "/1001", got.getFrom());
		// The body is a JSON object, and the typed text sits under Cnt.
		assertEquals("周五开班会", new JSONObject(got.getBody()).getString("Cnt"));

		// The reply uses the same JSON shape the app sends, with time in seconds as a fraction, so
		// the conversation list can show it.
		muc.sendMessage(new JSONObject().put("msgType", 10000).put("mtype", "0").put("Cnt", "好的")
				.put("time", System.currentTimeMillis() / 1000d).toString());
		ListView messages = view(chat, R.id.conver_list);
		// The list is updated from the IM service asynchronously, so the test waits instead of
		// checking at once.
		waitFor("the parent's answer", () -> ChatTest.content(items(messages), "好的") != null);
	}

	@Test
	public void ownerRenamesTheGroupAndRemovesAMember() throws Exception {
		// The group is seeded in the store before login, with 1001 as owner, so the IM sync brings
		// it in.
		String roomId = group("语文组", "1001", "1002", "1003");
		MainActivity main = im("13800000001");
		// The member to be removed is logged in before the removal, and his client collects only
		// kick extensions.
		PacketCollector kicks = inbox("1003", new PacketExtensionFilter("x", GroupMemberKickExtension.NAMESPACE));
		GroupInfoActivity info = groupInfo(main, "语文组");

		view(info, R.id.layout_update).performClick();
		GroupNameActivity name = next(info, GroupNameActivity.class);
		((EditText) view(name, R.id.edt_newName)).setText(" ");
		// A name of a single space is refused with a toast; the rename is then retried with a real
		// name.
		view(name, R.id.btn_ok).performClick();
		waitForToast("请输入新名称");
		((EditText) view(name, R.id.edt_newName)).setText("语文教研组");
		view(name, R.id.btn_ok).performClick();
		waitForToast("修改成功");
		assertEquals("语文教研组", str(server.store().find("groups", "id", roomId), "name"));

		GridView grid = view(info, R.id.gv_member);
		ListAdapter cells = grid.getAdapter();
		// Five cells: the three members plus two extra cells, the last of which, index 4, is
		// clicked next.
		waitFor("the members", () -> cells.getCount() == 5);
		cells.getView(4, null, grid).performClick(); // the delete cell: delete mode
		// The scan finds member 1003's cell by its GroupMemberInfo, so the order of members in the
		// grid is not relied on.
		int at = 0;
		while (!"1003".equals(((GroupMemberInfo) cells.getItem(at)).getMemberId())) {
			at++;
		}
		cells.getView(at, null, grid).findViewById(R.id.img_del).performClick();
		// The count drops to four once the removal is done; after that, the store must hold no
		// member row for 1003.
		waitFor("the member gone", () -> cells.getCount() == 4);
		assertNull(server.store().findAll("groupMembers", "groupId", roomId).stream()
				.filter(m -> "1003".equals(m.get("userId"))).findAny().orElse(null));
		GroupMemberKickExtension kick = (GroupMemberKickExtension) kicks.nextResult(10000)
				.getExtension("x", GroupMemberKickExtension.NAMESPACE);
		// The kick notice names the owner, 1001, as actor and 1003 as the user removed.
		assertEquals("1001 1003", kick.getActorUserId() + " " + kick.getKickUserId());
	}
}
