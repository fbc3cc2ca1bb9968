/*
 * Checks what the IM sync after login puts on screen. One test goes from the contacts to the group
 * list and checks their rows. The other calls startIm directly, skipping im's wait for the sync,
 * so the Me tab is opened while the sync may still be running.
 */
package com.bratanor.edusun.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.interaction.contacts.ContactsActivity;
import com.bratanor.edusun.interaction.group.GroupListActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import org.junit.Test;

/** What the IM service's sync after login brings: the contacts, the class's group and the user's own record. */
public class ImTest extends ImBase {

	@Test
	public void contactsAreTheClassPeopleAndTheClassHasItsGroup() {
		ContactsActivity contacts = contacts(im("13800000001"));
		ListView people = ((PullToRefreshListView) view(contacts, R.id.refreshView)).getRefreshableView();
		// The list holds three class contacts, and the two names checked are among them.
		assertEquals(3, items(people).getCount());
		assertTrue(rowOf(people, "王爸爸") >= 0 && rowOf(people, "张老师") >= 0);
		view(contacts, R.id.groupButton).performClick();
		GroupListActivity groups = next(contacts, GroupListActivity.class);
		ListView list = ((PullToRefreshListView) view(groups, R.id.refreshView)).getRefreshableView();
		// The class group must be the first data row, at position 0 once header rows are dropped.
		assertEquals(0, rowOf(list, "三年级(1)班"));
	}

	@Test
	public void meOpenedAtOnceAfterLoginShowsTheNameOnceTheSyncWroteIt() {
		// loginAs and startIm without im's sync wait, so the name below must be awaited instead of
		// asserted.
		MainActivity main = startIm(loginAs("13800000002", "123456"));
		((RadioButton) view(main, R.id.main_tab_my)).setChecked(true);
		// The Me page is filled in after the tab is checked, so its first child is awaited before
		// the name view is looked up.
		waitFor("me", () -> ((ViewGroup) view(main, R.id.main_page_my)).getChildCount() > 0);
		TextView name = ((ViewGroup) view(main, R.id.main_page_my)).getChildAt(0).findViewById(R.id.my_tv_name);
		waitFor("the name", () -> "王爸爸".equals(name.getText().toString()));
	}
}
