/*
 * Keeps each screen registered with the default EventBus for its whole life, from creation to
 * destruction.
 */
package com.bratanor.edusun.base;

import android.os.Bundle;

import com.ypy.eventbus.EventBus;

/**
 * 接收EventBus事件的界面基类：创建时注册，销毁时注销。
 * 子类以onEventMainThread(事件)方法接收事件。
 */
public class BaseEventActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering first keeps the bus from holding on to the destroyed screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
