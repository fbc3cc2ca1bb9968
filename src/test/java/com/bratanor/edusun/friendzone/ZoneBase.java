/*
 * Shared helpers for the friend zone tests. login mounts external storage and signs in through the
 * IM base, keeping the main screen so that entry can switch to the zone tab and click a grid
 * entry. zone then waits for that screen's posts to finish loading. Rows and their comment lists
 * are read by inflating fresh views from the list adapters. send and confirm act on whichever
 * dialog Robolectric saw last, so each must follow the click that opens it. post seeds the server
 * store directly, and the static moments helper is cleared after every test.
 */
package com.bratanor.edusun.friendzone;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.newfriendlist.hepler.MomentsDataHelper;
import com.bratanor.edusun.friendlist.newfriendlist.view.MomentActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.messaging.ImBase;
import com.bratanor.standin.Store;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import java.util.List;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** What the friend zone tests share: logging in, the friend zone's rows, the comment box, the confirm dialog. */
abstract class ZoneBase extends ImBase {
	/**
	 * Set only by login; entry reads it, so login must come first.
	 */
	private MainActivity main;

	/** Logs in on a phone with its storage mounted (the publish screen drops its results without), the IM syncing. */
	MainActivity login(String loginName) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return main = im(loginName);
	}

	/** The next test has a new application: the helper holding this one's preferences goes. */
	@After
	public void dropMomentsHelper() {
		// The helper is static, so without this reset it would outlive the application it was
		// built for.
		MomentsDataHelper.helper = null;
	}

	/** A post of 李老师 (1001) stored beforehand. */
	void post(String content, String scope, String classes) {
		// The fixed time and empty file list keep the seeded row the same whenever the test runs.
		server.store().insert("moments", Store.row("uid", "1001", "content", content, "time", "2026-03-01 10:00:00",
				"scope", scope, "clsIds", classes, "files", List.of()));
	}

	/** The screen that the zone tab's entry at (朋友圈, 班级圈, 我的动态, 家长手册, 教育资讯) opens. */
	<T extends Activity> T entry(int at, Class<T> cls) {
		((RadioGroup) view(main, R.id.main_tab_group)).check(R.id.main_tab_zone);
		GridView grid = view(main, R.id.main_zone_grid);
		// Inflates the entry's view and clicks it, since the grid has no laid-out children to
		// click in a test.
		grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
		return next(main, cls);
	}

	/** The friend zone (1: my class's zone, 2: my moments) of the user logged in, with its posts loaded. */
	MomentActivity zone(int at) {
		MomentActivity zone = entry(at, MomentActivity.class);
		// Loading counts as done once the status view is hidden.
		waitFor("the posts", () -> view(zone, R.id.status).getVisibility() == View.GONE);
		return zone;
	}

	MomentActivity zone() {
		return zone(0);
	}

	ListAdapter posts(MomentActivity zone) {
		return items(((PullToRefreshListView) view(zone, R.id.pullToRefresh)).getRefreshableView());
	}

	View row(MomentActivity zone, int i) {
		// A new view is bound on every call, so polling code sees the adapter's current data
		// rather than a stale row.
		return posts(zone).getView(i, null, ((PullToRefreshListView) view(zone, R.id.pullToRefresh)).getRefreshableView());
	}

	/** The comments of the first post. */
	ListAdapter sayings(MomentActivity zone) {
		ListAdapter a = ((ListView) row(zone, 0).findViewById(R.id.item_sayings_listview)).getAdapter();
		// A post with no comments has no adapter yet; an empty one lets callers poll the count
		// without a null check.
		return a == null ? new android.widget.ArrayAdapter<String>(zone, 0) : a;
	}

	/** Types into the comment box shown and sends it. */
	void send(String text) {
		// Relies on the comment box being the last dialog shown, so the click that opens it must
		// come just before.
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.moment_input_content)).setText(text);
		input.findViewById(R.id.moment_input_send).performClick();
	}

	void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
