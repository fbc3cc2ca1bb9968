/*
 * Keeps the local contact list in step with the XMPP server for one connection. The queries read
 * roster changes and write them through DbUtil, then fetch user details over HTTP; the actions
 * send presence or roster packets; startListener reacts to other users' presences by updating the
 * DB and posting EventBus events for the UI. getInstance must first be called with the live
 * connection, and close must run before a new connection is used, because the singleton keeps the
 * connection it was built with.
 */
package com.bratanor.edusun.xmpp;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.eventbus.ContactsEvent;
import com.bratanor.edusun.eventbus.UnreadEvent;
import com.bratanor.edusun.interaction.InteractionUtil;
import com.bratanor.edusun.interaction.addfriend.NewFriend;
import com.bratanor.edusun.xmpp.packet.ContactsIQ;
import com.bratanor.httpclient.HttpCon;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.xml.bean.UserInfo;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * @comment 通讯录（好友）管理工具类
 * <p/>
 * Friend requests are presence subscriptions: a request is a subscribe, agreeing answers subscribed
 * and subscribes back, so both sides end with subscription "both" (4), the only entries kept as
 * contacts. The contact list itself is read with the app's roster-version IQ (ContactsIQ).
 */
public class ContactsManager {
    private static final String TAG = ContactsManager.class.getSimpleName();
    /**
     * Shared instance; only close sets it back to null.
     */
    private static ContactsManager sInstance;

    private XMPPConnection mConnection;
    /**
     * Kept so that close removes the same listener object that startListener registered.
     */
    private PacketListener mListener;

    private ContactsManager(XMPPConnection conn) {
        this.mConnection = conn;
    }

    /**
     * The conn argument is used only when no instance exists; later calls return the existing
     * instance with its original connection.
     */
    public static ContactsManager getInstance(XMPPConnection conn) {
        if (sInstance == null) {
            sInstance = new ContactsManager(conn);
        }
        return sInstance;
    }

    /**
     * Unregisters the presence listener and drops the singleton, so the next getInstance builds a
     * new manager for the connection it is given; the connection itself is not closed here.
     */
    public void close() {
        if (mListener != null) {
            mConnection.removePacketListener(mListener);
        }
        sInstance = null;
    }

    /************************************* QUERY ******************************************/

    /**
     * 获取自modification版本之后变更的好友列表（subscription 4 为双向好友，其他为已删除）
     */
    public List<UserInfo> getContactsList(long modification) throws XMPPException {
        // Blocks for up to the packet reply timeout, and the reply is cast to ContactsIQ.
        checkConnected();
        ContactsIQ iq = new ContactsIQ();
        iq.setType(IQ.Type.GET);
        iq.setModification(modification);
        IQ result = sendAndWait(iq);
        return ((ContactsIQ) result).getUserList();
    }

    /**
     * 同步通讯录：按本地最新版本取变更，双向好友存入通讯录，其他的从通讯录删除，再拉取好友的用户信息
     */
    public void syncContacts() throws XMPPException {
        // Reads the locally stored version and asks only for changes after it. Example: entries A
        // with subscription 4 and B with 2 store A, delete B and request details for A alone in a
        // single EDU1101 call.
        long modification = DbUtil.getInstance().getContactsModification();
        List<UserInfo> list = getContactsList(modification);
        List<String> userIds = new ArrayList<String>();
        if (!ListUtils.isEmpty(list)) {
            for (UserInfo user : list) {
                // Ids from the server carry the domain; it is cut first so DB rows and the HTTP
                // request use the same ids as the rest of this class.
                user.setId(InteractionUtil.cutDomain(user.getId()));
                if (user.getSubscription() == 4) {
                    DbUtil.getInstance().addContacts(user);
                    userIds.add(user.getId());
                } else {
                    DbUtil.getInstance().deleteContacts(user.getId());
                }
            }
        }
        LogUtil.i(TAG, "同步通讯录[version=" + modification + "]，变更" + (list == null ? 0 : list.size()) + "条");
        if (!userIds.isEmpty()) {
            loadUserInfo(userIds);
        }
    }

    /************************************* IM ACTION ******************************************/

    /**
     * 发送好友申请
     */
    public void sendVerify(String userId) throws XMPPException {
        sendPresence(Presence.Type.subscribe, userId);
        LogUtil.i(TAG, "向用户[id=" + userId + "]发送好友申请");
    }

    /**
     * 同意好友申请，并反向订阅对方
     */
    public void agreeVerify(String userId) throws XMPPException {
        // subscribed grants the requester's subscription first, then subscribe asks for ours, so
        // both sides reach subscription both and syncContacts keeps the entry.
        sendPresence(Presence.Type.subscribed, userId);
        sendPresence(Presence.Type.subscribe, userId);
        LogUtil.i(TAG, "同意用户[id=" + userId + "]的好友申请");
    }

    /**
     * 拒绝好友申请
     */
    public void rejectVerify(List<NewFriend> newFriendList) throws XMPPException {
        // A null or empty list sends nothing; an exception while sending one refusal stops the
        // loop, and the users after it get none.
        if (!ListUtils.isEmpty(newFriendList)) {
            for (NewFriend item : newFriendList) {
                sendPresence(Presence.Type.unsubscribed, item.getUserId());
                LogUtil.i(TAG, "拒绝用户[id=" + item.getUserId() + "]的好友申请");
            }
        }
    }

    /**
     * 删除好友（从服务器的roster中移除）
     */
    public void removeContacts(String userId) throws XMPPException {
        // A roster set with type remove deletes the whole entry on the server; sendAndWait waits
        // for the server's acknowledgement, and the local DB is not changed here.
        RosterPacket packet = new RosterPacket();
        packet.setType(IQ.Type.SET);
        RosterPacket.Item item = new RosterPacket.Item(InteractionUtil.addDomain(userId), null);
        item.setItemType(RosterPacket.ItemType.remove);
        packet.addRosterItem(item);
        sendAndWait(packet);
        LogUtil.i(TAG, "删除好友[id=" + userId + "]");
    }

    /**
     * 修改好友备注（roster项的name）
     */
    public void remarkContacts(UserInfo userInfo) throws XMPPException {
        RosterPacket packet = new RosterPacket();
        packet.setType(IQ.Type.SET);
        // The remark becomes the item's name; the id gets the domain added because the roster
        // holds full addresses.
        RosterPacket.Item item = new RosterPacket.Item(InteractionUtil.addDomain(userInfo.getId()), userInfo.getRemark());
        packet.addRosterItem(item);
        sendAndWait(packet);
        LogUtil.i(TAG, "修改好友[id=" + userInfo.getId() + "]备注=" + userInfo.getRemark());
    }

    /**
     * 开始监听好友申请和好友关系的变化
     */
    public void startListener() {
        if (mListener == null) {
            // Created only once and reused; close unregisters this same object.
            mListener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    // The PacketTypeFilter below admits only Presence packets, which makes this
                    // cast hold.
                    Presence presence = (Presence) packet;
                    if (presence.getFrom() == null) {
                        return;
                    }
                    // Drops the resource after the slash before cutting the domain, e.g.
                    // "u1@host/phone" becomes "u1@host", which is then passed to cutDomain.
                    String userId = InteractionUtil.cutDomain(presence.getFrom().split("/")[0]);
                    switch (presence.getType()) {
                        case subscribe:
                            processVerify(userId);
                            break;
                        case subscribed:
                            // 对方同意（或已是好友）后从服务器同步通讯录
                            try {
                                // A failed sync is only logged, and no add event is posted then.
                                syncContacts();
                                EventBus.getDefault().post(new ContactsEvent(ContactsEvent.Type.add));
                            } catch (XMPPException e) {
                                LogUtil.e(TAG, "好友[id=" + userId + "]同意后同步通讯录失败", e);
                            }
                            break;
                        case unsubscribe:
                        case unsubscribed:
                            // Either direction of ending the subscription removes the local
                            // contact; no server call is made here.
                            DbUtil.getInstance().deleteContacts(userId);
                            EventBus.getDefault().post(new ContactsEvent(ContactsEvent.Type.delete));
                            break;
                        default:
                            // Other presence types, such as availability changes, are ignored.
                            break;
                    }
                }
            };
        }
        mConnection.addPacketListener(mListener, new PacketTypeFilter(Presence.class));
    }

    /**
     * 收到好友申请：作为新的朋友记录（待同意），未读数加1
     */
    private void processVerify(String userId) {
        LogUtil.i(TAG, "收到用户[id=" + userId + "]的好友申请");
        NewFriend newFriend = new NewFriend();
        newFriend.setUserId(userId);
        newFriend.setStatus(NewFriend.STAT_FOR_AGREE);
        // 同一用户重复申请只记录一次
        if (!ListUtils.isEmpty(DbUtil.getInstance().getNewFriendList(newFriend))) {
            return;
        }
        // Blocking HTTP call; when it fails the request is still stored, only without name and
        // head image.
        List<UserInfo> users = loadUserInfo(Collections.singletonList(userId));
        if (!ListUtils.isEmpty(users)) {
            newFriend.setUsername(users.get(0).getRealName());
            newFriend.setHeadUrl(users.get(0).getHeadUrl());
        }
        DbUtil.getInstance().addNewFriend(newFriend);
        // The unread counter and the UnreadEvent use the same key, so the UI refreshes the entry
        // that was just incremented.
        DbUtil.getInstance().addOrUpdateUnreadByOne(10001, null);
        EventBus.getDefault().post(new UnreadEvent(10001));
    }

    /**
     * 拉取用户信息（EDU1101）并存入本地，通讯录界面随后刷新
     */
    private List<UserInfo> loadUserInfo(List<String> userIds) {
        Map<String, String> param = new HashMap<String, String>();
        // All ids travel in one UID parameter, joined by ListUtils.join.
        param.put("UID", ListUtils.join(userIds));
        // HttpCon.GetJson hands back the reply directly, so this call blocks the current thread
        // until the server answers.
        ResponseBean bean = new ResponseBean(HttpCon.GetJson(param, "EDU1101"));
        List<UserInfo> list = null;
        if ("请求成功".equals(bean.errorMsg)) {
            list = bean.resolveToListByGson(bean.success, UserInfo.class);
            if (!ListUtils.isEmpty(list)) {
                DbUtil.getInstance().addUserInfo(list);
                // One update event carries only the first user, even when several were stored.
                ContactsEvent event = new ContactsEvent(ContactsEvent.Type.update);
                event.setUserInfo(list.get(0));
                EventBus.getDefault().post(event);
            }
        } else {
            LogUtil.i(TAG, "获取用户[" + param.get("UID") + "]信息失败：" + bean.errorMsg);
        }
        // Null when the request failed; both callers check with ListUtils.isEmpty or ignore the
        // result.
        return list;
    }

    private void sendPresence(Presence.Type type, String userId) throws XMPPException {
        checkConnected();
        Presence presence = new Presence(type);
        // The id gets the domain added to form the target address.
        presence.setTo(InteractionUtil.addDomain(userId));
        mConnection.sendPacket(presence);
    }

    /**
     * Sends the IQ and waits the reply timeout for its answer; no answer or an error answer throws.
     */
    private IQ sendAndWait(IQ iq) throws XMPPException {
        checkConnected();
        // The collector is registered before sending so a fast reply cannot slip past it; it
        // matches only the reply with this packet id.
        PacketCollector collector = mConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        mConnection.sendPacket(iq);
        IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        // cancel unregisters the collector whether or not a reply came.
        collector.cancel();
        if (result == null) {
            throw new XMPPException("No response from the server.");
        }
        if (result.getType() == IQ.Type.ERROR) {
            throw new XMPPException(result.getError());
        }
        return result;
    }

    private void checkConnected() throws XMPPException {
        // An unset connection and one that is connected but not logged in both fail early instead
        // of sending.
        if (mConnection == null || !mConnection.isAuthenticated()) {
            throw new XMPPException("Not connected to server.");
        }
    }
}
