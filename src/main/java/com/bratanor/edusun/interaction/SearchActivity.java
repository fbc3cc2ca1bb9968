/*
 * Filters the locally stored contacts or groups as the user types and lists the matches. The
 * "isGroup" intent extra decides whether each text change goes to Search over contacts or
 * GroupSearch over groups. Each keystroke reloads the full list from DbUtil, keeps the entries
 * whose name contains the text, and attaches a new SearchListAdapter, switching between the list
 * and the no-result view. Cancel, a touch on the search backdrop, or any message to the handler
 * given to the adapters closes the screen.
 */
package com.bratanor.edusun.interaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.util.ImageLoader;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity {
    private Button btn_cancle;
    private EditText edit_search;
    private ListView list_contact;
    private RelativeLayout RelativeLayout_search;
    private RelativeLayout unsearch;
    private ImageLoader imageLoader;
    private boolean isGroupSearch = false;

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_search);
	// One loader is shared by every adapter built here and is cleared in onDestroy.
	imageLoader = new ImageLoader(this, 6);
	findViewById();
	// Set after the listeners are attached; it is read again on every text change.
	isGroupSearch = getIntent().getBooleanExtra("isGroup", false);// 是否是群组搜索
    };

    /**
     * 获得控件
     */
    private void findViewById() {
	btn_cancle = (Button) findViewById(R.id.btn_cancle);
	edit_search = (EditText) findViewById(R.id.edit_content);
	list_contact = (ListView) findViewById(R.id.list);
	RelativeLayout_search = (RelativeLayout) findViewById(R.id.RelativeLayout_search);
	unsearch = (RelativeLayout) findViewById(R.id.unsearch);
	btn_cancle.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		hiddenInputEnabled();
		finish();
	    }
	});
	RelativeLayout_search.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, but the activity is already finishing on
		// the first touch action that arrives.
		hiddenInputEnabled();
		finish();
		return false;
	    }
	});
	edit_search.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
		// Runs on every edit, including deleting back to empty, which the search methods treat as
		// a reset.
		String search = s.toString();
		if (isGroupSearch) {
		    GroupSearch(search);
		} else {
		    Search(search);
		}
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	    }
	});
    }

    private List<UserInfo> upDataList(String search) {
	// Case-sensitive substring match on getRealName, kept in stored order: "an" matches "Joan" but
	// not "Anna"; the result may be empty.
	List<UserInfo> infos = DbUtil.getInstance().getAllContacts();
	List<UserInfo> newInfos = new ArrayList<UserInfo>();
	for (int i = 0; i < infos.size(); i++) {
	    UserInfo info = new UserInfo();
	    info = infos.get(i);
	    if (info.getRealName().contains(search)) {
		newInfos.add(info);
	    }
	}
	return newInfos;
    }

    private List<GroupInfo> upGroupDataList(String search) {
	List<GroupInfo> newInfos = new ArrayList<GroupInfo>();
	List<GroupInfo> infos = new ArrayList<GroupInfo>();
	// Same filter over groups by getName, reading the full group list again on every call.
	infos = DbUtil.getInstance().getGroupList();
	for (int i = 0; i < infos.size(); i++) {
	    GroupInfo info = new GroupInfo();
	    info = infos.get(i);
	    if (info.getName().contains(search)) {
		newInfos.add(info);
	    }
	}
	return newInfos;
    }

    private Handler handler = new Handler() {
	// Any message closes the activity, whatever its what; this handler is passed to each
	// SearchListAdapter.
	public void handleMessage(Message msg) {
	    finish();
	};
    };

    /**
     * 搜索联系人
     * 
     * @param search
     */
    private void Search(String search) {
	// Empty text hides both views and attaches an empty adapter, so the previous results are
	// dropped.
	if (search.equals("")) {
	    list_contact.setVisibility(View.GONE);
	    unsearch.setVisibility(View.GONE);
	    @SuppressWarnings("rawtypes")
	    List<UserInfo> userInfos = new ArrayList<UserInfo>();
	    SearchListAdapter mSearchListAdapter = new SearchListAdapter(
		    SearchActivity.this, handler, userInfos, imageLoader);
	    list_contact.setAdapter(mSearchListAdapter);
	} else {
	    List<UserInfo> userInfos = new ArrayList<UserInfo>();
	    userInfos = upDataList(search);
	    // No match shows the unsearch view and hides the list; the old adapter stays attached but
	    // hidden.
	    if (userInfos.size() == 0) {
		unsearch.setVisibility(View.VISIBLE);
		list_contact.setVisibility(View.GONE);
	    } else {
		unsearch.setVisibility(View.GONE);
		list_contact.setVisibility(View.VISIBLE);
		SearchListAdapter mSearchListAdapter = new SearchListAdapter(
			SearchActivity.this, handler, userInfos, imageLoader);
		list_contact.setAdapter(mSearchListAdapter);
	    }

	}
    }

    /**
     * 搜索群组
     * 
     * @param search
     */
    private void GroupSearch(String search) {
	if (search.equals("")) {
	    list_contact.setVisibility(View.GONE);
	    unsearch.setVisibility(View.GONE);
	    List<GroupInfo> userInfos = new ArrayList<GroupInfo>();
	    // Same flow as Search, but over groups and with the extra true argument to the adapter.
	    SearchListAdapter mSearchListAdapter = new SearchListAdapter(
		    SearchActivity.this, handler, userInfos, imageLoader, true);
	    list_contact.setAdapter(mSearchListAdapter);
	} else {
	    List<GroupInfo> userInfos = new ArrayList<GroupInfo>();
	    userInfos = upGroupDataList(search);
	    if (userInfos.size() == 0) {
		unsearch.setVisibility(View.VISIBLE);
		list_contact.setVisibility(View.GONE);
	    } else {
		unsearch.setVisibility(View.GONE);
		list_contact.setVisibility(View.VISIBLE);
		SearchListAdapter mSearchListAdapter = new SearchListAdapter(
			SearchActivity.this, handler, userInfos, imageLoader,
			true);
		list_contact.setAdapter(mSearchListAdapter);
	    }

	}
    }

    private void hiddenInputEnabled() {
	// peekDecorView may return null before the window is set up, and the token is null when the
	// view is not attached; either case skips hiding the keyboard.
	View v = getWindow().peekDecorView();
	if (null != v) {
	    if (null != v.getWindowToken()) {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    }
	}
    }

    protected void onDestroy() {
	// Clears the loader cache before super.onDestroy; nulling the field makes a repeat call skip
	// it.
	if (imageLoader != null) {
	    imageLoader.clearCache();
	    imageLoader = null;
	}
	super.onDestroy();
    }
}
