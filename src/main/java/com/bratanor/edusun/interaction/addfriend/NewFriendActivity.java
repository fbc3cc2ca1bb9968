/*
 * Lists stored friend and group-join requests, lets the user accept one or clear them all, and
 * keeps the list in step with the local database. fillData(false) loads pending friend, pending
 * group and agreed entries into NewFriendAdapter. The adapter's agree button calls onAgree, which
 * sends the acceptance off the main thread and then either saves the agreed status or restores the
 * pending one. The clear button deletes agreed entries at once and hands pending ones to reject(),
 * which sends the refusals and deletes those rows afterwards. An UnreadEvent of type 10001
 * triggers a reload, and pausing deletes the unread record of that type.
 */
package com.bratanor.edusun.interaction.addfriend;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseEventActivity;
import com.bratanor.edusun.eventbus.UnreadEvent;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.model.Unread;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.util.WindowInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class NewFriendActivity extends BaseEventActivity implements View.OnClickListener, NewFriendAdapter.OnAgreeListener {

    private static final String TAG = NewFriendActivity.class.getSimpleName();

    private ListView mListView;
    private NewFriendAdapter mAdapter;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addfriend_newfriend_activity);
        initActionBar();
        initView();
        fillData(false);
    }

    private void initActionBar() {
        Button mBackButton = (Button) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(this);
        Button clearButton = (Button) findViewById(R.id.clearButton);
        clearButton.setOnClickListener(this);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.newFriendListView);
        mListView.setDivider(null);
        mListView.setDividerHeight(WindowInfo.dip2px(getApplicationContext(), 0.5f));

        initSearchBar();

        List<NewFriend> userInfoList = new ArrayList<NewFriend>();
        // Starts with an empty list so the adapter is in place before fillData swaps in the
        // database rows.
        mAdapter = new NewFriendAdapter(NewFriendActivity.this, userInfoList, new ImageLoader(NewFriendActivity.this, 6));
        mAdapter.addOnAgreeListener(this);
        mListView.setAdapter(mAdapter);

        mEmptyView = findViewById(R.id.emptyView);
        mListView.setEmptyView(mEmptyView);
    }

    private void initSearchBar() {
        RelativeLayout mSearchBar = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.common_search_bar, mListView, false);
        mSearchBar.setOnClickListener(this);
        // The search bar is a header that cannot be selected; the ListView counts header positions
        // itself, so adapter positions still start at the first request.
        mListView.addHeaderView(mSearchBar, null, false);
        mListView.setHeaderDividersEnabled(false);
    }

    /**
     * With isClear true, agreed entries are deleted from the database and the shown list is
     * emptied at once, while pending requests are left to reject(); with false, all three status
     * groups are queried and the adapter's list is replaced, not merged.
     */
    private void fillData(boolean isClear) {
        if (isClear) {
            NewFriend newFriend = new NewFriend();
            newFriend.setStatus(NewFriend.STAT_AGREED);
            DbUtil.getInstance().deleteNewFriend(newFriend);

            // Clears the very list object the adapter holds, so notifyDataSetChanged below shows
            // an empty list before reject() finishes.
            mAdapter.getList().clear();
            reject();
        } else {
            NewFriend[] param = new NewFriend[3];
            param[0] = new NewFriend();
            param[0].setStatus(NewFriend.STAT_FOR_AGREE);
            param[1] = new NewFriend();
            param[1].setStatus(NewFriend.STAT_FOR_GROUP_AGREE);
            param[2] = new NewFriend();
            param[2].setStatus(NewFriend.STAT_AGREED);
            // Each template carries only a status, and the three together select the rows to show.
            List<NewFriend> list = DbUtil.getInstance().getNewFriendList(param);
            mAdapter.setList(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.clearButton:
                fillData(true);
                break;
        }
    }

    @Override
    public void onAgree(final NewFriend newFriend) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                int result = 0;
                try {
                    // An empty group id means a contact request, accepted by user id; otherwise
                    // the whole entry goes to the group manager for the class join.
                    if (StringUtil.isEmpty(newFriend.getGroupId())) {
                        XmppService.getInstance().getContactsManager().agreeVerify(newFriend.getUserId());
                    } else {
                        XmppService.getInstance().getGroupManager().agreeJoinClass(newFriend);
                    }
                    // Reached only when the call did not throw, so 1 means success and 0 means an
                    // XMPPException was logged.
                    result = 1;
                } catch (XMPPException ex) {
                    LogUtil.e(TAG, "验证通过失败", ex);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != 1) {
                    Toast.makeText(getApplicationContext(), R.string.connectFail, Toast.LENGTH_LONG).show();
                    // Undoes the early update: the first entry with the same user id ends the
                    // search, and its status goes back to pending friend, or to pending group when
                    // both the group id and the children's XML match.
                    List<NewFriend> list = mAdapter.getList();
                    for (int i = 0; i < list.size(); i++) {
                        NewFriend tmp = list.get(i);
                        if (newFriend.getUserId().equals(tmp.getUserId())) {
                            if (StringUtil.isEmpty(newFriend.getGroupId())) {
                                tmp.setStatus(NewFriend.STAT_FOR_AGREE);
                            } else if (newFriend.getGroupId().equals(tmp.getGroupId())
                                    && TextUtils.equals(newFriend.genStudentListToXml(newFriend.getStudentList()), newFriend.genStudentListToXml(tmp.getStudentList()))) {
                                tmp.setStatus(NewFriend.STAT_FOR_GROUP_AGREE);
                            }
                            list.set(i, tmp);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    // Only a confirmed acceptance is written to the database; on failure the
                    // stored row keeps its earlier status.
                    newFriend.setStatus(NewFriend.STAT_AGREED);
                    DbUtil.getInstance().updateNewFriend(newFriend);
                }
            }
        }.execute();
    }

    private void reject() {
        new AsyncTask<Void, Void, Integer>() {

            private List<NewFriend> friendRequests;
            private List<NewFriend> groupJoinRequests;

            @Override
            protected void onPreExecute() {
                NewFriend newFriend = new NewFriend();
                newFriend.setStatus(NewFriend.STAT_FOR_AGREE);
                friendRequests = DbUtil.getInstance().getNewFriendList(newFriend);

                // The same template is reused with a new status for the second query.
                newFriend.setStatus(NewFriend.STAT_FOR_GROUP_AGREE);
                groupJoinRequests = DbUtil.getInstance().getNewFriendList(newFriend);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                int result = 0;
                try {
                    if (!ListUtils.isEmpty(friendRequests)) {
                        XmppService.getInstance().getContactsManager().rejectVerify(friendRequests);
                        // Bit 1 covers friend requests and bit 2 group-join requests; an empty
                        // list still sets its bit, since there is nothing to refuse.
                        result |= 1;
                    } else {
                        result |= 1;
                    }
                    if (!ListUtils.isEmpty(groupJoinRequests)) {
                        XmppService.getInstance().getGroupManager().rejectJoinGroup(groupJoinRequests);
                        result |= 2;
                    } else {
                        result |= 2;
                    }
                } catch (XMPPException ex) {
                    LogUtil.e(TAG, "清空失败", ex);
                }
                // Both lists are cleared locally even if the server request failed
                result = 3;
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Each set bit deletes the database rows of the list it covers, one
                // deleteNewFriend call per entry.
                if ((result & 1) == 1) {
                    for (NewFriend item : friendRequests) {
                        DbUtil.getInstance().deleteNewFriend(item);
                    }
                }
                if ((result & 2) == 2){
                    for (NewFriend item : groupJoinRequests) {
                        DbUtil.getInstance().deleteNewFriend(item);
                    }
                }
                if (result == 0) {
                    Toast.makeText(getApplicationContext(), R.string.connectFail, Toast.LENGTH_LONG).show();
                    fillData(false);
                }
            }
        }.execute();
    }

    public void onEventMainThread(UnreadEvent event) {
        // Only this unread type reloads the list; other unread events are ignored here.
        if (event.getType() == 10001) {
            fillData(false);
        }
    }

    @Override
    protected void onPause() {
        // Clears the stored unread marker of the same type this screen listens for, each time the
        // screen goes to the background.
        Unread param = new Unread(10001);
        DbUtil.getInstance().deleteUnread(param);
        super.onPause();
    }
}
