package com.bratanor.edusun.classwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.messaging.ImBase;
import com.bratanor.edusun.publicmodule.SelectStudentActivity;
import com.bratanor.standin.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Class work: the teacher 李老师 (13800000001) and 王爸爸 (13800000002), parent of 王小明 in class 200. */
public abstract class ClassWorkTest extends ImBase {
	/**
	 * Login names of the class's teacher and of a parent, used by all subclasses.
	 */
	static final String TEACHER = "13800000001", PARENT = "13800000002";

	/** Logs in; the IM sync brings the class group of class 200 with its members. */
	MainActivity as(String loginName) {
		// A new login each time, so a test can switch users partway through and each screen sees
		// the new user's synced data.
		return relogin(loginName);
	}

	/** Opens a module of the main screen's grid by its name. */
	static <T extends Activity> T open(MainActivity main, String module, Class<T> screen) {
		// Clicks every grid item equal to the module name, then takes the activity that main
		// started next and expects it to be of the given class.
		AdapterView<?> grid = main.findViewById(R.id.main_module_grid);
		for (int i = 0; i < grid.getCount(); i++) {
			if (module.equals(grid.getItemAtPosition(i))) {
				grid.performItemClick(null, i, i);
			}
		}
		return next(main, screen);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The whole class is group 0 of the picker, selected by passing -1.
	 */
	static void pickClass(Activity screen) {
		pick(screen, -1);
	}

	/** Picks class 200's pupil at that place, or the whole class for -1 (unless still picked from before), in the pupil picker the screen opened, and hands the choice back. */
	static void pick(Activity screen, int pupil) {
		// Group 0 is taken to be class 200. A negative pupil selects that group's checkbox, and
		// any other value selects the child at that index.
		SelectStudentActivity pick = next(screen, SelectStudentActivity.class);
		android.widget.ExpandableListView list = pick.findViewById(R.id.select_student_listview);
		android.widget.ExpandableListAdapter a = list.getExpandableListAdapter();
		android.widget.CheckBox box = pupil < 0 ? a.getGroupView(0, false, null, list).findViewById(R.id.select_student_group_select)
				: a.getChildView(0, pupil, false, null, list).findViewById(R.id.select_student_child_select);
		// A click toggles the box, so an already checked box is left alone. Clicking it would
		// clear a choice remembered from an earlier pick.
		if (!box.isChecked()) {
			box.performClick();
			idle();
		}
		click(pick, R.id.select_student_btn_finish);
		// The picker's result intent is handed to the opener by hand, with RESULT_OK, because the
		// picker finishing does not deliver it here.
		shadowOf(screen).receiveResult(new Intent(screen, SelectStudentActivity.class), Activity.RESULT_OK,
				shadowOf(pick).getResultIntent());
		idle();
	}

	/** Answers the screen's request to the started activity of that class with RESULT_OK and the result. */
	static void answer(Activity screen, Class<?> started, Intent result) {
		// Skips started activities until one targets the given class, because the screen may start
		// others first. The result is then delivered to that request.
		Intent request = shadowOf(screen).getNextStartedActivity();
		while (!request.getComponent().getClassName().equals(started.getName())) {
			request = shadowOf(screen).getNextStartedActivity();
		}
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
		idle();
	}

	/** The screen gets the result the form finished with. */
	static void back(Activity screen, Activity form) {
		// Uses the form's own starting intent as the request and passes on whatever result code
		// and data the form set before finishing.
		shadowOf(screen).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		idle();
	}

	/** Clicks the view showing that text. */
	static void clickText(View root, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Only the first view that matches the text is clicked. With no match, get(0) throws.
		found.get(0).performClick();
		idle();
	}

	/** A picture file on the phone, as the gallery hands it over. */
	static String picture(String name) throws java.io.IOException {
		// Writes a real 40 by 30 PNG under external storage, so the app can read the path as a
		// gallery pick would hand it.
		java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), name);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** The list view inside a pull-to-refresh list. */
	static AdapterView<?> list(Activity a, int id) {
		// PullDownView and PullToRefreshListView both wrap their list, so each is unwrapped. Any
		// other view is expected to be an AdapterView already.
		View v = a.findViewById(id);
		if (v instanceof com.bratanor.edusun.publicmodule.PullDownView) {
			return ((com.bratanor.edusun.publicmodule.PullDownView) v).getListView();
		}
		return v instanceof com.bratanor.widget.pullrefresh.PullToRefreshListView
				? ((com.bratanor.widget.pullrefresh.PullToRefreshListView) v).getRefreshableView() : (AdapterView<?>) v;
	}

	/** A row of the list as its adapter makes it (with its click listeners). */
	static View row(AdapterView<?> list, int position) {
		// A fresh view from the adapter carries the listeners that getView sets, even when the
		// list is not laid out under Robolectric.
		return ((ListAdapter) list.getAdapter()).getView(position, null, list);
	}

	/** Types into the dialog on top and presses its button. */
	static void say(int edit, int button, String text) {
		// Acts on the most recently shown dialog, which is expected to be the one just opened.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(edit)).setText(text);
		d.findViewById(button).performClick();
		idle();
	}

	/** The texts shown in a list's rows (the text views of each row, joined). */
	static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// A list with no adapter yet gives an empty result, so waitFor callers can poll before
		// loading finishes.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(texts(adapter.getView(i, null, list)));
		}
		return out;
	}

	static String texts(View v) {
		// Each TextView's text is followed by one space and groups are walked depth first, so a
		// row holding TextViews "A" and "B" becomes "A B ".
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Stored rows of a stand-in table whose field holds the value. */
	List<Map<String, Object>> stored(String table, String field, String value) {
		return server.store().findAll(table, field, value);
	}

	static String str(Map<String, Object> row, String key) {
		return Store.str(row, key);
	}
}
