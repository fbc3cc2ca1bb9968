/*
 * Shared helpers for the school tests: login closes the database connection before signing in,
 * open taps a module's label on the main grid and returns the screen it starts, and count tallies
 * adapter items of one type.
 */
package com.bratanor.edusun.school;

import android.app.Activity;
import android.widget.GridView;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.messaging.ImBase;

/** The school modules' tests: users of the seed (teacher 1001, parent 1002 of pupil 3001, class 200). */
public abstract class SchoolTest extends ImBase {
	static final String TEACHER = "13800000001", PARENT = "13800000002", PWD = "123456";

	/** The items of that type in a list's adapter (headers and footers left out). */
	static int count(android.widget.Adapter a, Class<?> type) {
		int n = 0;
		for (int i = 0; i < a.getCount(); i++) {
			n += type.isInstance(a.getItem(i)) ? 1 : 0;
		}
		return n;
	}

	/** Signs in on a fresh device (the app keeps one database connection per process). */
	static MainActivity login(String user) {
		// Closing first matters because the connection is per process. Without it, a second login
		// in one test would keep the previous user's database.
		DbUtil.close();
		return loginAs(user, PWD);
	}

	/** Taps the module on the main screen's grid and returns the screen it starts. */
	static <T extends Activity> T open(MainActivity main, String module, Class<T> screen) {
		GridView grid = view(main, R.id.main_module_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Items are matched by label: an unknown label taps nothing, and a repeated label taps
			// every match.
			if (module.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, i);
			}
		}
		return next(main, screen);
	}

}
