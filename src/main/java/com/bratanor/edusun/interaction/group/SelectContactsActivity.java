/*
 * Lets the user tick contacts either to create a new group chat or to invite them into an existing
 * one, depending on whether a GroupInfo extra was passed in. Contacts are loaded from the local
 * database, sorted with PinyinComparator and shown through SelectContactsAdapter. The adapter's
 * integer check list is the shared selection state: 0 unticked, 1 ticked, 2 already a member and
 * locked. The adapter reports each change through onSelect, which drives the Done button and the
 * select-all box. Done then starts an AsyncTask that reads the list on the UI thread, talks to the
 * XMPP group manager in the background and updates the screen when it finishes.
 */
package com.bratanor.edusun.interaction.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.interaction.InteractionUtil;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.interaction.contacts.ContactsActivity;
import com.bratanor.edusun.interaction.contacts.PinyinComparator;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.model.GroupMemberInfo;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.UIHelper;
import com.bratanor.util.WindowInfo;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 选择群聊组成员界面
 */
public class SelectContactsActivity extends BaseActivity implements View.OnClickListener, SelectContactsAdapter.OnSelectListener {
    private static final String TAG = SelectContactsActivity.class.getSimpleName();
    /**
     * Intent extra key for a serialized GroupInfo; when it is present, the screen invites into
     * that group instead of creating a new one.
     */
    public static final String EXTRA_GROUP_INFO = "group";

    private ImageLoader mImageLoader;

    /**
     * Hidden until at least one contact is ticked; its label then carries the ticked count.
     */
    private Button mDoneButton;

    private ListView mListView;
    private RelativeLayout mSelectAllRelativeLayout;
    private CheckBox mSelectAllCheckBox;
    /**
     * Shown by the list when there are no contacts, and reused as the please-wait text while a
     * group task runs.
     */
    private TextView mEmptyView;

    private List<UserInfo> mContactsList;
    private PinyinComparator mPinyinComparator;

    // 联系人适配器
    private SelectContactsAdapter mAdapter;

    /**
     * Null in create mode; otherwise the group being invited into, read from the intent in
     * fillData.
     */
    private GroupInfo mGroupInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.group_select_contacts_activity);

        mImageLoader = new ImageLoader(this, 6);

        initActionBar();

        initView();

        // initView must run before fillData, so the header is added to the list before the adapter
        // is set, which older ListView versions require.
        fillData();
    }

    private void initActionBar() {
        Button mBackButton = (Button) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(this);
        mDoneButton = (Button) findViewById(R.id.doneButton);
        mDoneButton.setOnClickListener(this);
        mDoneButton.setVisibility(View.GONE);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.contactsListView);
        mListView.setDivider(null);
        //设置列表线条为0.5dp
        mListView.setDividerHeight(WindowInfo.dip2px(getApplicationContext(), 0.5f));
        initHeader();
        mEmptyView = (TextView) findViewById(R.id.emptyView);
        mListView.setEmptyView(mEmptyView);
    }

    private void initHeader() {
        // Inflating against mListView with attachToRoot false gives the header list layout params
        // without attaching it twice. As a header it is not part of the adapter, so adapter
        // positions still start at the first contact.
        View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.group_select_contacts_activity_header, mListView, false);
        mSelectAllRelativeLayout = (RelativeLayout) header.findViewById(R.id.selectAllRelativeLayout);
        mSelectAllRelativeLayout.setOnClickListener(this);
        mSelectAllCheckBox = (CheckBox) header.findViewById(R.id.selectAllCheckBox);
        mListView.addHeaderView(header);
    }

    private void fillData() {
        mContactsList = DbUtil.getInstance().getAllContacts();

        // Sorting is skipped for an empty list; the adapter then starts with one 0 entry per
        // contact.
        if (!ListUtils.isEmpty(mContactsList)) {
            mPinyinComparator = new PinyinComparator();
            Collections.sort(mContactsList, mPinyinComparator);
        }

        mAdapter = new SelectContactsAdapter(this, mContactsList, mImageLoader, this);

        List<Integer> checkList = new ArrayList<>();
        // 如果mGroupInfo不为空，说明是邀请成员
        mGroupInfo = (GroupInfo) getIntent().getSerializableExtra(EXTRA_GROUP_INFO);
        if (mGroupInfo != null) {    // 邀请成员，需要把当前群组已有成员设置为不可选
            List<GroupMemberInfo> memberList = mGroupInfo.getMemberList();
            if (!ListUtils.isEmpty(memberList) && !ListUtils.isEmpty(mContactsList)) {
                // Each contact gets 2 if its id equals any member id, else 0, so the new list
                // lines up index for index with the sorted contacts; e.g. contacts [a, b, c] with
                // member b give [0, 2, 0].
                boolean isFind = false;
                for (int i = 0; i < mContactsList.size(); i++) {
                    isFind = false;
                    for (GroupMemberInfo member : memberList) {
                        if (mContactsList.get(i).getId().equals(member.getMemberId())) {
                            isFind = true;
                            break;
                        }
                    }
                    checkList.add(isFind ? 2 : 0);
                }
                // Replaces the adapter's all-zero list; when either list is empty, the adapter
                // keeps its zeros and nobody is locked.
                mAdapter.setCheckList(checkList);
            }
        }
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        // The loader's cache is cleared and the reference dropped before the activity is torn
        // down.
        if (mImageLoader != null) {
            mImageLoader.clearCache();
            mImageLoader = null;
        }

        super.onDestroy();
    }

    /**
     * Creates a group named after the current user and everyone ticked, joins it and invites each
     * ticked contact.
     */
    private void createGroup() {
        new AsyncTask<Void, Void, GroupInfo>() {
            private String groupName = StaticData.getInstance().getUserName();
            private List<String> userIdList = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                mDoneButton.setEnabled(false);
                mEmptyView.setText(R.string.pleaseWait);
                mEmptyView.setVisibility(View.VISIBLE);
                // Runs on the UI thread, so the selection is read before the background work
                // starts; e.g. own name A with B and C ticked yields the name "A、B、C". Locked
                // entries (2) are never included.
                List<Integer> checkList = mAdapter.getCheckList();
                for (int i = 0; i < checkList.size(); i++) {
                    if (checkList.get(i) == 1) {
                        groupName += "、" + mAdapter.getUserList().get(i).getRealName();
                        userIdList.add(mAdapter.getUserList().get(i).getId());
                    }
                }
            }

            @Override
            protected GroupInfo doInBackground(Void... params) {
                GroupInfo result = null;
                try {
                    // An XMPPException, a null group or a failed join all leave result null, which
                    // onPostExecute treats as failure.
                    GroupInfo group = XmppService.getInstance().getGroupManager().createGroup(groupName);
                    if (group != null) {
                        // Invitations go out through the returned MultiUserChat, so a null from
                        // joinGroup skips every invite and reports failure even though the group
                        // was created.
                        MultiUserChat muc = XmppService.getInstance().getGroupManager().joinGroup(group.getId(), false, false);
                        if (muc != null) {
                            for (String userId : userIdList) {
                                muc.invite(InteractionUtil.addDomain(userId), null);
                            }
                            result = group;
                        }
                    }
                } catch (XMPPException e) {
                    LogUtil.e(TAG, "创建群失败", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(GroupInfo result) {
                // On success the group conversation is opened and then ContactsActivity is
                // started; this screen is not finished here. On failure Done and the list are
                // restored so the user can retry.
                if (result != null) {
                    UIHelper.showGroupConversation(SelectContactsActivity.this, result);
                    startActivity(new Intent(SelectContactsActivity.this, ContactsActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), R.string.connectFail, Toast.LENGTH_LONG).show();
                    mDoneButton.setEnabled(true);
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Same flow as createGroup, but joins the existing group from mGroupInfo and only sends
     * invites; locked members (2) are not invited again.
     */
    private void inviteUser() {
        new AsyncTask<Void, Void, Boolean>() {
            private List<String> userIdList = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                mDoneButton.setEnabled(false);
                mEmptyView.setText(R.string.pleaseWait);
                mEmptyView.setVisibility(View.VISIBLE);
                List<Integer> checkList = mAdapter.getCheckList();
                for (int i = 0; i < checkList.size(); i++) {
                    if (checkList.get(i) == 1) {
                        userIdList.add(mAdapter.getUserList().get(i).getId());
                    }
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Becomes true only after the join returned a room and every invite call finished
                // without an XMPPException.
                Boolean result = false;
                try {
                    MultiUserChat muc = XmppService.getInstance().getGroupManager().joinGroup(mGroupInfo.getId(), false, false);
                    if (muc != null) {
                        for (String userId : userIdList) {
                            muc.invite(InteractionUtil.addDomain(userId), null);
                        }
                        result = true;
                    }
                } catch (XMPPException e) {
                    LogUtil.e(TAG, "创建群失败", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    Toast.makeText(getApplicationContext(), R.string.sended, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.connectFail, Toast.LENGTH_LONG).show();
                    mDoneButton.setEnabled(true);
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.doneButton:
                // The mode is decided solely by whether a GroupInfo extra arrived in the intent.
                if (mGroupInfo == null) { // 建群
                    createGroup();
                } else { // 邀请
                    inviteUser();
                }
                break;
            case R.id.selectAllRelativeLayout:
                if (mAdapter != null && mAdapter.getUserList() != null) {
                    // performClick toggles the header box first, so its new state picks the
                    // target. Each entry except a locked 2 becomes 1 when it is checked or 0 when
                    // it is unchecked.
                    mSelectAllCheckBox.performClick();
                    List<Integer> checkList = mAdapter.getCheckList();
                    for (int i = 0; i < checkList.size(); i++) {
                        if (checkList.get(i) != 2) {
                            checkList.set(i, mSelectAllCheckBox.isChecked() ? 1 : 0);
                        }
                    }
                    mAdapter.setCheckList(checkList);
                    // Rebinding calls setChecked after each row's change listener is attached, so
                    // visible rows whose box flips report through onSelect, which updates Done.
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts entries equal to 1 and notes any 0; locked 2s count as neither. E.g. [2, 1, 0] shows
     * Done with 1 and leaves select-all unchecked, while [2, 1, 1] checks it. An empty or all-2
     * list hides Done and checks select-all.
     */
    @Override
    public void onSelect(List<Integer> checkList) {
        boolean isExistUnselect = false;
        int selectedNum = 0;
        for (Integer item : checkList) {
            if (item == 1) {    //被选中
                selectedNum++;
            } else if (item == 0) { // 未被选中
                isExistUnselect = true;
            }
        }
        if (selectedNum > 0) {
            mDoneButton.setText(getString(R.string.doneWithNum, selectedNum));
            mDoneButton.setVisibility(View.VISIBLE);
        } else {
            mDoneButton.setVisibility(View.GONE);
        }
        mSelectAllCheckBox.setChecked(isExistUnselect ? false : true);
    }
}
