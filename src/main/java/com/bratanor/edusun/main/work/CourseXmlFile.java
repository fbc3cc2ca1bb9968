/*
 * Keeps one school's subjects as name-to-ID pairs in a private SharedPreferences file named
 * "course_" plus the school ID, so school "12" uses "course_12". Each school's list stays separate
 * from the others.
 */
package com.bratanor.edusun.main.work;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 学校的科目列表：科目名称到科目ID，每个学校一个XML文件(SharedPreferences)
 */
public class CourseXmlFile {

	private static final String FILE_PREFIX = "course_";

	/** 科目名称不在列表中时的科目ID，与界面上"未选科目"的"0"一致 */
	private static final String NO_COURSE = "0";

	private SharedPreferences sp;

	public CourseXmlFile(Context context, String scid) {
		sp = context.getSharedPreferences(FILE_PREFIX + scid, Context.MODE_PRIVATE);
	}

	/** 保存一个科目，同名科目覆盖为新的ID */
	public void setCourse(String name, String id) {
		// commit writes synchronously, so the value is on disk when this returns.
		sp.edit().putString(name, id).commit();
	}

	/** 按科目名称取科目ID，没有时为"0" */
	public String getCoures(String name) {
		return sp.getString(name, NO_COURSE);
	}

	/** 全部科目，名称到ID */
	public Map<String, ?> getAll() {
		// Values are the IDs stored by setCourse, keyed by subject name.
		return sp.getAll();
	}
}
