/*
 * Hooks crashes for the whole process. init installs the single instance as the default
 * uncaught-exception handler, and each crash is logged with the package and thread name before the
 * previous handler runs.
 */
package com.bratanor.edusun.base;

import android.content.Context;

import com.bratanor.util.LogUtil;

/**
 * 未捕获异常处理：记录崩溃日志后交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getSimpleName();

	private static CrashHandler instance;

	/** 系统默认的处理器 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private String mPackageName;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 设为线程的默认未捕获异常处理器，已设置过时不再重复设置
	 */
	public void init(Context context) {
		mPackageName = context.getPackageName();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would store this instance as its own default handler
		// and loop forever on a crash.
		if (current == this) {
			return;
		}
		mDefaultHandler = current;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e(TAG, mPackageName + " 崩溃, 线程: " + thread.getName(), ex);
		// With no earlier handler, the crash is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
