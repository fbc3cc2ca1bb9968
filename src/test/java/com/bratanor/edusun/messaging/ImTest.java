package com.bratanor.edusun.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.interaction.contacts.ContactsActivity;
import com.bratanor.edusun.interaction.group.GroupListActivity;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import org.junit.Test;

/** What the IM service's sync after login brings: the contacts and the class's group. */
public class ImTest extends ImBase {

	@Test
	public void contactsAreTheClassPeopleAndTheClassHasItsGroup() {
		ContactsActivity contacts = contacts(im("13800000001"));
		ListView people = ((PullToRefreshListView) view(contacts, R.id.refreshView)).getRefreshableView();
		assertEquals(3, items(people).getCount());
		assertTrue(rowOf(people, "王爸爸") >= 0 && rowOf(people, "张老师") >= 0);
		view(contacts, R.id.groupButton).performClick();
		GroupListActivity groups = next(contacts, GroupListActivity.class);
		ListView list = ((PullToRefreshListView) view(groups, R.id.refreshView)).getRefreshableView();
		assertEquals(0, rowOf(list, "三年级(1)班"));
	}
}
