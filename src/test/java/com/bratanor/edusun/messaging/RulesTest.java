/*
 * Tests the rules that messaging rests on. A blank message is not sent, while a real one to an
 * offline parent is kept and delivered at his login. A stored password changed after the HTTP
 * login makes the IM login ask the user to log in again. Only a group's owner may rename the group
 * or remove members, both in the UI and through the group manager.
 */
package com.bratanor.edusun.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.bratanor.edusun.R;
import com.bratanor.edusun.conversation.ConversationActivity;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.interaction.group.GroupInfoActivity;
import com.bratanor.widget.ConfirmDialog;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules the messaging jobs rest on. */
public class RulesTest extends ImBase {

	@Test
	public void blankIsNotSentAndAnOfflineParentGetsTheMessageAtLogin() throws Exception {
		ConversationActivity chat = chatWith(im("13800000001"), "王爸爸");
		EditText input = view(chat, R.id.conver_input);
		input.setText("   ");
		view(chat, R.id.conver_send).performClick();
		input.setText("请带水彩笔");
		view(chat, R.id.conver_send).performClick();
		// The parent is not connected, so the message is stored offline. Exactly one row shows
		// that the blank input produced none.
		waitFor("kept for the parent", () -> !server.store().findAll("offline", "to", "1002").isEmpty());
		assertEquals(1, server.store().findAll("offline", "to", "1002").size());

		// Logging the parent in delivers the kept message with the offline extension, and its row
		// leaves the store.
		Message kept = (Message) inbox("1002", new MessageTypeFilter(Message.Type.chat)).nextResult(10000);
		assertEquals("请带水彩笔", new JSONObject(kept.getBody()).getString("Cnt"));
		assertNotNull(kept.getExtension("x", "jabber:x:offline"));
		assertTrue(server.store().findAll("offline", "to", "1002").isEmpty());
	}

	@Test
	public void aWrongImPasswordAsksToLogInAgain() {
		com.bratanor.edusun.main.MainActivity main = loginAs("13800000001", "123456");
		// The HTTP login is already done, so changing the stored password makes only the IM login
		// fail.
		server.store().account("13800000001").put("password", "changed elsewhere");
		startIm(main);
		waitFor("the dialog", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		// After the failed IM login, no connection remains.
		assertNull(XmppService.getConnection());
	}

	@Test
	public void onlyTheOwnerRenamesOrRemoves() throws Exception {
		String roomId = group("语文组", "1001", "1002", "1003");
		GroupInfoActivity info = groupInfo(im("13800000002"), "语文组");
		// For a plain member, the name row shows no arrow and clicking it starts no screen.
		assertEquals(View.GONE, view(info, R.id.groupNameArrow).getVisibility());
		view(info, R.id.layout_update).performClick();
		assertNull(org.robolectric.Shadows.shadowOf(info).getNextStartedActivity());
		// Called directly, a removal by a member who is not the owner returns 0, and all three
		// members stay in the store.
		assertEquals(0, XmppService.getInstance().getGroupManager().kickMemberGroup(roomId, "1003", null).getRet());
		assertEquals(3, server.store().findAll("groupMembers", "groupId", roomId).size());
	}
}
