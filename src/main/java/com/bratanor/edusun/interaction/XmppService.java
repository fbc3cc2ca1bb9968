/*
 * Keeps one authenticated XMPP connection for the app and feeds its traffic into the local data.
 * onStartCommand starts a login thread unless a connection is already authenticated or a login is
 * still running. login connects, registers the connection, contacts, group and chat listeners
 * before authenticating, then publishes sConnection and runs sync on the same thread. xmppClose
 * clears the sync flags, closes the managers and disconnects on a background thread. The shared
 * state is kept in statics, so other code reads it directly; onBind returns null.
 */
package com.bratanor.edusun.interaction;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.eventbus.GroupEvent;
import com.bratanor.edusun.eventbus.ServerStatusEvent;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.model.GroupMemberInfo;
import com.bratanor.edusun.xmpp.ContactsManager;
import com.bratanor.edusun.xmpp.GroupManager;
import com.bratanor.edusun.xmpp.packet.AffilicationChangeExtension;
import com.bratanor.edusun.xmpp.packet.ContactsIQ;
import com.bratanor.edusun.xmpp.packet.CreateGroupIQ;
import com.bratanor.edusun.xmpp.packet.GroupListIQ;
import com.bratanor.edusun.xmpp.packet.GroupMemberIQ;
import com.bratanor.edusun.xmpp.packet.GroupMemberKickExtension;
import com.bratanor.edusun.xmpp.packet.InviteExtension;
import com.bratanor.edusun.xmpp.packet.XmppOfflineExtension;
import com.bratanor.edusun.xmpp.provider.AffilicationChangeProvider;
import com.bratanor.edusun.xmpp.provider.AsyTimeIQParseProvider;
import com.bratanor.edusun.xmpp.provider.ContactsProvider;
import com.bratanor.edusun.xmpp.provider.CreateGroupProvider;
import com.bratanor.edusun.xmpp.provider.GroupListProvider;
import com.bratanor.edusun.xmpp.provider.GroupMemberKickProvider;
import com.bratanor.edusun.xmpp.provider.GroupMemberProvider;
import com.bratanor.edusun.xmpp.provider.InviteProvider;
import com.bratanor.edusun.xmpp.provider.XmppOfflineExtensionProvider;
import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.services.KickingReceiver;
import com.bratanor.servicesImpl.XmppMsgDeal;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.xml.bean.UserInfo;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl2.SASLAnonymous;
import org.jivesoftware.smack.sasl2.SASLCramMD5Mechanism;
import org.jivesoftware.smack.sasl2.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.sasl2.SASLExternalMechanism;
import org.jivesoftware.smack.sasl2.SASLPlainMechanism;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.json.JSONObject;

/**
 * 即时通讯（Openfire）服务
 * <p/>
 * Opens the XMPP connection to IMIP:IMPT (service name DM) and logs in as userID@DM with the
 * login password, then listens for chat messages, friend and group notices, and syncs the contacts
 * and the groups into the local DB before joining every group. Started by the messages tab,
 * stopped at logout (EduSunApp.loginOutOpenfire) or after a kick.
 */
public class XmppService extends Service {

    private static final String TAG = XmppService.class.getSimpleName();

    private static final String RESOURCE = "edusun";
    private static final String EXTRA_RECONNECT = "reconnect";

    /**
     * Set in onCreate and cleared in onDestroy; login compares it with this to find out whether
     * the service stopped during login.
     */
    private static XmppService sInstance;
    /**
     * Published only after a login succeeds and the service is still alive, so other threads never
     * see a connection that is still connecting.
     */
    private static volatile XMPPConnection sConnection;
    /**
     * Read and written only under the class lock in configure.
     */
    private static boolean sConfigured = false;

    /**
     * 是否被挤下线（或主动注销），为true时不再自动重连
     */
    public static volatile boolean bKicked = false;
    /**
     * 屏蔽消息提醒的群id
     */
    public static List<String> shieldGids = new CopyOnWriteArrayList<String>();
    /**
     * 联系人、群组是否已与服务器同步
     */
    public static volatile boolean isContactsSync = false;
    public static volatile boolean isGroupSync = false;

    /**
     * Both managers are bound to one connection; each login replaces them and closeManagers sets
     * them to null.
     */
    private GroupManager mGroupManager;
    private ContactsManager mContactsManager;
    /**
     * Checked in onStartCommand so that only one login runs at a time.
     */
    private Thread mLoginThread;

    public static XmppService getInstance() {
        return sInstance;
    }

    public static XMPPConnection getConnection() {
        return sConnection;
    }

    /**
     * @param reconnect true时即使已登录也重新连接
     */
    public static Intent getIntent(boolean reconnect) {
        return new Intent(EduSunApp.context, XmppService.class).putExtra(EXTRA_RECONNECT, reconnect);
    }

    /**
     * 断开连接，释放群组和通讯录的管理类
     */
    public static synchronized void xmppClose() {
        isContactsSync = false;
        isGroupSync = false;
        if (sInstance != null) {
            sInstance.closeManagers();
        }
        // sConnection is cleared before the disconnect starts, so getConnection returns null at
        // once even while the old connection is still closing.
        final XMPPConnection conn = sConnection;
        sConnection = null;
        if (conn != null) {
            // disconnect 会发送下线出席，不在主线程进行
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "断开IM连接出错", e);
                    }
                }
            }).start();
        }
        LogUtil.i(TAG, "IM连接已关闭");
    }

    public GroupManager getGroupManager() {
        return mGroupManager;
    }

    public ContactsManager getContactsManager() {
        return mContactsManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        configure();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, counts as no reconnect.
        boolean reconnect = intent != null && intent.getBooleanExtra(EXTRA_RECONNECT, false);
        XMPPConnection conn = sConnection;
        // For example, an authenticated connection with reconnect false is kept as it is;
        // reconnect true forces a new login.
        if (!reconnect && conn != null && conn.isAuthenticated()) {
            return START_STICKY;
        }
        // A login already in progress wins, even when a reconnect is requested.
        if (mLoginThread != null && mLoginThread.isAlive()) {
            return START_STICKY;
        }
        // The kick flag is cleared because this start is a fresh login.
        bKicked = false;
        // 重新登录前释放旧连接和绑定在旧连接上的管理类
        if (conn != null || mGroupManager != null || mContactsManager != null) {
            // Old managers also trigger a close: after a failed login they stay assigned with no
            // published connection.
            xmppClose();
        }
        // Connecting and syncing do network and database work, so they run off the main thread.
        mLoginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                login();
            }
        }, "xmpp-login");
        mLoginThread.start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Teardown runs before sInstance is cleared; a login still in progress then sees sInstance
        // differ from this and drops its connection.
        xmppClose();
        sInstance = null;
        super.onDestroy();
    }

    /**
     * 注册应用的IQ、扩展解析器和登陆认证机制（进程内只需一次）
     */
    private static synchronized void configure() {
        if (sConfigured) {
            return;
        }
        ProviderManager pm = ProviderManager.getInstance();
        // Providers map an element name and namespace to a parser. They are registered once in
        // onCreate, before any login, so arriving packets can be parsed.
        pm.addIQProvider("query", "jabber:iq:time", new AsyTimeIQParseProvider());
        pm.addIQProvider("query", ContactsIQ.NAMESPACE, new ContactsProvider());
        pm.addIQProvider("x", CreateGroupIQ.NAMESPACE, new CreateGroupProvider());
        pm.addIQProvider("query", GroupListIQ.NAMESPACE, new GroupListProvider());
        pm.addIQProvider("query", GroupMemberIQ.NAMESPACE, new GroupMemberProvider());
        pm.addExtensionProvider("x", AffilicationChangeExtension.NAMESPACE, new AffilicationChangeProvider());
        pm.addExtensionProvider("x", GroupMemberKickExtension.NAMESPACE, new GroupMemberKickProvider());
        pm.addExtensionProvider("x", InviteExtension.NAMESPACE, new InviteProvider());
        pm.addExtensionProvider("x", XmppOfflineExtension.NAMESPACE, new XmppOfflineExtensionProvider());
        pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());

        SASLAuthentication.registerSASLMechanism("EXTERNAL", SASLExternalMechanism.class);
        SASLAuthentication.registerSASLMechanism("DIGEST-MD5", SASLDigestMD5Mechanism.class);
        SASLAuthentication.registerSASLMechanism("CRAM-MD5", SASLCramMD5Mechanism.class);
        SASLAuthentication.registerSASLMechanism("PLAIN", SASLPlainMechanism.class);
        SASLAuthentication.registerSASLMechanism("ANONYMOUS", SASLAnonymous.class);
        // PLAIN is given preference index 0 among the registered mechanisms.
        SASLAuthentication.supportSASLMechanism("PLAIN", 0);
        // 好友申请由用户同意或拒绝（ContactsManager），不自动接受
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
        sConfigured = true;
    }

    /**
     * 连接、登录、开始监听并同步数据（在登录线程中）
     */
    private void login() {
        StaticData data = StaticData.getInstance();
        XMPPConnection conn;
        try {
            // The server host, port and service name come from StaticData.
            ConnectionConfiguration config = new ConnectionConfiguration(data.GetIMIP(), data.GetIMPT(), data.GetDM());
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
            config.setSASLAuthenticationEnabled(true);
            // Reconnection is left to Smack; XmppConnectionListener rejoins the groups after a
            // successful reconnect.
            config.setReconnectionAllowed(true);
            // The roster is not loaded at login; contacts come from syncContacts in sync.
            config.setRosterLoadedAtLogin(false);
            config.setSendPresence(true);
            conn = new XMPPConnection(config);
            conn.connect();
        } catch (Exception e) {
            LogUtil.e(TAG, "连接IM服务器[" + data.GetIMIP() + ":" + data.GetIMPT() + "]失败", e);
            // Nothing retries here; a later start command finds no connection and no live login
            // thread, so it starts a new login.
            EventBus.getDefault().post(new ServerStatusEvent(ServerStatusEvent.Type.connectFail));
            return;
        }
        // 登录时即发出席，服务器随即投递离线消息：监听须先加上
        conn.addConnectionListener(new XmppConnectionListener());

        mContactsManager = ContactsManager.getInstance(conn);
        mContactsManager.startListener();
        mGroupManager = GroupManager.getInstance(conn);
        mGroupManager.startListener();
        // Only chat and groupchat messages with a body reach ChatMessageListener; other packets
        // are not passed to it.
        conn.addPacketListener(new ChatMessageListener(), new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                return packet instanceof Message && ((Message) packet).getBody() != null
                        && (((Message) packet).getType() == Message.Type.chat
                        || ((Message) packet).getType() == Message.Type.groupchat);
            }
        });
        try {
            // Logs in with the resource "edusun".
            conn.login(data.getUserID(), data.getUserPWD(), RESOURCE);
        } catch (Exception e) {
            LogUtil.e(TAG, "IM用户[id=" + data.getUserID() + "]认证失败", e);
            // The managers stay assigned after this failure; the next start command sees them and
            // calls xmppClose before logging in again.
            conn.disconnect();
            EventBus.getDefault().post(new ServerStatusEvent(ServerStatusEvent.Type.authFail));
            return;
        }
        LogUtil.i(TAG, "IM用户[id=" + data.getUserID() + "]登录成功");
        if (sInstance != this) {
            // 登录期间服务已停止
            conn.disconnect();
            // In this case sConnection is never set, so the connection is not exposed to other
            // code.
            closeManagers();
            return;
        }
        sConnection = conn;

        // sync runs on the login thread, after the connection is visible to other code.
        sync();
    }

    /**
     * 同步通讯录和群组，之后进入全部群
     */
    private void sync() {
        try {
            // Contacts and groups are caught separately, so a contacts failure does not stop the
            // group sync. Each flag is set only on success, and each failure posts its own
            // syncFail event.
            mContactsManager.syncContacts();
            isContactsSync = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "同步通讯录失败", e);
            EventBus.getDefault().post(new ServerStatusEvent(ServerStatusEvent.Type.syncFail));
        }
        try {
            syncGroups(mGroupManager.getAllGroup());
            isGroupSync = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "同步群组失败", e);
            EventBus.getDefault().post(new ServerStatusEvent(ServerStatusEvent.Type.syncFail));
        }
        // Rebuilt from the database after the group sync; a group with a non-zero receive value is
        // shielded.
        shieldGids.clear();
        List<GroupInfo> localGroups = DbUtil.getInstance().getGroupList();
        if (!ListUtils.isEmpty(localGroups)) {
            for (GroupInfo group : localGroups) {
                if (group.getReceive() != 0) {
                    shieldGids.add(group.getId());
                }
            }
        }
        // A local copy is used because xmppClose on another thread can set the field to null
        // between the check and the call.
        GroupManager groupManager = mGroupManager;
        if (groupManager != null) {
            groupManager.joinAllGroup(false);
        }
    }

    /**
     * 以服务器的群列表为准更新本地群和群成员，并拉取本地没有的成员信息和自己的信息（没有群时也拉取）
     */
    private void syncGroups(List<GroupInfo> groups) {
        // The server list is authoritative: local groups not in it are removed, and its groups are
        // then stored.
        Set<String> groupIds = new HashSet<String>();
        for (GroupInfo group : groups) {
            groupIds.add(group.getId());
        }
        List<GroupInfo> localGroups = DbUtil.getInstance().getGroupList();
        if (!ListUtils.isEmpty(localGroups)) {
            for (GroupInfo local : localGroups) {
                if (!groupIds.contains(local.getId())) {
                    DbUtil.getInstance().removeGroupInfo(local.getId());
                }
            }
        }
        DbUtil.getInstance().addGroupInfo(groups);
        List<String> unknownIds = new ArrayList<String>();
        // The user's own id goes in first, so the user's own record is fetched in every sync, even
        // with no groups.
        unknownIds.add(StaticData.getInstance().getUserID());
        for (GroupInfo group : groups) {
            // Members are replaced for each group: old rows are removed, then the server's list is
            // added.
            DbUtil.getInstance().removeGMember(group.getId());
            if (!ListUtils.isEmpty(group.getMemberList())) {
                DbUtil.getInstance().addGroupMemberInfo(group.getMemberList());
                for (GroupMemberInfo member : group.getMemberList()) {
                    // Ids are de-duplicated and already stored users are skipped. For example,
                    // members A, B and A, with only B stored locally, add just A after the user's
                    // own id.
                    if (!unknownIds.contains(member.getMemberId())
                            && DbUtil.getInstance().getUserInfoById(member.getMemberId()) == null) {
                        unknownIds.add(member.getMemberId());
                    }
                }
            }
        }
        if (!unknownIds.isEmpty()) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("UID", ListUtils.join(unknownIds));
            // A blocking HTTP request made on the login thread.
            ResponseBean bean = new ResponseBean(HttpCon.GetJson(param, "EDU1101"));
            // Users are stored only when errorMsg equals that exact text; any other response is
            // skipped without a log.
            if ("请求成功".equals(bean.errorMsg)) {
                List<UserInfo> users = bean.resolveToListByGson(bean.success, UserInfo.class);
                if (!ListUtils.isEmpty(users)) {
                    DbUtil.getInstance().addUserInfo(users);
                }
            }
        }
        LogUtil.i(TAG, "同步群组完成，共" + groups.size() + "个群");
        // The update event is posted even when the user lookup stored nothing.
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Type.update));
    }

    /**
     * Closes and drops both managers; each one is skipped when it is already null.
     */
    private void closeManagers() {
        if (mGroupManager != null) {
            mGroupManager.close();
            mGroupManager = null;
        }
        if (mContactsManager != null) {
            mContactsManager.close();
            mContactsManager = null;
        }
    }

    /**
     * 单聊、群聊消息：消息体为JSON，交给XmppMsgDeal处理
     */
    private class ChatMessageListener implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            Message msg = (Message) packet;
            try {
                // The body must parse as JSON. A bad body is logged and dropped, and the exception
                // does not reach Smack's listener thread.
                JSONObject bodyjson = new JSONObject(msg.getBody());
                XmppMsgDeal.getInstance(EduSunApp.context).RecviceMsg(msg, bodyjson);
            } catch (Exception e) {
                LogUtil.e(TAG, "处理消息[from=" + msg.getFrom() + "]出错", e);
            }
        }
    }

    private class XmppConnectionListener implements ConnectionListener {
        @Override
        public void connectionClosed() {
            LogUtil.i(TAG, "IM连接关闭");
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            LogUtil.e(TAG, "IM连接异常关闭", e);
            // 同一账号在别处登录，服务器以conflict关闭本连接
            if (e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
                    && "conflict".equals(((XMPPException) e).getStreamError().getCode())) {
                bKicked = true;
                // The broadcast names KickingReceiver as its class and carries EXTRA set to true.
                sendBroadcast(new Intent(KickingReceiver.ACTION).setClass(XmppService.this, KickingReceiver.class)
                        .putExtra(KickingReceiver.EXTRA, true));
            }
        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
            LogUtil.i(TAG, "IM重连成功，重新进群");
            if (mGroupManager != null) {
                // Joins again with true, unlike the false passed after the first login's sync.
                mGroupManager.joinAllGroup(true);
            }
        }

        @Override
        public void reconnectionFailed(Exception e) {
            LogUtil.e(TAG, "IM重连失败", e);
        }
    }
}
