/*
 * Shows the groups stored in the local database as a list, with two modes chosen by the
 * EXTRA_IS_FORWARD extra. In browse mode a tap opens the group conversation, and a search-bar
 * header and an add-group button are shown. In forward mode a tap opens a confirmation dialog, and
 * confirming returns the chosen group and the caller's extras as the activity result. The list is
 * reloaded from the database on a "UserMsg" broadcast or on an add, leave, delete or update
 * GroupEvent. onCreate must read isForward before initActionBar and initView, because both branch
 * on it, and initView must run before fillData, which sets the adapter on mListView.
 */
package com.bratanor.edusun.interaction.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseEventActivity;
import com.bratanor.edusun.eventbus.GroupEvent;
import com.bratanor.edusun.interaction.SearchActivity;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.util.FileUtils;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.UIHelper;
import com.bratanor.util.WindowInfo;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import java.util.List;

/**
 * 群列表
 */
public class GroupListActivity extends BaseEventActivity implements View.OnClickListener {
    private PullToRefreshListView mRefreshView;
    private ListView mListView;
    /**
     * Built by fillData; invalidata in the receiver notifies this instance, not the adapters the
     * receiver creates itself.
     */
    private GroupListAdapter myGroupAdapter = null;
    private ConfirmDialog mConfirmDialog;

    private ImageLoader imageload = null;
    /**
     * Registered by initReceiver during onCreate and unregistered in onDestroy, so the two calls
     * stay paired across the activity's life.
     */
    private MyReceiver groupChangeReciver;
    private View mEmptyView;
    private RelativeLayout mSearchBar;

    /**
     * 是否为转发
     */
    private boolean isForward;
    /**
     * Read once in onCreate; when true, the screen picks a forward target instead of opening
     * conversations.
     */
    public static final String EXTRA_IS_FORWARD = "isForward";
    /**
     * Key under which the confirmed GroupInfo is put into the result intent in send.
     */
    public static final String EXTRA_FORWARD_GROUP_INFO = "groupInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list_activity);
        isForward = getIntent().getBooleanExtra(EXTRA_IS_FORWARD, false);

        // One loader is handed to every adapter this screen creates, and onDestroy clears its
        // cache.
        imageload = new ImageLoader(this, 6);
        initActionBar();
        initView();
        fillData();
        initReceiver();
    }

    private void initActionBar() {
        Button mBackButton = (Button) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(this);
        Button mAddGroupButton = (Button) findViewById(R.id.addGroupButton);
        mAddGroupButton.setOnClickListener(this);

        if (isForward) {// 非转发时，才能添加群
            mAddGroupButton.setVisibility(View.GONE);
        }
    }

    public void initView() {
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refreshView);
        // Pull-to-refresh is off; the wrapper only hosts the ListView, and reloads come from
        // broadcasts and events instead.
        mRefreshView.setPullRefreshEnabled(false);
        mListView = mRefreshView.getRefreshableView();

        mListView.setDivider(null);
        mListView.setDividerHeight(WindowInfo.dip2px(getApplicationContext(), 0.5f));
        mListView.setSelector(android.R.color.transparent);
        mEmptyView = findViewById(R.id.emptyView);
        // The empty view replaces the list whenever the current adapter reports zero rows.
        mListView.setEmptyView(mEmptyView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Goes through parent.getAdapter() rather than myGroupAdapter, so a header view's
                // position offset is handled by the ListView's wrapping adapter and a
                // receiver-installed adapter is also read.
                GroupInfo info = (GroupInfo) parent.getAdapter().getItem(position);
                if (!isForward) {
                    UIHelper.showGroupConversation(GroupListActivity.this, info);
                } else {
                    send(info);
                }
            }
        });
        initSearchbar();
    }

    private void initSearchbar() {
        // Inflated with mListView only for layout params (attach is false); addHeaderView does the
        // attaching.
        mSearchBar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.common_search_bar, mListView, false);
        mSearchBar.setOnClickListener(this);
        // In forward mode the bar is inflated but never added, so only the list shows.
        if (!isForward) {
            mListView.addHeaderView(mSearchBar);
        }
        mListView.setHeaderDividersEnabled(false);
    }

    private void fillData() {
        // Each call builds a fresh adapter from a new database query and replaces the one on the
        // list.
        List<GroupInfo> groupList = DbUtil.getInstance().getGroupList();
        myGroupAdapter = new GroupListAdapter(this, groupList, imageload);
        mListView.setAdapter(myGroupAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the search bar again after onClick hid it before opening SearchActivity.
        if (!isForward) {
            mSearchBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(groupChangeReciver);
        if (imageload != null) {
            imageload.clearCache();
            imageload = null;
        }
        super.onDestroy();
    }

    private void initReceiver() {
        if (groupChangeReciver == null)
            groupChangeReciver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("sso.onLine");
        filter.addAction("UserMsg");
        registerReceiver(groupChangeReciver, filter);
    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "UserMsg" installs a new adapter over fresh database rows; "sso.onLine" has an empty
            // branch, so only invalidata runs for it.
            if ("UserMsg".equals(intent.getAction())) {
                mListView.setAdapter(new GroupListAdapter(GroupListActivity.this, DbUtil.getInstance().getGroupList(), imageload));
            } else if ("sso.onLine".equals(intent.getAction())) {
            }
            invalidata();
        }

        private void invalidata() {
            // Notifies only when both the list and the fillData adapter exist.
            if (mListView != null && myGroupAdapter != null) {
                myGroupAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the dialog from the "type" and "forwardContent" extras: 0 shows the text, 1 and 6 set
     * a forward type plus the path, 4 shows just the file name, and any other value leaves the
     * content unset.
     */
    public void send(final GroupInfo groupInfo) {
        mConfirmDialog = new ConfirmDialog(this);
        // Used as the dialog title when groupInfo is null.
        String forwardName = "未知群名称";
        if (groupInfo != null) {
            forwardName = groupInfo.getName();
        }
        mConfirmDialog.setTitle(forwardName);
        int forwardType = getIntent().getIntExtra("type", -1);
        String forwardContent = getIntent().getStringExtra("forwardContent");

        if (forwardType == 0) {
            mConfirmDialog.setContent(forwardContent);
        } else if (forwardType == 1) {
            mConfirmDialog.setForwardType(1);
            mConfirmDialog.setConfirm_path(forwardContent);
        } else if (forwardType == 4) {
            mConfirmDialog.setContent(FileUtils.getFileName(forwardContent));
        } else if (forwardType == 6) {
            mConfirmDialog.setForwardType(6);
            mConfirmDialog.setConfirm_path(forwardContent);
        }

        mConfirmDialog.setConfirm_cancel("取消");
        mConfirmDialog.setConfirm_ok("确定");
        mConfirmDialog.setCancelables(true);
        mConfirmDialog.setCancelListener(null);
        mConfirmDialog.setOkListener(new ConfirmDialog.ConfirmOkListener() {

            @Override
            public void onConfirmOkClick() {
                Intent intent = new Intent();
                // Copies every extra the caller sent, including type and content, so the result
                // carries the forwarded item together with the chosen group.
                intent.putExtras(getIntent().getExtras());
                intent.putExtra(EXTRA_FORWARD_GROUP_INFO, groupInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mConfirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.searchBar:
                // Hidden while SearchActivity is shown; onResume makes it visible again.
                mSearchBar.setVisibility(View.GONE);
                Intent intent = new Intent(this, SearchActivity.class).putExtra("isGroup", true);
                startActivity(intent);
                break;
            case R.id.addGroupButton:
                startActivity(new Intent(this, SelectContactsActivity.class));
                break;
        }
    }

    /**
     * EventBus 事件回调
     */
    public void onEventMainThread(GroupEvent event) {
        // Delivered on the main thread by the EventBus naming convention; all four listed types
        // reload from the database, while other types do nothing.
        switch (event.getType()) {
            case add:
            case leave:
            case delete:
            case update:
                fillData();
                myGroupAdapter.notifyDataSetChanged();
                break;
        }
    }
}
