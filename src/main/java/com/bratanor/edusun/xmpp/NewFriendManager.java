/*
 * Handles group join applications that arrive over XMPP as multi-user-chat messages.
 * MyNewFriendListener looks in incoming packets for the muc#user extension. dealApplyJoinGroup
 * takes such a packet and its MUCUser and asks the HTTP service "EDU1101" for the applicant's
 * profile. In the request callback it builds a NewFriend record from that profile, the group and
 * the applied-for students. When the database has no matching record, it stores the record, raises
 * the unread counter keyed 10001 by one and posts an UnreadEvent on the default EventBus.
 */
package com.bratanor.edusun.xmpp;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.eventbus.UnreadEvent;
import com.bratanor.edusun.interaction.InteractionUtil;
import com.bratanor.edusun.interaction.addfriend.NewFriend;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ListUtils;
import com.bratanor.util.LogUtil;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.UserInfo;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCUser;

public class NewFriendManager {
	private final static String TAG = NewFriendManager.class.getSimpleName();
	private XMPPConnection mConnection;
	private Roster mRoster;
	private static NewFriendManager sInstance;
	private MyNewFriendListener mListener;
	private PacketFilter mFilter;

	private NewFriendManager(XMPPConnection conn) {
		mConnection = conn;
		mRoster = mConnection.getRoster();
	}
	private class MyNewFriendListener implements PacketListener{
		@Override
		public void processPacket(Packet packet) {
			if (packet instanceof Presence){
				
			}else if (packet instanceof Message) {
				// Only messages carrying an x element in the muc#user namespace are examined. The
				// extension is cast to MUCUser, so the provider for that namespace must produce
				// MUCUser objects.
				PacketExtension packetExtension = packet
						.getExtension("x", "http://jabber.org/protocol/muc#user");
				if (packetExtension!=null) {
					MUCUser mucUser = (MUCUser) packetExtension;
					if (mucUser.getHandler() != null) {
						
			          }
				}
			}
		
		}
	
	
	
	}

	private void dealApplyJoinGroup(final Packet packet,
			final MUCUser mucUser) {
		// The applicant's id is the apply element's from-JID with its domain removed. It is sent
		// as the UID parameter of the profile request and is also the new record's user id.
		final String fromUserId = InteractionUtil.cutDomain(mucUser.getApply().getFromJid());
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("UID", fromUserId);
	
		RequestListener<ResponseBean> mRequestListener = new RequestListener<ResponseBean>() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(ResponseBean ret) {
				// The reply counts as a success only if its raw text holds the quoted success
				// marker at an index above zero. The success payload is then parsed by Gson into
				// UserInfo objects, and the first one serves as the applicant's profile.
				if (ret.ret!=null&&ret.ret.indexOf("\"请求成功\"")>0) {
					List<UserInfo> userInfoList = ret.resolveToListByGson(ret.success, UserInfo.class);
					if (!ListUtils.isEmpty(userInfoList)) {
						UserInfo userInfo=userInfoList.get(0);
						// 将加群申请作为新的朋友记录
						NewFriend newFriend = new NewFriend();
						newFriend.setUserId(fromUserId);
						String groupId = InteractionUtil.cutGroupDomain(packet.getFrom());
						newFriend.setGroupId(groupId);
						List<String> studentIdList = mucUser.getApply().getExtende().getItemList();
						if(!ListUtils.isEmpty(studentIdList)){
							List<ChInfo> newChInfoList=new ArrayList<ChInfo>();
							// Keeps the order of the applied ids. For apply ids [s1, s9] and
							// profile students [s1, s2], the list becomes the profile's s1
							// followed by a placeholder for s9.
							for (String studentId : studentIdList) {//按apply的student来取
								boolean hasFound=false;
								for (ChInfo ch : userInfo.getStudents()) {
									if (studentId.equals(ch.getId())) {
										newChInfoList.add(ch);
										hasFound=true;
										break;
									}
								}
								// An id missing from the profile still gets an entry, with the id
								// as its display name and gender "0", so every applied student
								// appears in the record.
								if (!hasFound) {
									ChInfo ch=new ChInfo();
									ch.setId(studentId);
									ch.setRealName(studentId);//用id来顶替
									ch.setGender("0");
									newChInfoList.add(ch);
								}
							}
							newFriend.setStudentList(newChInfoList);
						}
					
						
						LogUtil.i(TAG, "用户[id="
								+ fromUserId
								+ "，students=" + newFriend.genStudentListToXml(newFriend.getStudentList()) +"]申请加入班级群[id=" + groupId
								+ "]，理由是["
								+ mucUser.getApply().getReason() + "]");
						newFriend.setStatus(4);
					List<NewFriend> newFriendList = DbUtil.getInstance().getNewFriendList(newFriend);
					if (ListUtils.isEmpty(newFriendList)) {//防同一用户重复加入申请
							newFriend.setUsername(userInfo.getRealName());
						DbUtil.getInstance().addNewFriend(newFriend);
						// 未读数加1
						DbUtil.getInstance().addOrUpdateUnreadByOne(
								10001, null);
						UnreadEvent event = new UnreadEvent(
								10001);
						EventBus.getDefault().post(event);
					}
				}
				}
				
			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(paramMap, mRequestListener,
				"EDU1101");
	}
}
