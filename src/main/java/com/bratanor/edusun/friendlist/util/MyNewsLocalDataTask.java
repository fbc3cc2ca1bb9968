/*
 * Decides on a background thread whether the cached message list can be shown. It first queries
 * the database for unread items of two types. If any exist, it reports false without reading the
 * cache. Otherwise it parses the string cached by MyNewsDataHelper and reports true only for a
 * non-empty list. The result and the list reach MyNewsLocalDataCallBack on the UI thread in
 * onPostExecute.
 */
package com.bratanor.edusun.friendlist.util;

import android.os.AsyncTask;
import android.util.Log;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.friendlist.model.MyNewsEntity;
import com.bratanor.edusun.model.Unread;

import java.util.ArrayList;
import java.util.List;

public class MyNewsLocalDataTask extends
		AsyncTask<MyNewsDataHelper, Void, Boolean> {

	/**
	 * Filled only by getDataFromLocal, so it is empty whenever the result is false.
	 */
	private List<MyNewsEntity> list = new ArrayList<MyNewsEntity>();

	private MyNewsLocalDataCallBack callBack;

	public MyNewsLocalDataTask(MyNewsLocalDataCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected Boolean doInBackground(MyNewsDataHelper... params) {
		// The helper must be passed to execute, because without an argument this index is out of
		// range.
		MyNewsDataHelper helper = params[0];
		boolean result = false;

		if (getUnReadWithOutAboutMe()) {
			result = false;
			Log.i("MyNewsLocalDataTask", "消息列表有新消息");
		} else {

			if (getDataFromLocal(helper)) {
				result = true;
				Log.i("MyNewsLocalDataTask", "消息列表有缓存");
			} else {
				result = false;
				Log.i("MyNewsLocalDataTask", "消息列表没有缓存");
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (callBack != null) {
			callBack.onLocalDataResult(result, list);
		}
	}

	public boolean getDataFromLocal(MyNewsDataHelper helper) {

		String parkInfo = helper.getMyNewsData();
		List<MyNewsEntity> chartList = new ArrayList<MyNewsEntity>();

		// JsonUtil.getMyNews returns null for an empty or unparsable cache, which covers the case
		// where nothing was ever saved.
		chartList = JsonUtil.getMyNews(parkInfo);
		if (chartList == null || chartList.size() <= 0) {
			return false;
		} else {
			// Clearing first keeps the list from holding entries of an earlier load if this method
			// runs again on the same task.
			list.clear();
			list.addAll(chartList);
			return true;
		}
	}

	public boolean getUnReadWithOutAboutMe() {

		// unread message types checked before using the cached list
		Unread[] param = { new Unread(30004), new Unread(30003) };

		List<Unread> unreadList_Notification = DbUtil.getInstance()
				.getUnreadList(param);

		// Any unread row of either type makes the task skip the cache.
		if (unreadList_Notification == null
				|| unreadList_Notification.size() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	public interface MyNewsLocalDataCallBack {
		public void onLocalDataResult(boolean b, List<MyNewsEntity> newsList);
	}

}
