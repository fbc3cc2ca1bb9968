/*
 * Manages XMPP multi-user-chat groups for the logged-in user. Queries for the group list, a
 * group's details and its members are blocking request/reply exchanges: each sends a packet and
 * waits for the reply that carries the same packet id. Room objects for known groups live in
 * mGroupMap, keyed by bare group id; getAllGroup fills it, joinGroup adds to it, and joinAllGroup,
 * updateGroupName and processLeave read or shrink it. startListener installs a filter and listener
 * that route incoming group messages, presences and CreateGroupIQ packets to private handlers,
 * which sync DbUtil tables, request user info through the app's HTTP helper and post GroupEvent or
 * UnreadEvent on EventBus. One shared instance comes from getInstance until close clears it.
 */
package com.bratanor.edusun.xmpp;

import android.content.Intent;

import com.bratanor.data.ConstMsgNumber;
import com.bratanor.data.DataCache;
import com.bratanor.data.MsgCache;
import com.bratanor.data.StaticData;
import com.bratanor.db.DbUtil;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.eventbus.GroupEvent;
import com.bratanor.edusun.eventbus.UnreadEvent;
import com.bratanor.edusun.interaction.InteractionUtil;
import com.bratanor.edusun.interaction.XmppService;
import com.bratanor.edusun.interaction.addfriend.NewFriend;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.model.GroupMemberInfo;
import com.bratanor.edusun.xmpp.packet.AffilicationChangeExtension;
import com.bratanor.edusun.xmpp.packet.CreateGroupIQ;
import com.bratanor.edusun.xmpp.packet.GroupListIQ;
import com.bratanor.edusun.xmpp.packet.GroupMemberIQ;
import com.bratanor.edusun.xmpp.packet.GroupMemberKickExtension;
import com.bratanor.edusun.xmpp.packet.GroupMemberKickIQ;
import com.bratanor.edusun.xmpp.packet.InviteExtension;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.servicesImpl.XmppMsgDeal;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.OperatorResult;
import com.bratanor.xml.bean.UserInfo;
import com.ypy.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.MUCUser;
import org.json.JSONObject;

/**
 * @comment 群组管理工具类
 */
public class GroupManager {
    private static final String TAG = GroupManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and set back to null by close. The connection passed on the
     * first call is kept; later calls that pass a different connection still get the existing
     * instance.
     */
    private static GroupManager sInstance;
    /**
     * Built once by startListener and reused on every later call, together with mFilter.
     */
    private PacketListener mListener;
    private PacketFilter mFilter;
    /**
     * Built lazily by startInvitationListener; the same object is registered on each call.
     */
    private MyGroupInvitationListener mInvitationListener;
    /**
     * Formats a seconds value with at most three decimals. For example, 1234567 ms divided by
     * 1000.0 gives 1234.567, which prints as "1234.567".
     */
    private DecimalFormat df = new DecimalFormat("#.###");// 聊天记录时间用

    /**
     * Used for every request here except quitGroup and kickMemberGroup, which use
     * XmppService.getConnection() instead.
     */
    private XMPPConnection mConnection;

    /**
     * Maps a bare group id (before addGroupDomain) to its room object, which already has
     * participant and user status listeners attached. An entry can exist for a room that has not
     * been joined yet.
     */
    private Map<String, MultiUserChat> mGroupMap = new HashMap<String, MultiUserChat>();

    private GroupManager(XMPPConnection conn) {
        this.mConnection = conn;
    }

    /************************************* QUERY ******************************************/

    /**
     * 获取该用户的所有群
     *
     * @return
     * @throws XMPPException
     */
    public List<GroupInfo> getAllGroup() throws XMPPException {
        String packetID;
        // Sends a GET GroupListIQ. For every group in the reply it then makes one more blocking
        // member request, so n groups cost 1 + n round trips, each bounded by the Smack reply
        // timeout.
        GroupListIQ iq = new GroupListIQ();
        iq.setType(IQ.Type.GET);
        packetID = iq.getPacketID();
        // The collector is registered before sending, so a reply that arrives quickly is still
        // captured.
        PacketCollector collector = mConnection.createPacketCollector(new PacketIDFilter(packetID));
        mConnection.sendPacket(iq);
        IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        // cancel runs before the result is checked, so the collector is removed from the
        // connection even when the wait timed out.
        collector.cancel();
        // Verify that a response was received or a timeout occurred while
        //  waiting for a response.
        if (result == null) {
            throw new XMPPException("No response from the server.");
        }
        // 查询失败
        if (result.getType() == IQ.Type.ERROR) {
            throw new XMPPException(result.getError());
        }

        List<GroupInfo> list = ((GroupListIQ) result).getGroupList();
        // The owner is the first member with affiliation 1. If no member has it, ownerId stays
        // unset. A member-list failure throws out of this method and no further groups are
        // processed.
        for (int i = 0; i < list.size(); i++) {
            GroupInfo group = list.get(i);
            group.setMemberList(getGroupMemberList(group.getId()));
            for (GroupMemberInfo member : group.getMemberList()) {
                if (member.getAffiliation() == 1) { //群主
                    group.setOwnerId(member.getMemberId());
                    break;
                }
            }
            list.set(i, group);
            // A room object is created and stored for each group, replacing any earlier map entry
            // for the same id. Nothing is joined here; joinAllGroup joins these entries later.
            MultiUserChat muc = new MultiUserChat(mConnection, InteractionUtil.addGroupDomain(group.getId()));
            muc.addParticipantStatusListener(new XmppParticipantStatusListener());
            muc.addUserStatusListener(new XmppUserStatusListener());
            mGroupMap.put(group.getId(), muc);
        }
        return list;
    }

    /**
     * 获取群的信息
     *
     * @param groupId
     * @return
     * @throws XMPPException
     */
    public GroupInfo getGroupInfo(String groupId) throws XMPPException {
        // MultiUserChat.getRoomInfo performs a room info query and throws XMPPException on
        // failure. This method therefore returns either a filled GroupInfo or throws, and never
        // returns null.
        RoomInfo roomInfo = MultiUserChat.getRoomInfo(mConnection, InteractionUtil.addGroupDomain(groupId));
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setId(groupId);
        //把群名称放在NaturalName字段中
        groupInfo.setName(roomInfo.getNaturalName());
        groupInfo.setDescription(roomInfo.getDescription());
        // 群头像Url放在了subject字段
        groupInfo.setPhotoUrl(roomInfo.getSubject());
        groupInfo.setMemberOnly(roomInfo.isMembersOnly());
        // Members come from a separate blocking request. The owner is picked as in getAllGroup:
        // first member with affiliation 1, otherwise left unset.
        List<GroupMemberInfo> memberList = getGroupMemberList(groupId);
        groupInfo.setMemberList(memberList);
        for (GroupMemberInfo member : memberList) {
            if (member.getAffiliation() == 1) { //群主
                groupInfo.setOwnerId(member.getMemberId());
                break;
            }
        }
        //群modification数据存储
        groupInfo.setModification(roomInfo.getModification());
        //schId和classid在roomInfo中的存储起来
        groupInfo.setSchId(roomInfo.getSchoolId());
        groupInfo.setClassId(roomInfo.getClassId());
        return groupInfo;
    }

    /**
     * 获取群成员列表
     *
     * @param groupId
     * @return
     * @throws XMPPException
     */
    public List<GroupMemberInfo> getGroupMemberList(String groupId) throws XMPPException {
        String packetID;
        // Same pattern as getAllGroup, but the GET is addressed to the room's JID so the server
        // answers for that single group.
        GroupMemberIQ iq = new GroupMemberIQ();
        iq.setType(IQ.Type.GET);
        iq.setTo(InteractionUtil.addGroupDomain(groupId));
        packetID = iq.getPacketID();
        PacketCollector collector = mConnection.createPacketCollector(new PacketIDFilter(packetID));
        mConnection.sendPacket(iq);
        IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        // Verify that a response was received or a timeout occurred while
        //  waiting for a response.
        if (result == null) {
            throw new XMPPException("No response from the server.");
        }
        // 查询失败
        if (result.getType() == IQ.Type.ERROR) {
            throw new XMPPException(result.getError());
        }
        List<GroupMemberInfo> list = ((GroupMemberIQ) result).getMemberList();
        // Each member is stamped with the queried groupId, so rows later stored with
        // addGroupMemberInfo carry the group they belong to.
        for (int i = 0; i < list.size(); i++) {
            GroupMemberInfo member = list.get(i);
            member.setGroupId(groupId);
            list.set(i, member);
        }
        return list;
    }

    /************************************* IM ACTION ******************************************/

    //isReconnect 作用：防止reconnect后不会自动加入之前群的问题
    public void joinAllGroup(boolean isReconnect) {
        // Only rooms already in mGroupMap are joined. A failure on one room is swallowed so the
        // remaining rooms are still tried. With isReconnect true, joinGroup joins again even if a
        // room reports it is joined.
        for (String groupId : mGroupMap.keySet()) {
            try {
                joinGroup(groupId, false, isReconnect);
            } catch (XMPPException ignored) {
            }
        }
    }

    /**
     * Reuses the cached room for groupId or creates and caches a new one with status listeners. It
     * returns at once if the room is already joined and this is not a reconnect; otherwise it
     * joins with a history window. isInviter is not read in this method.
     */
    public MultiUserChat joinGroup(String groupId, boolean isInviter, boolean isReconnect) throws XMPPException {
        MultiUserChat muc;
        if (!mGroupMap.containsKey(groupId)) {
            muc = new MultiUserChat(mConnection, InteractionUtil.addGroupDomain(groupId));
            muc.addParticipantStatusListener(new XmppParticipantStatusListener());
            muc.addUserStatusListener(new XmppUserStatusListener());
            mGroupMap.put(groupId, muc);
        } else {
            muc = mGroupMap.get(groupId);
            //是否重连，能否加入成功
            if (!isReconnect && muc.isJoined()) {
                return muc;
            }
        }

        // The history window covers the time since the last recorded exit, so messages missed
        // while offline are replayed on join.
        DiscussionHistory history = new DiscussionHistory();
        //进群时长由离线退出时长来决定
        int sbwtimelong;
        // outTime holds a millisecond timestamp as text. If it was saved 7,200,000 ms ago, the
        // window is 7200 seconds, i.e. two hours of history. A non-numeric value makes
        // Long.parseLong throw NumberFormatException, which this method does not catch.
        String timelong = DataCache.getCache(EduSunApp.context, "outTime");
        if (null != timelong && !timelong.equals("")) {
            sbwtimelong = (int) ((System.currentTimeMillis() - Long.parseLong(timelong)) / 1000);/*退出时间*/
        } else {
            //如果32位p上没有时间记录(多数是此用户是在p上面刚装的此版本，又没有正常退出),当做最近一小时退出处理
            sbwtimelong = 3600;/*一个小时内*/
        }
        // 离线退出时间作为本次进群时长
        history.setSeconds(sbwtimelong);
        try {
            // Joins with the user id as nickname, an empty password and a 10000 ms timeout. On
            // failure the exception is rethrown, but the map entry stays, so a later call tries
            // the same room object again.
            muc.join(StaticData.getInstance().getUserID(), "", history, 10000);

            LogUtil.i(TAG, "IM进群[id=" + groupId + "]成功");
        } catch (XMPPException e) {
            LogUtil.e(TAG, "IM进群[id=" + groupId + "]失败", e);
            throw e;
        }
        return muc;
    }

    public GroupInfo createGroup(String groupName) throws XMPPException {
        String packetID;
        // Only the group name is sent with the SET request; the returned GroupInfo is whatever the
        // server puts in its CreateGroupIQ reply. When startListener is active, that reply also
        // matches the listener's IQ filter, so createGroupDone runs for it too.
        CreateGroupIQ iq = new CreateGroupIQ();
        GroupInfo info = new GroupInfo();
        info.setName(groupName);
        iq.setGroupInfo(info);
        iq.setType(IQ.Type.SET);
        packetID = iq.getPacketID();
        PacketCollector collector = mConnection.createPacketCollector(new PacketIDFilter(packetID));
        mConnection.sendPacket(iq);
        IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        // Verify that a response was received or a timeout occurred while
        //  waiting for a response.
        if (result == null) {
            throw new XMPPException("No response from the server.");
        }
        // 查询失败
        if (result.getType() == IQ.Type.ERROR) {
            throw new XMPPException(result.getError());
        }
        return ((CreateGroupIQ) result).getGroupInfo();
    }

    /**
     * 同意加入班级
     *
     * @param newFriend
     */
    public void agreeJoinClass(NewFriend newFriend) {
        // A true result only means no packet with this id came back within the reply timeout, not
        // that the server confirmed anything.
        boolean b = sendOwnerReply(newFriend, true);
        if (b) {
            LogUtil.i(TAG, "同意用户[id=" + newFriend.getUserId()
                    + "]加入群[id=" + newFriend.getGroupId() + "]，执行成功");
        } else {
            LogUtil.i(TAG, "OF无法请求同意用户[id=" + newFriend.getUserId()
                    + "]加入群[id=" + newFriend.getGroupId() + "]");
        }
    }

    /**
     * 拒绝加入班级
     */
    public void rejectJoinGroup(List<NewFriend> newGroupList) {
        // A null or empty list does nothing. Replies are sent one after another, and each waits up
        // to the reply timeout, so rejecting 3 applications to a silent server blocks for about 3
        // timeouts.
        if (!ListUtils.isEmpty(newGroupList)) {
            for (NewFriend item : newGroupList) {
                boolean b = sendOwnerReply(item, false);
                LogUtil.i(TAG, "拒绝用户[id=" + item.getUserId()
                        + "]加入群[id=" + item.getGroupId() + "]，执行结果=" + b);
            }
        }
    }

    /**
     * Sends the owner's decision to the room. The MUCUser handler names the applicant JID and the
     * yes/no result. Any student ids from the application go into an Extende list, so the decision
     * covers those children too.
     */
    private boolean sendOwnerReply(NewFriend newFriend, boolean isAgree) {
        Message msg = new Message();
        msg.setFrom(InteractionUtil.addDomain(StaticData.getInstance().getUserID()));
        msg.setTo(InteractionUtil.addGroupDomain(newFriend.getGroupId()));

        MUCUser extension = new MUCUser();
        MUCUser.Handler handler = new MUCUser.Handler();
        handler.setToJid(InteractionUtil.addDomain(newFriend.getUserId()));
        handler.setResult(isAgree);
        // The Extende block is attached only when the applicant listed students; an empty or null
        // list sends the handler alone.
        if (!ListUtils.isEmpty(newFriend.getStudentList())) {
            MUCUser.Extende extende = new MUCUser.Extende();
            for (ChInfo item : newFriend.getStudentList()) {
                extende.addItemList(item.getId());
            }
            handler.setExtende(extende);
        }
        extension.setHandler(handler);

        msg.addExtension(extension);
        // Collects any packet that echoes this message's id. Receiving one makes the method return
        // false.
        PacketCollector collector = mConnection.createPacketCollector(new PacketIDFilter(msg.getPacketID()));
        mConnection.sendPacket(msg);
        Packet result = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        // 没有收到回包视为发送成功
        if (result == null) {
            return true;
        }
        return false;
    }

    public void joinRoom() {
    }

    /**
     * groupId must already be in mGroupMap, through getAllGroup or joinGroup, for this to work.
     * The method fetches the room's configuration form, builds an answer form from it and sets
     * only the room-name field, so other settings keep their form defaults.
     */
    public void updateGroupName(String group_id, String naturalName) throws XMPPException {
        MultiUserChat muc = mGroupMap.get(group_id);
        Form form = muc.getConfigurationForm();
        Form submitForm = form.createAnswerForm();
        // 设置房间名字
        submitForm.setAnswer("muc#roomconfig_roomname", naturalName);
        muc.sendConfigurationForm(submitForm);
    }

    /**
     * 开始监听
     */
    private void startInvitationListener() {
        // Registered through MultiUserChat's static helper for mConnection. Its callbacks arrive
        // in MyGroupInvitationListener.invitationReceived.
        if (mInvitationListener == null) {
            mInvitationListener = new MyGroupInvitationListener();
        }
        MultiUserChat.addInvitationListener(mConnection, mInvitationListener);
    }

    /**
     * 开始监听
     */
    public void startListener() {
        // Builds the filter and listener once, then registers them on mConnection and starts the
        // invitation listener. Every handler below runs on the connection's packet-delivery
        // thread. Several of them make blocking requests there or start HTTP lookups.
        if (mFilter == null) {
            mFilter = new PacketFilter() {
                @Override
                public boolean accept(Packet p) {
                    // Messages and presences pass only if the sender contains "@conference." plus
                    // the server domain from StaticData, i.e. they come from a group room. Every
                    // IQ passes; only CreateGroupIQ is acted on in processPacket.
                    if (p instanceof Message || p instanceof Presence) {
                        if (p.getFrom() != null && p.getFrom().contains("@conference." + StaticData.getInstance().GetDM())) {
                            return true;
                        }
                    } else if (p instanceof IQ) {
                        return true;
                    }
                    return false;
                }
            };
        }
        if (mListener == null) {
            mListener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    if (packet instanceof Message) { // 消息
                        // A message is handled only if its recipient contains the current user id
                        // anywhere as a substring. The extensions are then checked in order: kick
                        // first, then muc#user.
                        if (packet.getTo().indexOf(StaticData.getInstance().getUserID()) >= 0) {
                            // 被踢出群
                            PacketExtension extension = packet.getExtension("x", "http://jabber.org/protocol/muc#kickuser");
                            if (extension != null) {
                                GroupMemberKickExtension ext = (GroupMemberKickExtension) extension;
                                processLeave(packet, ext);
                            } else {
                                extension = packet.getExtension("x", "http://jabber.org/protocol/muc#user");
                                if (extension != null) {
                                    MUCUser mucUser = (MUCUser) extension;
                                    // A handler block is the owner's decision on this user's
                                    // request to join. An apply block is another user's request to
                                    // join a group this user owns. If both are present, only the
                                    // handler is processed.
                                    if (null != mucUser.getHandler()) { // 接收群主发送的加入群通知
                                        try {
                                            processJoinGroup(packet, mucUser);
                                        } catch (XMPPException e) {
                                            LogUtil.e(TAG, "加入班级出错", e);
                                        }
                                    } else if (null != mucUser.getApply()) {
                                        processApplyJoinGroup(packet, mucUser);
                                    }
                                }
                            }
                        }
                    } else if (packet instanceof Presence) { // 通知
                        // 收到被邀请
                        PacketExtension extension = packet.getExtension("x", "http://jabber.org/muc#invite");
                        if (extension != null) {
                            InviteExtension ext = (InviteExtension) extension;
                            if (ext.getInvite() != null) {
                                // The group id comes from the room address. The acting user and
                                // the added user come from the invite's from and to JIDs, with
                                // domains stripped.
                                String groupId = InteractionUtil.cutGroupDomain(packet.getFrom()); // 房间申请群组ID
                                long groupModification = ext.getInvite().getModification(); // 申请群组的modification
                                String optUserId = InteractionUtil.cutDomain(ext.getInvite().getFrom()); // 申请用户添加操作用户的ID
                                String userId = InteractionUtil.cutDomain(ext.getInvite().getTo()); // 申请要求添加用户的ID
                                String affiliation = ext.getInvite().getAffiliation(); // 申请用户对应注册群组中的身份

                                updateNewMember(groupId, groupModification, optUserId, userId, affiliation);
                            }
                        }
                        extension = packet.getExtension("x", "http://jabber.org/protocol/muc#affilicationchange"); // 群成员角色变更
                        if (extension != null) {
                            AffilicationChangeExtension ext = (AffilicationChangeExtension) extension;
                            processAffilicationChange((Presence) packet, ext);
                        }

                        extension = packet.getExtension("x", "http://jabber.org/protocol/muc#kickuser");
                        if (extension != null) {
                            GroupMemberKickExtension ext = (GroupMemberKickExtension) extension;
                            // Kicks of the current user are skipped here; the current user's own
                            // removal is handled in the message branch through processLeave.
                            if (!ext.getKickUserId().equals(StaticData.getInstance().getUserID())) {
                                processMemberLeave(packet, ext);
                            }
                        }
                        extension = packet.getExtension("x", "http://jabber.org/protocol/muc#user");
                        if (extension != null) {// 新成员加入群
                            String groupId = InteractionUtil.cutGroupDomain(packet.getFrom());
                            MUCUser mucUser = (MUCUser) extension;
                            // A muc#user presence with a handler whose toJid is non-empty is
                            // treated as a new member. The affiliation is passed as null, which
                            // updateNewMember maps to a normal member (3).
                            if (null != mucUser.getHandler()) {
                                String userId = mucUser.getHandler().getToJid(); // 成员ID
                                if (!StringUtil.isEmpty(userId)) {
                                    long modification = mucUser.getHandler().getModification();    // 加群导致版本号变更
                                    String optUserId = InteractionUtil.cutDomain(mucUser.getHandler().getFromJid());  // 操作用户ID
                                    //防止 群主 Id为domain字符的穿入
                                    userId = InteractionUtil.cutDomain(mucUser.getHandler().getToJid());
                                    updateNewMember(groupId, modification, optUserId, userId, null);
                                }
                            }
                        }
                    } else if (packet instanceof CreateGroupIQ) {
                        createGroupDone(packet);
                    }
                }
            };
        }
        // Both registrations use mConnection, so after a reconnect on a new connection this
        // instance still listens on the old one.
        mConnection.addPacketListener(mListener, mFilter);
        startInvitationListener();
    }

    /**
     * 处理自己被踢出或退出群
     *
     * @param packet
     * @param ext
     */
    private void processLeave(Packet packet, GroupMemberKickExtension ext) {
        // When the actor is the current user, this is a voluntary exit; otherwise it is a kick.
        // Only the log line differs, and local cleanup is the same in both cases.
        boolean isBeKick = true;
        String groupId = InteractionUtil.cutGroupDomain(packet.getFrom()); // 被踢出群群ID
        if (ext.getActorUserId().equals(StaticData.getInstance().getUserID())) {
            isBeKick = false;
        }
        if (isBeKick) {
            LogUtil.i(TAG, "被用户[id=" + ext.getActorUserId() + "]从群[id=" + groupId
                    + "]踢出，理由=" + ext.getReason());
        } else {
            LogUtil.i(TAG, "从群[id=" + groupId + "]退出");
        }

        // 同步本地数据库内数据
        GroupInfo groupInfo = DbUtil.getInstance().getGroupInfoById(groupId);
        // If the group is not stored locally, nothing is done at all: the room is not left and no
        // events are posted.
        if (groupInfo != null) {
            // The member row is removed and a memberChange event is posted before the group itself
            // is deleted. Listeners therefore see the change first and the leave event last.
            DbUtil.getInstance().removeGMember(groupId, ext.getKickUserId());
            GroupEvent event = new GroupEvent(GroupEvent.Type.memberChange);
            event.setGroupInfo(groupInfo);
            EventBus.getDefault().post(event);

            // Expects a cached room object for this group; leaving it and removing the map entry
            // stops joinAllGroup from rejoining it.
            MultiUserChat muc = mGroupMap.get(groupInfo.getId());
            muc.leave();
            mGroupMap.remove(groupInfo.getId());
            DbUtil.getInstance().removeGroupInfo(groupInfo.getId());
            // 处理删除班级信息
            // 修改登录用户信息表中对应班级信息
            if (!StringUtil.isEmpty(groupInfo.getClassId())) {
                UserInfo myInfo = DbUtil.getInstance().getUserInfoById(StaticData.getInstance().getUserID());
                if (!ListUtils.isEmpty(myInfo.getStudents())) {
                    for (int i = 0; i < myInfo.getStudents().size(); i++) {
                        ChInfo ch = myInfo.getStudents().get(i);
                        if (groupInfo.getClassId().equals(ch.getClsId())) {
                            ch.setClsId(null);
                            ch.setClsName(null);
                            ch.setSchId(null);
                            myInfo.getStudents().set(i, ch);
                        }
                    }
                    DbUtil.getInstance().updateUserInfo(myInfo);
                }
            }
            // These broadcasts go out after the group and its class links are gone, so receivers
            // reading the database see the removal.
            EduSunApp.context.sendBroadcast(new Intent("UserMsg"));
            EduSunApp.context.sendBroadcast(new Intent("RefGroup").putExtra("id",
                    groupInfo.getId()));
            MsgCache.addCount(null, groupInfo.getId(), 0);
            // 向上发送广播
            GroupEvent event1 = new GroupEvent(GroupEvent.Type.leave);
            event1.setGroupInfo(groupInfo);
            EventBus.getDefault().post(event1);
        }
    }

    private void processJoinGroup(Packet packet, final MUCUser mucUser) throws XMPPException {
        // Acts only on an approval addressed to the current user. The recipient must start with
        // the user id, which is stricter than the substring check in processPacket.
        if (mucUser.getHandler().isResult() && packet.getTo().startsWith(StaticData.getInstance().getUserID())) {
            // A blocking room-info and member-list fetch on the listener thread. An XMPPException
            // here propagates to processPacket, which only logs it.
            GroupInfo groupInfo = getGroupInfo(InteractionUtil.cutGroupDomain(packet.getFrom()));
            if (groupInfo != null) {
                // An existing local copy of the group is deleted first, then the fresh info and
                // member list are inserted.
                GroupInfo group = DbUtil.getInstance().getGroupInfoById(InteractionUtil.cutGroupDomain(packet.getFrom()));
                if (group != null) {
                    DbUtil.getInstance().removeGroupInfo(InteractionUtil.cutGroupDomain(packet.getFrom()));
                }
                DbUtil.getInstance().addGroupInfo(groupInfo);
                DbUtil.getInstance().addGroupMemberInfo(groupInfo.getMemberList());
                List<GroupMemberInfo> memberList = groupInfo.getMemberList();
                if (memberList != null) {
                    // 拉取群成员的用户信息并存入本地
                    List<String> UIDList = new ArrayList<String>();
                    for (GroupMemberInfo member : memberList) {
                        UIDList.add(member.getMemberId());
                    }
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("UID", ListUtils.join(UIDList));
                    RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(ResponseBean Bean) {
                            // Success requires the quoted text to appear in the raw response after
                            // position 0. Otherwise the reply is ignored and no profiles are
                            // saved.
                            if (null != Bean.ret && Bean.ret.indexOf("\"请求成功\"") > 0) {
                                List<UserInfo> userList = Bean.resolveToListByGson(Bean.success, UserInfo.class);
                                if (!ListUtils.isEmpty(userList)) {
                                    DbUtil.getInstance().addUserInfo(userList);
                                }
                            }
                        }
                    };
                    EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU1101");
                }
                // A failed IM join is only logged. The add event and the synthetic welcome message
                // below are still produced.
                try {
                    joinGroup(groupInfo.getId(), false, false);
                } catch (XMPPException e) {
                    LogUtil.e(TAG, "IM加班出错", e);
                }
                GroupEvent event = new GroupEvent(GroupEvent.Type.add);
                EventBus.getDefault().post(event);
                // 模拟收到群主发来的同意加入群消息
                Message IntentMsg = new Message();
                IntentMsg.setFrom(InteractionUtil.addGroupDomain(groupInfo.getId()) + "/" + groupInfo.getOwnerId());
                IntentMsg.setType(Message.Type.groupchat);
                try {
                    JSONObject bodyjson = new JSONObject();
                    bodyjson.put("msgType", ConstMsgNumber.TYPE_CHAT);
                    bodyjson.put("mtype", String.valueOf(0));
                    bodyjson.put("Cnt", "管理员已经同意了你的请求");
                    // time is the current epoch time in seconds with up to three decimals. For
                    // example, 1234567 ms becomes "1234.567".
                    bodyjson.put("time", df.format(new Date(System.currentTimeMillis()).getTime() / 1000.0));
                    XmppMsgDeal.getInstance(EduSunApp.context).RecviceMsg(IntentMsg, bodyjson);
                } catch (Exception e) {
                    LogUtil.e(TAG, "出错！模拟收到对方发出即时通讯信息", e);
                }
                LogUtil.i(TAG, "成功加入班级群[id=" + groupInfo.getId() + "，name=" + groupInfo.getName() + "]");
            }
        }
    }

    // 处理用户申请加入班级群的消息
    private void processApplyJoinGroup(Packet packet, final MUCUser mucUser) {
        // Only the applicant id is read synchronously. The application is built and stored in the
        // HTTP callback, after the applicant's profile arrives.
        final String fromUserId = InteractionUtil.cutDomain(mucUser.getApply().getFromJid());
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("UID", fromUserId);
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean Bean) {
                if (null != Bean.ret && Bean.ret.indexOf("\"请求成功\"") > 0) {
                    List<UserInfo> userList = Bean.resolveToListByGson(Bean.success, UserInfo.class);
                    if (!ListUtils.isEmpty(userList)) {
                        UserInfo userInfo = userList.get(0);
                        // 保存「接收到的申请群组」
                        NewFriend me = new NewFriend();
                        me.setUserId(fromUserId);
                        // 加入的群id
                        String groupId = InteractionUtil.cutGroupDomain(packet.getFrom());
                        me.setGroupId(groupId);
                        // getExtende() is used without a null check, so an application without an
                        // Extende block fails at this point inside the callback.
                        List<String> students = mucUser.getApply().getExtende().getItemList();
                        if (!ListUtils.isEmpty(students)) {
                            List<ChInfo> studentList = new ArrayList<ChInfo>();
                            // Each requested student id is matched against the applicant's profile
                            // children. Unmatched ids get a placeholder whose name is the id and
                            // whose gender is "0". For example, a request for A and B, where only
                            // A is in the profile, gives [profile A, placeholder B].
                            for (String item : students) {
                                boolean isFound = false;
                                for (ChInfo ch : userInfo.getStudents()) {
                                    if (item.equals(ch.getId())) {
                                        studentList.add(ch);
                                        isFound = true;
                                        break;
                                    }
                                }

                                if (!isFound) {
                                    ChInfo ch = new ChInfo();
                                    ch.setId(item);
                                    ch.setRealName(item);
                                    ch.setGender("0");
                                    studentList.add(ch);
                                }
                            }
                            me.setStudentList(studentList);
                        }
                        LogUtil.i(TAG, "用户[id=" + fromUserId + "，students="
                                + me.genStudentListToXml(me.getStudentList()) + "]申请加入班级群[id="
                                + groupId + "]，理由是[" + mucUser.getApply().getReason() + "]");
                        // The status is set before the lookup, so it is part of the query that
                        // getNewFriendList matches against.
                        me.setStatus(4);
                        List<NewFriend> newFriendList = DbUtil.getInstance().getNewFriendList(me);
                        // The application is saved, and the unread counter raised, only if no
                        // matching entry exists yet. A repeated application from the same user for
                        // the same group adds nothing.
                        if (ListUtils.isEmpty(newFriendList)) {
                            me.setUsername(userInfo.getRealName());
                            DbUtil.getInstance().addNewFriend(me);
                            // 设置并广播消息数量
                            DbUtil.getInstance().addOrUpdateUnreadByOne(10001, null);
                            UnreadEvent event = new UnreadEvent(10001);
                            EventBus.getDefault().post(event);
                        }
                    }
                }
            }
        };
        EduSunApp.getInstance().mHttpFactory.helper(paramMap, listener, "EDU1101");
    }

    /**
     * Handles another member's removal. The group must already be stored locally, because
     * groupInfo is dereferenced without a null check.
     */
    private void processMemberLeave(Packet packet, GroupMemberKickExtension ext) {
        String groupId = InteractionUtil.cutGroupDomain(packet.getFrom()); // 被踢出群群ID
        LogUtil.i(TAG, "用户[id=" + ext.getKickUserId() + "]被用户[id=" + ext.getActorUserId()
                + "]从群[id=" + groupId + "]踢出，理由=" + ext.getReason());

        // 同步本地数据库内数据
        DbUtil.getInstance().removeGMember(groupId, ext.getKickUserId());
        GroupInfo groupInfo = DbUtil.getInstance().getGroupInfoById(groupId);
        // The group's modification value is taken from the kick extension and written back with
        // updateGroupInfoBesidesReceive.
        groupInfo.setModification(ext.getModification());
        DbUtil.getInstance().updateGroupInfoBesidesReceive(groupInfo);

        GroupEvent event = new GroupEvent(GroupEvent.Type.memberChange);
        event.setGroupInfo(groupInfo);
        EventBus.getDefault().post(event);
    }

    /**
     * Looks up the new member's profile over HTTP. Only when that succeeds and the group is stored
     * locally does it save the profile, update the group and member rows, and post memberChange.
     * The posted event also carries optUserId.
     */
    private void updateNewMember(String groupId, long groupModification, String optUserId, String userId, String affiliation) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("UID", userId);
        RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean Bean) {
                if (null != Bean.ret && Bean.ret.indexOf("\"请求成功\"") > 0) {
                    List<UserInfo> userList = Bean.resolveToListByGson(Bean.success, UserInfo.class);
                    if (!ListUtils.isEmpty(userList)) {
                        DbUtil.getInstance().addUserInfo(userList.get(0));
                        GroupInfo groupInfo = DbUtil.getInstance().getGroupInfoById(groupId);
                        if (groupInfo != null) {
                            // "owner" maps to 1, "admin" to 2, and anything else, including null
                            // from the muc#user path, to 3. When the result is 1, the group's
                            // owner id is also switched to this user.
                            int iAffilication = 1;
                            if ("owner".equals(affiliation)) { // 群主
                                iAffilication = 1;
                            } else if ("admin".equals(affiliation)) { // 群管理者
                                iAffilication = 2;
                            } else {
                                iAffilication = 3; // 正常成员
                            }
                            if (iAffilication == 1) { // 群主
                                groupInfo.setOwnerId(userId);
                            }
                            // The group row always gets the modification value carried by the
                            // invite or handler, even when the role is not owner.
                            groupInfo.setModification(groupModification);
                            DbUtil.getInstance().updateGroupInfoBesidesReceive(groupInfo);
                            GroupMemberInfo member = new GroupMemberInfo();
                            member.setGroupId(groupId);
                            member.setMemberId(userId);
                            member.setAffiliation(iAffilication);
                            DbUtil.getInstance().addGroupMemberInfo(member);
                            GroupEvent event = new GroupEvent(GroupEvent.Type.memberChange);
                            event.setGroupInfo(groupInfo);
                            event.setMemberInfo(member);
                            event.setOptUserId(optUserId);
                            EventBus.getDefault().post(event);
                        }
                    }
                }
            }
        };
        EduSunApp.getInstance().mHttpFactory.helper(paramMap, listener, "EDU1101");
    }

    /**
     * 创建群完成后同步群信息
     *
     * @param packet
     */
    private void createGroupDone(Packet packet) {
        // Re-reads the created room rather than trusting the IQ body. It replaces any stored group
        // and member rows with the fresh copy, then broadcasts and posts an add event.
        LogUtil.i(TAG, "监听到创建群成功，开始获取群信息");
        CreateGroupIQ iq = (CreateGroupIQ) packet;
        try {
            GroupInfo groupInfo = getGroupInfo(iq.getGroupInfo().getId());
            if (groupInfo != null) {
                GroupInfo oldGroup = DbUtil.getInstance().getGroupInfoById(groupInfo.getId());
                // Both the group row and its member rows are dropped before re-adding, so members
                // who are no longer in the room do not linger.
                if (oldGroup != null) { // 存在该群
                    DbUtil.getInstance().removeGroupInfo(groupInfo.getId());
                    DbUtil.getInstance().removeGMember(groupInfo.getId());
                }
                DbUtil.getInstance().addGroupInfo(groupInfo);
                DbUtil.getInstance().addGroupMemberInfo(groupInfo.getMemberList());

                EduSunApp.context.sendBroadcast(new Intent("UserMsg").putExtra("updategroup", groupInfo.getId()));
                EventBus.getDefault().post(new GroupEvent(GroupEvent.Type.add));
                LogUtil.i(TAG, "获取群信息成功");
            } else {
                LogUtil.i(TAG, "获取群信息失败");
            }
        } catch (XMPPException e) {
            LogUtil.e(TAG, "创建群后获取房间信息失败", e);
        }
    }

    /**
     * synchronized on this instance, so quitGroup and kickMemberGroup never overlap. Leaving is
     * sent as a kick of the current user with a fixed reason. ret is 1 only when a reply arrives
     * without an error.
     */
    public synchronized OperatorResult quitGroup(String groupId) throws XMPPException {
        OperatorResult operatorResult = new OperatorResult();
        GroupMemberKickIQ kickIQ = new GroupMemberKickIQ();
        kickIQ.setFrom(InteractionUtil.addDomain(StaticData.getInstance().getUserID()));
        kickIQ.setTo(InteractionUtil.addGroupDomain(groupId));
        kickIQ.setType(IQ.Type.SET);
        kickIQ.setUserId(InteractionUtil.addDomain(StaticData.getInstance().getUserID()));
        kickIQ.setReason("自退");
        Packet result = null;
        // Any exception while sending sets ret to 0. result then stays null, so the null branch
        // below sets the same failure again.
        try {
            PacketCollector collector = XmppService.getConnection().createPacketCollector(
                    new PacketIDFilter(kickIQ.getPacketID()));
            XmppService.getConnection().sendPacket(kickIQ);
            result = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            operatorResult.setRet(0);
            operatorResult.setErrreason("退出群组失败");
        }
        // A timeout, an error reply and a send failure all yield ret 0 with the same message.
        // Callers cannot tell them apart.
        if (result == null) {
            operatorResult.setRet(0);
            operatorResult.setErrreason("退出群组失败");
        } else if (result.getError() != null) {
            operatorResult.setRet(0);
            operatorResult.setErrreason("退出群组失败");
        } else {
            operatorResult.setRet(1);
        }
        return operatorResult;
    }

    /**
     * Same request shape as quitGroup, but it names the uid to remove and a caller-supplied
     * reason. It runs under the same monitor.
     */
    public synchronized OperatorResult kickMemberGroup(String groupId, String uid, String reason) throws XMPPException {
        OperatorResult operatorResult = new OperatorResult();
        GroupMemberKickIQ kickIQ = new GroupMemberKickIQ();
        kickIQ.setFrom(InteractionUtil.addDomain(StaticData.getInstance().getUserID()));
        kickIQ.setTo(InteractionUtil.addGroupDomain(groupId));
        kickIQ.setType(IQ.Type.SET);
        kickIQ.setUserId(InteractionUtil.addDomain(uid));
        kickIQ.setReason(reason);
        Packet result = null;
        try {
            PacketCollector collector = XmppService.getConnection().createPacketCollector(
                    new PacketIDFilter(kickIQ.getPacketID()));
            XmppService.getConnection().sendPacket(kickIQ);
            result = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            operatorResult.setRet(0);
            operatorResult.setErrreason("踢出成员失败");
        }
        if (result == null) {
            operatorResult.setRet(0);
            operatorResult.setErrreason("踢出成员失败");
        } else if (result.getError() != null) {
            operatorResult.setRet(0);
            operatorResult.setErrreason("踢出成员失败");
        } else {
            operatorResult.setRet(1);
        }

        return operatorResult;
    }

    /**
     * Applies a role change pushed by the room to the stored group and member. The change is
     * ignored if the JID or role is empty or the modification is 0.
     */
    private void processAffilicationChange(Presence presencePacket, AffilicationChangeExtension ext) {
        AffilicationChangeExtension.Item item = ext.getItem();
        if (item != null) {
            LogUtil.i(TAG, "监听到群成员[id=" + item.getJid() + "]角色变更[affilication="
                    + item.getAffilication() + "]，modification=" + item.getModification());
            if (StringUtil.isEmpty(item.getJid()) || StringUtil.isEmpty(item.getAffilication()) || item.getModification() == 0) {
                return;
            }

            String userId = InteractionUtil.cutDomain(item.getJid());
            String groupId = InteractionUtil.cutGroupDomain(presencePacket.getFrom()); // 房间群
            // Same mapping as updateNewMember: owner 1, admin 2, anything else 3.
            int iAffilication = 1;
            if ("owner".equals(item.getAffilication())) { // 群主
                iAffilication = 1;
            } else if ("admin".equals(item.getAffilication())) { // 群管理者
                iAffilication = 2;
            } else {
                iAffilication = 3; // 正常成员
            }
            // The group row gets the new modification, and a new owner id when the role is owner.
            // If the group is not stored, this is skipped.
            GroupInfo groupInfo = DbUtil.getInstance().getGroupInfoById(groupId);
            if (groupInfo != null) {
                groupInfo.setModification(item.getModification());
                if (iAffilication == 1) { // 群主
                    groupInfo.setOwnerId(userId);
                }
                DbUtil.getInstance().updateGroupInfoBesidesReceive(groupInfo);
            }
            // An existing member row is rewritten through addGroupMemberInfo with the new role. A
            // member that is not stored is not created.
            GroupMemberInfo member = DbUtil.getInstance().getGroupMemberById(groupId, userId);
            if (member != null) {
                member.setAffiliation(iAffilication);
                DbUtil.getInstance().addGroupMemberInfo(member);
            }
            // The event is posted even when the group or member lookup returned null, so receivers
            // may get null fields.
            GroupEvent event = new GroupEvent(GroupEvent.Type.memberChange);
            event.setGroupInfo(groupInfo);
            event.setMemberInfo(member);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Returns the shared instance, creating it with conn only when none exists yet.
     */
    public static GroupManager getInstance(XMPPConnection conn) {
        if (sInstance == null) {
            sInstance = new GroupManager(conn);
        }
        return sInstance;
    }

    /**
     * Only drops the shared reference. Packet listeners, the invitation listener and joined rooms
     * registered by this instance stay on the connection.
     */
    public void close() {
        sInstance = null;
    }

    /**
     * Returns the live map itself, so changes made by a caller alter this manager's cached rooms.
     */
    public Map<String, MultiUserChat> getGroupMap() {
        return mGroupMap;
    }

    /************************************* INNER CLASS ******************************************/
    private class MyGroupInvitationListener implements InvitationListener {

        /**
         * Runs when the invitation listener delivers a room invite. It re-reads the room, replaces
         * any stored group and members with the fresh copy, joins the room and broadcasts UserMsg
         * with the group id. An XMPPException from the fetch or the join is logged, and the later
         * steps are skipped.
         */
        @Override
        public void invitationReceived(Connection connection, String room, String inviter, String reason,
                                       String password, Message message) {
            LogUtil.i(MyGroupInvitationListener.class.getSimpleName(), "被邀请进群[room=" + room + ",inviter=" + inviter
                    + ",reason=" + reason + ",password=" + password + ",message=" + message + "]");
            try {
                GroupInfo groupInfo = getGroupInfo(InteractionUtil.cutGroupDomain(room));
                GroupInfo oldGroup = DbUtil.getInstance().getGroupInfoById(groupInfo.getId());

                if (oldGroup != null) {
                    DbUtil.getInstance().removeGroupInfo(groupInfo.getId());
                    DbUtil.getInstance().removeGMember(groupInfo.getId());
                }
                DbUtil.getInstance().addGroupInfo(groupInfo);
                DbUtil.getInstance().addGroupMemberInfo(groupInfo.getMemberList());
                joinGroup(groupInfo.getId(), false, false);
                EduSunApp.context.sendBroadcast(new Intent("UserMsg").putExtra("updategroup", groupInfo.getId()));

            } catch (XMPPException e) {
                LogUtil.e(TAG, "被邀请进群失败", e);
            }
        }
    }
}
