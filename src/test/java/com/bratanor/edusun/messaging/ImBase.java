/*
 * Base for the messaging tests. It logs a user in, starts under Robolectric the IM service that
 * the main screen asked for, and waits until contacts and groups are synced. It also connects
 * other users to the server's XMPP port as plain Smack clients. Helpers open screens by clicking
 * through from the main screen (contacts, details, conversation, groups, group info) and find list
 * rows by the text they show. A single IM service is kept in a static field, and every test ends
 * in closeIm, which tears down the connection, the service, the other clients and a singleton, so
 * each test starts unsynced.
 */
package com.bratanor.edusun.messaging;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.edusun.AppTest;
import com.bratanor.edusun.R;
import com.bratanor.edusun.conversation.ConversationActivity;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.interaction.contacts.ContactsActivity;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.edusun.interaction.group.GroupInfoActivity;
import com.bratanor.edusun.interaction.group.GroupListActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.standin.EduServer;
import com.bratanor.standin.Store;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Messaging tests: the app logged in with its IM service running, and other users as plain Smack clients. */
public abstract class ImBase extends AppTest {
	/**
	 * Every Smack client opened by inbox or other; all are disconnected after each test.
	 */
	private final List<XMPPConnection> others = new ArrayList<>();
	/**
	 * The running IM service, static so that the static startIm can set it; it is destroyed by the
	 * next im call or by closeIm.
	 */
	private static ServiceController<XmppService> service;

	protected MainActivity im(String loginName) {
		// The password every account in these tests uses; inbox logs other users in with it too.
		return im(loginName, "123456");
	}

	/** Logs in (after a logout, which stops the IM service), starts the IM service the main screen asked for, waits for its sync. */
	protected MainActivity im(String loginName, String password) {
		// Read before the service is destroyed, so the wait below watches the previous session's
		// connection; that connection is null when no session ran.
		XMPPConnection old = XmppService.getConnection();
		if (service != null) {
			service.destroy();
		}
		waitFor("logged out", () -> old == null || !old.isConnected());
		MainActivity main = startIm(loginAs(loginName, password));
		// The service's sync sets both flags; until then, contacts and groups may still be empty.
		waitFor("IM login and sync", () -> XmppService.isContactsSync && XmppService.isGroupSync);
		return main;
	}

	/** Signs in on a fresh device (one database connection per process), the last user's IM closed as logout does, and waits for the IM sync. */
	protected MainActivity relogin(String loginName) {
		// closeIm declares checked exceptions, so any failure is turned into an assertion error
		// and callers need not declare them.
		try {
			closeIm();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		com.bratanor.db.DbUtil.close();
		return im(loginName);
	}

	static MainActivity startIm(MainActivity main) {
		Intent i;
		// Started services are queued. Entries are drained until the IM service's intent comes up,
		// which skips any other service the main screen started.
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!XmppService.class.getName().equals(i.getComponent().getClassName()));
		// Robolectric does not run a started service by itself, so the service is built with the
		// same intent and given create and one start command.
		service = Robolectric.buildService(XmppService.class, i).create().startCommand(0, 1);
		return main;
	}

	/** Another user's client logged in to the stand-in, collecting (from before its login) what the filter takes. */
	PacketCollector inbox(String userId, PacketFilter filter) throws Exception {
		// A plain client on the server's XMPP port, with security disabled and no roster loaded at
		// login.
		ConnectionConfiguration c = new ConnectionConfiguration(EduServer.HOST, server.xmppPort(), EduServer.DOMAIN);
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		c.setRosterLoadedAtLogin(false);
		XMPPConnection conn = new XMPPConnection(c);
		conn.connect();
		others.add(conn);
		// The collector is made before login, so anything delivered during login, such as kept
		// offline messages, is caught.
		PacketCollector collector = conn.createPacketCollector(filter);
		conn.login(userId, "123456", "test");
		return collector;
	}

	XMPPConnection other(String userId) throws Exception {
		// A filter that takes nothing: only the connection is wanted, and it is the last one
		// added.
		inbox(userId, p -> false);
		return others.get(others.size() - 1);
	}

	static PacketCollector collect(XMPPConnection conn, PacketFilter filter) {
		return conn.createPacketCollector(filter);
	}

	static String jid(String userId) {
		// The bare JID: for example, 1002 becomes 1002, an at sign, and the server's domain.
		return userId + "@" + EduServer.DOMAIN;
	}

	/** The contacts screen, opened from the messages tab. */
	static ContactsActivity contacts(MainActivity main) {
		view(main, R.id.contactsBtn).performClick();
		return next(main, ContactsActivity.class);
	}

	/** A contact's details, opened from the contacts. */
	static DetailActivity detail(MainActivity main, String name) {
		ContactsActivity contacts = contacts(main);
		// The contacts list sits inside a pull-to-refresh wrapper, so rows are looked up in the
		// inner ListView.
		ListView people = ((PullToRefreshListView) view(contacts, R.id.refreshView)).getRefreshableView();
		items(people).getView(rowOf(people, name), null, people).findViewById(R.id.contactsRelativeLayout).performClick();
		return next(contacts, DetailActivity.class);
	}

	/** The conversation with a contact, opened from his details. */
	static ConversationActivity chatWith(MainActivity main, String name) {
		DetailActivity detail = detail(main, name);
		view(detail, R.id.submit).performClick();
		return next(detail, ConversationActivity.class);
	}

	protected static GroupListActivity groups(MainActivity main) {
		ContactsActivity contacts = contacts(main);
		view(contacts, R.id.groupButton).performClick();
		return next(contacts, GroupListActivity.class);
	}

	/** A group of the stand-in, the first member its owner; returns its id. */
	String group(String name, String... members) {
		// Inserted straight into the store; the row that insert returns carries the id read here.
		String id = Store.str(server.store().insert("groups", Store.row("name", name, "description", "", "subject", "",
				"classId", "", "schId", "", "modification", "1")), "id");
		for (String m : members) {
			// The first member is made owner and the rest members. Because the test compares ids,
			// a repeat of the first id would also become owner.
			server.store().insert("groupMembers", Store.row("groupId", id, "userId", m,
					"affiliation", m.equals(members[0]) ? "owner" : "member"));
		}
		return id;
	}

	/** The group's information, opened from its conversation. */
	static GroupInfoActivity groupInfo(MainActivity main, String name) {
		GroupListActivity groups = groups(main);
		ListView list = ((PullToRefreshListView) view(groups, R.id.refreshView)).getRefreshableView();
		// performItemClick counts header rows but rowOf does not, so the header count is added.
		// For example, with one header, data row 0 is clicked at 1.
		list.performItemClick(null, list.getHeaderViewsCount() + rowOf(list, name), 0);
		ConversationActivity chat = next(groups, ConversationActivity.class);
		view(chat, R.id.conver_more).performClick();
		return next(chat, GroupInfoActivity.class);
	}

	/** A list's own adapter, without header rows. */
	protected static ListAdapter items(ListView list) {
		ListAdapter a = list.getAdapter();
		// ListView wraps its adapter once headers or footers are added; unwrapping makes positions
		// start at the first data row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The position of the first row showing that text, -1 when none. */
	protected static int rowOf(ListView list, String text) {
		ListAdapter a = items(list);
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is built anew with no recycled view, so its text comes from the adapter's
			// data and not from what is on screen.
			if (has(a.getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	static boolean has(View v, String text) {
		// A depth-first search of the view tree; a TextView matches only when its whole text
		// equals the one sought.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				if (has(((ViewGroup) v).getChildAt(k), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@After
	public void closeIm() throws Exception {
		XmppService.xmppClose(); // as logout does: the next test starts unsynced
		if (service != null) {
			service.destroy();
			service = null;
		}
		for (XMPPConnection o : others) {
			o.disconnect();
		}
		// the next test has a new application: the singleton holding this one's goes
		java.lang.reflect.Field f = com.bratanor.servicesImpl.XmppMsgDeal.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}
}
