/*
 * Base for fragments, with a factory that builds a fragment by reflection and attaches its
 * arguments.
 */
package com.bratanor.edusun.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

	/**
	 * 创建指定类型的Fragment并设置参数
	 * 
	 * @param args 参数，可为null
	 * @param cls Fragment类型，须有无参构造方法
	 */
	public static <T extends BaseFragment> T newInstance(Bundle args, Class<T> cls)
			throws Exception {
		// Needs an accessible no-argument constructor; reflection failures propagate as Exception.
		T fragment = cls.newInstance();
		fragment.setArguments(args);
		return fragment;
	}
}
