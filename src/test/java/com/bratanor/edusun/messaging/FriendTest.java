/*
 * Friend tests that pair the app with a second XMPP client for a freshly added teacher who is no
 * one's contact yet. presences collects that client's presence packets of one type. Asking
 * therefore shows up as subscribe packets from the app's user, and accepting shows up as
 * subscribed ones. Each test also checks the row left in the server store.
 */
package com.bratanor.edusun.messaging;

import static com.bratanor.standin.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.interaction.addfriend.AddFriendActivity;
import com.bratanor.edusun.interaction.addfriend.NewFriendActivity;
import com.bratanor.edusun.interaction.addfriend.SearchFriendActivity;
import com.bratanor.edusun.interaction.addfriend.VerifyActivity;
import com.bratanor.edusun.interaction.contacts.ContactsActivity;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.standin.Store;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;

/** Friends: asked for by search, and a request accepted. */
public class FriendTest extends ImBase {

	/** A teacher of no class, so no one's contact yet. */
	private String stranger() {
		return str(server.store().addUser("13900000009", "123456", "赵老师", Store.TEACHER), "id");
	}

	private static PacketCollector presences(XMPPConnection conn, Presence.Type type) {
		// Matches on packet class and presence type only, whoever the sender is.
		return collect(conn, p -> p instanceof Presence && ((Presence) p).getType() == type);
	}

	@Test
	public void teacherFindsAUserAndAsksToBeFriends() throws Exception {
		String zhao = stranger();
		MainActivity main = im("13800000001");
		// The collector is set before the request is sent, so the request cannot be missed.
		PacketCollector asks = presences(other(zhao), Presence.Type.subscribe);
		ContactsActivity contacts = contacts(main);
		view(contacts, R.id.addFriendButton).performClick();
		AddFriendActivity add = next(contacts, AddFriendActivity.class);
		view(add, R.id.search).performClick();
		SearchFriendActivity search = next(add, SearchFriendActivity.class);
		((EditText) view(search, R.id.searchEditText)).setText("13999999999");
		// An unregistered number shows the empty view; the real number must then give exactly one
		// result.
		waitFor("no one found", () -> view(search, R.id.emptyView).getVisibility() == View.VISIBLE);
		((EditText) view(search, R.id.searchEditText)).setText("13900000009");
		ListView found = view(search, R.id.listView);
		waitFor("the user found", () -> found.getAdapter().getCount() == 1);
		// Clicks position 0 without a view; the search screen then opens the user's detail.
		found.performItemClick(null, 0, 0);
		DetailActivity detail = next(search, DetailActivity.class);
		view(detail, R.id.submit).performClick();
		VerifyActivity verify = next(detail, VerifyActivity.class);
		view(verify, R.id.sendButton).performClick();
		waitForToast("已发送");
		// The request reaches the other client from the app's user and is recorded in the store
		// for the other user.
		assertEquals(jid("1001"), asks.nextResult(10000).getFrom());
		assertNotNull(server.store().find("friendRequests", "to", zhao));
	}

	@Test
	public void teacherAcceptsAFriendRequest() throws Exception {
		String zhao = stranger();
		MainActivity main = im("13800000001");
		XMPPConnection other = other(zhao);
		PacketCollector answers = presences(other, Presence.Type.subscribed);
		Presence ask = new Presence(Presence.Type.subscribe);
		ask.setTo(jid("1001"));
		// The other client asks first, so the app receives a friend request over the connection.
		other.sendPacket(ask);

		ContactsActivity contacts = contacts(main);
		// An incoming request shows the unread marker on the contacts screen.
		waitFor("the request noticed", () -> view(contacts, R.id.newFriendUnread).getVisibility() == View.VISIBLE);
		view(contacts, R.id.newFriendButton).performClick();
		NewFriendActivity requests = next(contacts, NewFriendActivity.class);
		ListView list = view(requests, R.id.newFriendListView);
		assertEquals(1, items(list).getCount());
		items(list).getView(0, null, list).findViewById(R.id.agreeButton).performClick();
		// Agreeing sends subscribed back from the app's user, after which the new friend appears
		// in the contacts.
		assertEquals(jid("1001"), answers.nextResult(10000).getFrom());
		ListView people = ((PullToRefreshListView) view(contacts, R.id.refreshView)).getRefreshableView();
		waitFor("the new friend in the contacts", () -> rowOf(people, "赵老师") >= 0);
		// The friendship is stored with the app's user as userId.
		assertEquals("1001", str(server.store().find("friends", "friendId", zhao), "userId"));
	}
}
