/*
 * Shows a chat group's details screen (name, member grid, message-receive switch, class QR code,
 * rename, chat record, background, leave and kick) and keeps its local group data in step with the
 * server. onCreate loads the group and its stored members through initView, then ImThread fetches
 * the live member list over XMPP, requests the members' profiles over HTTP, and posts message 4 to
 * the main-thread handler, which rewrites the stored members and refreshes the adapter. Leave and
 * kick run on a separate thread in groupOperate and report back through the same handler, using
 * the operation code as message.what. The handler's 'what' values 0, 2, -1, 3 and 4 therefore
 * share one space, and the handler is also passed to GroupInfoAdapter.
 */
package com.bratanor.edusun.interaction.group;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bratanor.adapter.GroupInfoAdapter;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseEventActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.conversation.ChatMoreBackgroundActivity;
import com.bratanor.edusun.conversation.ChatMoreRecordActivity;
import com.bratanor.edusun.eventbus.GroupEvent;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.model.GroupMemberInfo;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ImageLoader;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.QrHelper;
import com.bratanor.util.StringUtil;
import com.bratanor.widget.ConfirmDialog;
import com.bratanor.widget.GroupGridView;
import com.bratanor.widget.LoadingDialog;
import com.bratanor.xml.bean.OperatorResult;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;

public class GroupInfoActivity extends BaseEventActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = GroupInfoActivity.class.getSimpleName();
    private TextView txt_group_name;
    private RelativeLayout btn_exit;
    private CheckBox cb;
    private GroupInfoAdapter adapter;
    private ImageLoader imageLoader;
    private GroupGridView gridView;
    private ProgressDialog dialog;
    /**
     * The values must match the literal 0 and 2 cases in groupOperate, because the worker thread
     * sends the operation code back as message.what.
     */
    private final int LEAVE_GROUP = 0; // 退群
    private final int KICK_MEMBER = 2; // 踢人
    /**
     * Holds the member id of the kick in progress: the worker thread sets it, and the handler uses
     * it and then clears it after a successful kick.
     */
    private String uids = "";
    private GroupInfo mGroup;
    private List<GroupMemberInfo> memberList = null;
    /**
     * Set after a rename or after adding members; on back, mGroup is returned to the caller with
     * result code 1 only when this is true.
     */
    private boolean isChanged;// 群信息是否改变
    private List<GroupMemberInfo> localgMembers = new ArrayList<GroupMemberInfo>();
    private UserInfo owenr;
    private LoadingDialog mLoadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_info_activity);
        // Only when initView finds the group in the database does the screen bind views and start
        // the server refresh; otherwise the layout stays unbound.
        isChanged = false;

        initView();

        if (mGroup != null) {
            updateGMember();
        }
    }

    /**
     * 更新群组成员
     */
    private void updateGMember() {
        // Dismissed in handler case 4, which runs both after the HTTP callback and after an XMPP
        // failure.
        mLoadingDialog = new LoadingDialog(this, "正在更新群组成员");
        mLoadingDialog.show();
        ImThread imThread = new ImThread();
        imThread.start();
    }

    private class ImThread extends Thread {
        @Override
        public void run() {
            try {
                // Reads the group id from the "group" extra again rather than from mGroup. This
                // local list shadows the field and is final so the listener can send it as the obj
                // of message 4.
                final List<GroupMemberInfo> memberList = XmppService.getInstance().getGroupManager()
                        .getGroupMemberList(((GroupInfo) getIntent().getSerializableExtra("group")).getId());

                List<String> userIdList = new ArrayList<String>();
                for (GroupMemberInfo member : memberList) {
                    userIdList.add(member.getMemberId());
                }
                Map<String, String> param = new HashMap<String, String>();
                // All member ids are joined into one UID value, so one HTTP request covers the
                // whole member list.
                param.put("UID", ListUtils.join(new ArrayList<String>(userIdList)));
                RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(ResponseBean bean) {
                        // Profiles are cached only when ret contains the quoted success text after
                        // its first character (indexOf must be greater than 0). Message 4 is sent
                        // either way, so the member refresh does not depend on the profile
                        // request.
                        if (bean.ret != null && bean.ret.indexOf("\"请求成功\"") > 0) {
                            final List<UserInfo> list = bean.resolveToListByGson(bean.success, UserInfo.class);
                            DbUtil.getInstance().addUserInfo(list);
                        }
                        Message msg = handler.obtainMessage(4);
                        msg.obj = memberList;
                        msg.sendToTarget();

                    }
                };
                // The request goes out through the app's HTTP factory, and onComplete is its only
                // reaction to a response.
                EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1101");
            } catch (XMPPException e) {
                LogUtil.e(TAG, "请求成员信息出错", e);
                // No obj is set here, so the handler sees a null list, shows the update-failure
                // toast and leaves the stored members as they are.
                Message msg = handler.obtainMessage(4);
                msg.sendToTarget();
            }
        }
    }

    /**
     * 界面初始化
     */
    private void initView() {
        // This loader is shared with the adapter, and onDestroy clears its cache.
        imageLoader = new ImageLoader(this, 6);

        try {
            // Reloads the group from the database by the id of the passed-in group, so the screen
            // shows stored values. Any exception leaves mGroup null, and then nothing below is
            // bound.
            mGroup = DbUtil.getInstance().getGroupInfoById(
                    ((GroupInfo) getIntent().getSerializableExtra("group")).getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mGroup != null) {
            txt_group_name = (TextView) findViewById(R.id.txt_groupName);
            txt_group_name.setText(mGroup.getName());
            btn_exit = (RelativeLayout) findViewById(R.id.btn_exit);
            cb = (CheckBox) findViewById(R.id.cb_receive);
            gridView = (GroupGridView) findViewById(R.id.gv_member);
            TextView mGroupTitle = (TextView) findViewById(R.id.txt_title);
            mGroupTitle.setText("群组信息");

            btn_exit.setOnClickListener(this);
            findViewById(R.id.layout_record).setOnClickListener(this);
            findViewById(R.id.layout_setting).setOnClickListener(this);

            // Renaming is offered only to the owner of a group without a class id. In every other
            // case the arrow is hidden and layout_update gets no listener, so its clicks never
            // reach onClick.
            if (StaticData.getInstance().getUserID().equals(
                mGroup.getOwnerId())
                    && StringUtil.isEmpty(mGroup.getClassId())) {
                findViewById(R.id.layout_update).setOnClickListener(this);
            } else {
                ImageView mGroupNameArrow = (ImageView) findViewById(R.id.groupNameArrow);
                mGroupNameArrow.setVisibility(View.GONE);
            }
            findViewById(R.id.btn_back).setOnClickListener(this);

            View qr = findViewById(R.id.layout_qr);

            // The QR entry exists only for class groups, which is the only way requestQr can be
            // reached.
            if (StringUtil.isEmpty(mGroup.getClassId())) {
                qr.setVisibility(View.GONE);
            } else {
                qr.setOnClickListener(this);
            }

            LogUtil.d(TAG, "ReceiveId:" + mGroup.getReceive());

            // The listener is attached before setChecked, and a CheckBox fires only on a real
            // state change. So receive 0 flips the default unchecked box, runs receiveMsg(0) and
            // rewrites 0; any other value leaves the box unchanged and fires nothing.
            cb.setOnCheckedChangeListener(this);
            if (mGroup.getReceive() == 0) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            if (memberList == null) {
                memberList = new ArrayList<GroupMemberInfo>();
            }
            // Replaces the list with the stored members. If there are none, the adapter stays null
            // until message 4 brings a non-empty list.
            memberList = DbUtil.getInstance().getMemberIdsByGroupId(mGroup.getId());
            mGroup.setMemberList(memberList);
            if (memberList.size() > 0) {
                adapter = new GroupInfoAdapter(GroupInfoActivity.this, mGroup,
                    handler, imageLoader);
                gridView.setAdapter(adapter);
            }
        }
    }

    /**
     * 群操作（退群、踢人）
     */
    private void groupOperate(final int operation, final String uid) {
        // One ProgressDialog is created lazily and reused; handleMessage dismisses it on every
        // message.
        if (dialog == null) {
            dialog = new ProgressDialog(GroupInfoActivity.this);
            dialog.setMessage("请稍后");
        }
        dialog.show();

        new Thread() {
            @Override
            public void run() {
                // The default failure result (ret 0 plus a message) means an XMPPException or an
                // unknown operation still reaches the handler and shows a toast instead of
                // finishing.
                OperatorResult result = new OperatorResult();
                result.setRet(0);
                result.setErrreason("操作失败");

                switch (operation) {
                    case 0:
                        try {
                            result = XmppService.getInstance()
                                    .getGroupManager().quitGroup(mGroup.getId());
                        } catch (XMPPException e) {
                            LogUtil.e(TAG, "退群出错", e);
                        }
                        break;

                    case 2:
                        // Stored so the handler can delete exactly this member from the local
                        // table once the server confirms.
                        uids = uid;
                        try {
                            result = XmppService
                                    .getInstance()
                                    .getGroupManager()
                                    .kickMemberGroup(mGroup.getId(), uid, null);
                        } catch (XMPPException e) {
                            LogUtil.e(TAG, "踢人出错", e);
                        }
                        break;
                }
                Message msg = handler.obtainMessage();
                msg.what = operation;
                msg.obj = result;
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * Bound to the main looper, so every result from the background threads is handled on the UI
     * thread, where dialogs, toasts and the adapter can be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case LEAVE_GROUP:// 退群

                    OperatorResult result = (OperatorResult) msg.obj;
                    // A ret of 1 means success; result code 2 tells the caller that the user left
                    // the group before the screen closes.
                    if (result.getRet() == 1) {
                        Toast.makeText(GroupInfoActivity.this, "退群成功", Toast.LENGTH_SHORT).show();
                        setResult(2);
                        finish();
                    } else {
                        Toast.makeText(GroupInfoActivity.this,
                                result.getErrreason(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

                case KICK_MEMBER: // 踢人

                    OperatorResult result2 = (OperatorResult) msg.obj;
                    if (result2.getRet() == 1) {
                        // Updates the local table first and then reloads the adapter from it, so
                        // the grid matches what is stored.
                        DbUtil.getInstance().removeGMember(mGroup.getId(), uids);
                        adapter.updateMemberList(DbUtil.getInstance()
                                .getMemberIdsByGroupId(mGroup.getId()));
                        uids = "";
                    } else {
                        Toast.makeText(GroupInfoActivity.this,
                                result2.getErrreason(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                // The obj is a member id; the kick it starts comes back later as KICK_MEMBER.
                case -1:
                    final String uid = (String) msg.obj;
                    groupOperate(KICK_MEMBER, uid);
                    break;
                // Requires localgMembers to be non-empty, because get(0) provides the group whose
                // stored members are replaced.
                case 3:
                    adapter.updateMemberList(memberList);
                    DbUtil.getInstance().removeGMember(localgMembers.get(0).getGroupId());
                    DbUtil.getInstance().addGroupMemberInfo(localgMembers);
                    break;
                case 4:

                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }

                    // This local variable shadows the field, so the reassignment below leaves the
                    // field holding the list from initView.
                    List<GroupMemberInfo> memberList = (List<GroupMemberInfo>) msg.obj;

                    // A non-empty list replaces every stored member of the group, using the group
                    // id of its first entry. The group and its members are then read back from the
                    // database, so the adapter shows the stored form.
                    if (!ListUtils.isEmpty(memberList)) {
                        DbUtil.getInstance().removeGMember(memberList.get(0).getGroupId());
                        DbUtil.getInstance().addGroupMemberInfo(memberList);
                        mGroup = DbUtil.getInstance().getGroupInfoById(mGroup.getId());
                        memberList = DbUtil.getInstance().getMemberIdsByGroupId(mGroup.getId());
                        mGroup.setMemberList(memberList);
                        // The adapter may still be null when initView found no stored members.
                        if (adapter == null) {
                            adapter = new GroupInfoAdapter(GroupInfoActivity.this, mGroup,
                                    handler, imageLoader);
                            gridView.setAdapter(adapter);
                        } else {
                            adapter.updateMemberList(memberList);
                        }
                    } else {
                        Toast.makeText(GroupInfoActivity.this, "更新群组成员失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 comes from GroupNameActivity; the new name updates both the title and mGroup,
        // which goes back to the caller on exit.
        if (requestCode == 0 && data != null) { // 修改群名成功后回来的群名
            txt_group_name.setText(data.getStringExtra("groupName"));
            mGroup.setName(data.getStringExtra("groupName"));
            isChanged = true;
        } else if (requestCode == 1) { // 添加完成员回界面后更新列表

            // Request 1 comes from SelectContactsActivity; the grid is reloaded from the database
            // whatever the result code is.
            adapter.updateMemberList(DbUtil.getInstance().getMemberIdsByGroupId(mGroup.getId()));
            isChanged = true;
        } else if (requestCode == 3) {
            if (resultCode == 1) {
                finish();
            } else if (resultCode == 2) {
                String path = null;
                if (data.getExtras() != null) {
                    path = data.getExtras().getString("path");
                }
                Intent intent = new Intent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // Returns owenr under result code 11, marked with person 1.
            setResult(11, new Intent().putExtra("userInfo", owenr).putExtra("person", 1));
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Receive 0 means messages are delivered: the group leaves XmppService.shieldGids and 0 is
     * stored. Any other value adds the group to that set and stores the value.
     */
    private void receiveMsg(int receive) {
        if (receive == 0) {
            removeGid(mGroup.getId());
            DbUtil.getInstance().updateGroupInfo(mGroup.getId(), receive);
        } else {
            // The contains check keeps at most one entry per group id.
            if (!XmppService.shieldGids.contains(mGroup.getId())) {
                XmppService.shieldGids.add(mGroup.getId());
            }
            DbUtil.getInstance().updateGroupInfo(mGroup.getId(), receive);
        }
    }

    private void removeGid(String gid) {
        if (XmppService.shieldGids != null) {
            XmppService.shieldGids.remove(gid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                new ConfirmDialog(this)
                        .setTitle("提示")
                        .setContent("确认退出该群？")
                        .setConfirm_cancel("取消")
                        .setConfirm_ok("确定")
                        .setCancelables(false)
                        .setCancelListener(null)
                        .setOkListener(new ConfirmDialog.ConfirmOkListener() {
                            @Override
                            public void onConfirmOkClick() {
                                // Operation 0 passes the current user id, but the leave branch
                                // ignores it and uses only mGroup's id.
                                groupOperate(0, StaticData
                                        .getInstance().getUserID());
                            }
                        }).show();

                break;
            case R.id.btn_back:
                // Sets the same result as the back key in onKeyDown.
                if (isChanged) {
                    Intent data = new Intent().putExtra("group", mGroup);
                    setResult(1, data);
                }
                finish();
                break;
            case R.id.layout_update:
                // Request code 0 routes the new name into onActivityResult.
                startActivityForResult(new Intent(this, GroupNameActivity.class).putExtra("group",
                                mGroup),
                        0);
                break;

            case R.id.layout_qr:
                requestQr();
                break;
            case R.id.layout_record:
                startActivity(new Intent(this, ChatMoreRecordActivity.class).putExtra("id", mGroup.getId()).putExtra("messageType", 1));
                break;

            case R.id.layout_setting:
                Intent intent_bg = new Intent(this, ChatMoreBackgroundActivity.class).putExtra("id", mGroup.getId());
                // Request code 3 lets the background screen either close this one or return a
                // path.
                startActivityForResult(intent_bg, 3);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        if (mGroup != null) {
            // Every position below count-2 opens the member's details. For example, with count 7,
            // positions 0–4 open DetailActivity, position 5 is the add cell and position 6 calls
            // del().
            if (position < (parent.getAdapter().getCount() - 2)) {
                Intent intent = new Intent(getApplicationContext(),
                        DetailActivity.class);
                intent.putExtra("type", 5);
                intent.putExtra("userId", ((GroupMemberInfo) parent
                        .getAdapter().getItem(position)).getMemberId());
                startActivity(intent);
            }

            // The add and delete cells act only for the group owner; other users' taps there do
            // nothing.
            if (StaticData.getInstance().getUserID()
                    .equals(mGroup.getOwnerId())) {
                if (position == (parent.getAdapter().getCount() - 2)) {
                    // Ownership is already checked above, so this toast appears only when the
                    // owner taps add in a group that has a class id.
                    if (StaticData.getInstance().getUserID()
                            .equals(mGroup.getOwnerId())
                            && StringUtil.isEmpty(mGroup.getClassId())) {
                        if (memberList == null) {
                            memberList = new ArrayList<GroupMemberInfo>();
                        }
                        // A fresh stored member list is attached to mGroup before it is handed to
                        // SelectContactsActivity, so that screen sees the current members.
                        memberList = DbUtil.getInstance().getMemberIdsByGroupId(mGroup.getId());
                        mGroup.setMemberList(memberList);

                        startActivityForResult(
                                new Intent(this, SelectContactsActivity.class)
                                        .putExtra("group", mGroup), 1);
                    } else {
                        Toast.makeText(GroupInfoActivity.this, "只有群主才能添加新成员！",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (position == (parent.getAdapter().getCount() - 1)) {
                    ((GroupInfoAdapter) parent.getAdapter()).del();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the loader's cached images; the field is then nulled.
        if (imageLoader != null) {
            imageLoader.clearCache();

            imageLoader = null;
        }
        super.onDestroy();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked maps to 0 (receive messages) and unchecked to 1 (shielded).
        if (isChecked) {
            receiveMsg(0);
        } else {
            receiveMsg(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is not consumed, so super still handles back and finishes with the result
        // set here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChanged) {
                Intent data = new Intent().putExtra("group", mGroup);
                setResult(1, data);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The QR payload is JSON with codeType "2" and the class id as keyID, and the same class id
     * appears in the dialog's caption.
     */
    private void requestQr() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("codeType", "2");
        map.put("keyID", mGroup.getClassId());
        AlertDialog dlg = QrHelper
                .genQrDialog(
                        this,
                        !StringUtil.isEmpty(mGroup.getClassId()),
                        new Gson().toJson(map),
                        mGroup.getName(),
                        getString(R.string.班级码) + mGroup.getClassId(),
                        getString(R.string.scanToJoin));
        dlg.show();
    }

    /**
     * Runs on the main thread for group events posted to this activity. A member change for this
     * group reloads the grid from the database, and a leave event for this group closes the
     * screen.
     */
    public void onEventMainThread(GroupEvent event) {
        if (event.getType() == GroupEvent.Type.memberChange) {
            if (adapter != null && mGroup.getId().equals(event.getGroupInfo().getId())) {
                adapter.updateMemberList(DbUtil.getInstance()
                        .getMemberIdsByGroupId(mGroup.getId()));
            }
        } else if (event.getType() == GroupEvent.Type.leave) {
            if (mGroup != null && mGroup.getId().equals(event.getGroupInfo().getId())) {
                finish();
            }
        }
    }
}
