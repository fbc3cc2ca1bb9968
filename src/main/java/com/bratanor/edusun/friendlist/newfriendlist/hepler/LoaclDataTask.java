package com.bratanor.edusun.friendlist.newfriendlist.hepler;

import android.os.AsyncTask;
import android.util.Log;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.model.Unread;
import com.bratanor.xml.bean.Moment;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载本地缓存的说说：有未读的新动态时不用缓存（回调false，由界面从网络获取）
 */
public class LoaclDataTask extends AsyncTask<MomentsDataHelper, Void, Boolean> {

	public interface LoadDataCallBack {
		void onResult(boolean isLoadFromLocal, ArrayList<Moment> result_moments);
	}

	private String source;
	private String classId;
	private String userId;
	private ArrayList<Moment> moments;
	private LoadDataCallBack callBack;

	public LoaclDataTask(String source, String classId, String userId, LoadDataCallBack callBack) {
		super();
		this.source = source;
		this.classId = classId;
		this.userId = userId;
		this.moments = new ArrayList<Moment>();
		this.callBack = callBack;
	}

	@Override
	protected Boolean doInBackground(MomentsDataHelper... params) {
		MomentsDataHelper helper = params[0];
		boolean isLoadFromLocal;
		if (hasUnread()) {
			isLoadFromLocal = false;
			Log.i("LoaclDataTask", "有新动态");
		} else {
			ArrayList<Moment> local = helper.loadMomentsData(source, classId, userId);
			if (local != null && local.size() > 0) {
				moments.addAll(local);
				isLoadFromLocal = true;
				Log.i("LoaclDataTask", "有缓存");
			} else {
				isLoadFromLocal = false;
				Log.i("LoaclDataTask", "没有缓存");
			}
		}
		return isLoadFromLocal;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (callBack != null) {
			callBack.onResult(result, moments);
		}
	}

	/**
	 * 朋友圈（30000）、本班班级圈（30001）是否有未读的新动态；我的动态不检查
	 */
	private boolean hasUnread() {
		Unread param = null;
		if (MomentsDataHelper.FRIEND_SOURCE.equals(source)) {
			param = new Unread(30000);
		} else if (MomentsDataHelper.CLASS_SOURCE.equals(source)) {
			param = new Unread(30001, classId);
		}
		if (param == null) {
			return false;
		}
		List<Unread> unreadList = DbUtil.getInstance().getUnreadList(param);
		return unreadList != null && unreadList.size() > 0;
	}
}
