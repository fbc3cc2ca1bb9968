/*
 * Renames a group passed in the "group" extra. Save does nothing but toast on a blank name, and
 * only finishes when the name is unchanged. Otherwise UpdateTask sends the new name to the XMPP
 * group manager, then writes it to the local group row and the stored chat messages. It also sets
 * a result carrying "groupName" and posts a GroupEvent update, which makes GroupListActivity
 * reload its list. A progress dialog covers the background work.
 */
package com.bratanor.edusun.interaction.group;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.eventbus.GroupEvent;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.model.ChatMessage;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.util.LogUtil;
import com.ypy.eventbus.EventBus;

import org.jivesoftware.smack.XMPPException;

public class GroupNameActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GroupNameActivity.class.getSimpleName();
    private EditText edt_name;
    /**
     * Set from the "group" serializable extra in initView; onClick compares against it and
     * UpdateTask renames it.
     */
    private GroupInfo info;// 群聊信息
    private String newName;
    private ProgressDialog dialog;// 加载进度框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_name_activity);
        initView();
    }

    private void initView() {
        edt_name = (EditText) findViewById(R.id.edt_newName);
        ((TextView) findViewById(R.id.txt_title)).setText("群组名称");
        ((Button) findViewById(R.id.btn_ok)).setText("保存");
        info = (GroupInfo) getIntent().getSerializableExtra("group");
        if (info != null) {
            edt_name.setText(info.getName());
            // Selecting the whole old name lets typing replace it in one step.
            edt_name.selectAll();
        }
        findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                newName = edt_name.getText().toString();
                // The trim is used only for the blank check; the saved name keeps any leading or
                // trailing spaces.
                if (newName.trim().length() <= 0) {
                    Toast.makeText(this, "请输入新名称", Toast.LENGTH_SHORT).show();
                } else {
                    // An unchanged name skips the network call entirely.
                    if (newName.equals(info.getName())) {
                        finish();
                    } else {
                        new UpdateTask().execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    private class UpdateTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Created once and reused if the task runs again.
            if (dialog == null) {
                dialog = new ProgressDialog(GroupNameActivity.this);
                dialog.setMessage("请稍后");
            }
            dialog.show();
            // Captured on the main thread before doInBackground reads newName off it.
            newName = edt_name.getText().toString();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;// 0为失败
            try {
                // The server update runs first; if it throws XMPPException, the local database is
                // not touched and the result stays 0.
                XmppService.getInstance().getGroupManager().updateGroupName(info.getId(), newName);
                info.setName(newName);
                DbUtil.getInstance().updateGroupName(info);
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setName(newName);
                // 数据库里把所有该群名都替换为新名称
                DbUtil.getInstance().updateChatMessage(info.getId(), newName);
                // Result code 0 with the new name under "groupName" is set before onPostExecute
                // calls finish, so the caller receives it.
                setResult(0, new Intent(GroupNameActivity.this, GroupInfoActivity.class).putExtra("groupName", newName));
                result = 1;// 1为成功
            } catch (XMPPException e) {
                LogUtil.e(TAG, "修改群名称失败", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed before either toast, whether the rename succeeded or failed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result == 1) {
                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                // GroupListActivity reloads its list from the database when it receives this
                // update event.
                GroupEvent event = new GroupEvent(GroupEvent.Type.update);
                EventBus.getDefault().post(event);
                GroupNameActivity.this.finish();
            } else {
                // Any failure, including a server error, shows the connection-failure string.
                Toast.makeText(getApplicationContext(), R.string.connectFail, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
