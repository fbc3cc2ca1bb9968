/*
 * Robolectric tests of DbUtil's storage, each run as user t1. login sets the user id before a
 * test, and logout closes the database and clears that state after it. One test stores a class
 * group, a member and a parent with two children, then reads them back. The other stores chat
 * messages, a conversation's last message and unread counts.
 */
package com.bratanor.db;

import static org.junit.Assert.*;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.model.ChatMessage;
import com.bratanor.edusun.model.GroupInfo;
import com.bratanor.edusun.model.GroupMemberInfo;
import com.bratanor.edusun.model.Unread;
import com.bratanor.xml.bean.ChInfo;
import com.bratanor.xml.bean.MessageInfo;
import com.bratanor.xml.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbUtilTest {

	@Before
	public void login() {
		StaticData.getInstance().setUserID("t1");
	}

	@After
	public void logout() {
		// Closing here means the next test's getInstance starts without this test's open database.
		DbUtil.close();
		StaticData.getInstance().clearInstance();
	}

	@Test
	public void storesUsersAndClassGroupsInTheUsersOwnDatabase() {
		DbUtil db = DbUtil.getInstance();
		GroupInfo group = new GroupInfo();
		group.setId("g1");
		group.setName("一班");
		group.setClassId("c1");
		group.setOwnerId("t1");
		// The group links class c1 to the name that getClassInfo("c1") returns below.
		db.addGroupInfo(group);
		GroupMemberInfo member = new GroupMemberInfo();
		member.setGroupId("g1");
		member.setMemberId("p1");
		db.addGroupMemberInfo(member);

		UserInfo parent = new UserInfo();
		parent.setId("p1");
		parent.setRoleId(8);
		parent.setRealName("曾华");
		parent.setHeadUrl("http://fs/p1.png");
		List<ChInfo> children = new ArrayList<ChInfo>();
		// The two children are in different classes, so the per-class lookup must filter: only s1
		// is in c1.
		children.add(child("s1", "曾小明", "c1"));
		children.add(child("s2", "曾小红", "c2"));
		parent.setStudents(children);
		db.addUserInfo(parent);

		UserInfo read = db.getUserInfoById("p1");
		assertEquals("曾华", read.getRealName());
		assertEquals("Z", read.getNamePy()); // 姓氏读音 zeng
		assertEquals(2, read.getStudents().size());
		List<ChInfo> inClass = db.getChInfosByClassId("c1");
		assertEquals(1, inClass.size());
		assertEquals("曾小明", inClass.get(0).getRealName());
		// No head address was set on the child, so this checks that a child read by class carries
		// its parent's address.
		assertEquals("http://fs/p1.png", inClass.get(0).getHeadUrl());
		assertEquals("一班", db.getClassInfo("c1").getName());
		// The database file is named after the user id set in login().
		assertTrue(EduSunApp.context.getDatabasePath("eduSun_t1").exists());
	}

	@Test
	public void storesChatMessagesConversationsAndUnreadCounts() {
		DbUtil db = DbUtil.getInstance();
		int first = db.addMessageInfo(message("m1", "你好"));
		int second = db.addMessageInfo(message("m2", "明天见"));
		// Ids from addMessageInfo are consecutive, e.g. 5 then 6.
		assertEquals(first + 1, second);

		// Page 1 for u2 lists newest first: m2, whose timestamp ends in 2, comes before m1, which
		// ends in 1.
		List<MessageInfo> page = db.getMessageInfosInUser("u2", 1);
		assertEquals(2, page.size());
		assertEquals("明天见", page.get(0).getContent());
		assertEquals("m1", page.get(1).getMsgId());
		// The third argument filters by content, and only the second message contains it.
		assertEquals(1, db.getMessageInfos("u2", 1, "明天").size());

		ChatMessage last = new ChatMessage();
		last.setFromId("u2");
		last.setToId("t1");
		last.setName("王老师");
		last.setMsgType(2);
		last.setContent("明天见");
		last.setTime("1700000000");
		db.addChatMessage(last);
		// The conversation's last message is found by the other party's id, the fromId u2.
		assertEquals("明天见", db.getChatMessageById("u2").getContent());

		db.addOrUpdateUnreadByOne(10000, "u2");
		db.addOrUpdateUnreadByOne(10000, "u2");
		// Two increments for the same key give a count of 2: the first call must add the entry
		// that the second then raises.
		assertEquals(2, db.getUnreadList(new Unread(10000, "u2")).get(0).getNum());
	}

	private static ChInfo child(String id, String name, String classId) {
		ChInfo child = new ChInfo();
		child.setId(id);
		child.setRealName(name);
		child.setGender("0");
		child.setClsId(classId);
		return child;
	}

	private static MessageInfo message(String msgId, String content) {
		MessageInfo info = new MessageInfo();
		info.setMsgId(msgId);
		info.setUserId("u2");
		info.setGroupId("");
		info.setMessageType(2);
		info.setUserType(6);
		info.setDirectiom(1);
		// msgId "m1" gives the final digit 1 and "m2" gives 2, so timestamps follow msgId order;
		// an id with more than one digit after the m would give a longer string.
		info.setTimeTag("2024-05-01 10:00:0" + msgId.substring(1));
		info.setContent(content);
		return info;
	}
}
