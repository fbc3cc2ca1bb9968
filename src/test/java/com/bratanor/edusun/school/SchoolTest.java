package com.bratanor.edusun.school;

import android.app.Activity;
import android.widget.GridView;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.AppTest;
import com.bratanor.edusun.R;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.model.GroupMemberInfo;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.UserInfo;

import java.util.Collections;


/** The school modules' tests: users of the seed (teacher 1001, parent 1002 of pupil 3001, class 200). */
public abstract class SchoolTest extends AppTest {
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
		DbUtil.close();
		return loginAs(user, PWD);
	}

	/** Taps the module on the main screen's grid and returns the screen it starts. */
	static <T extends Activity> T open(MainActivity main, String module, Class<T> screen) {
		GridView grid = view(main, R.id.main_module_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (module.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, i);
			}
		}
		return next(main, screen);
	}

	/**
	 * The class 200 group with its members, as the message service's group sync stores it in the
	 * app's database (the app keys a class's group as "sgcp_" + class id).
	 */
	static void classGroup() {
		DbUtil db = DbUtil.getInstance();
		GroupInfo g = new GroupInfo();
		g.setId("class200");
		g.setName("三年级(1)班");
		g.setClassId("sgcp_200");
		g.setOwnerId("1001");
		db.addGroupInfo(g);
		user(db, "1001", "李老师", 6, null);
		user(db, "1002", "王爸爸", 8, "3001:王小明");
		user(db, "1004", "张老师", 8, "3002:张小红");
	}

	private static void user(DbUtil db, String id, String name, int role, String child) {
		UserInfo u = new UserInfo();
		u.setId(id);
		u.setRealName(name);
		u.setRoleId(role);
		u.setHeadUrl("");
		u.setTel("1380000" + id);
		if (child != null) {
			ChInfo c = new ChInfo();
			c.setId(child.split(":")[0]);
			c.setRealName(child.split(":")[1]);
			c.setClsId("200");
			u.setStudents(Collections.singletonList(c));
		}
		db.addUserInfo(u);
		GroupMemberInfo m = new GroupMemberInfo();
		m.setGroupId("class200");
		m.setMemberId(id);
		db.addGroupMemberInfo(m);
	}
}
