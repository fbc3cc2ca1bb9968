/*
 * Implements every callback of Smack's UserStatusListener for a multi-user chat room by writing
 * one log line tagged with the class name; none of them changes any state, so registering it has
 * no effect beyond logging.
 */
package com.bratanor.edusun.xmpp;

import com.bratanor.util.LogUtil;

import org.jivesoftware.smackx.muc.UserStatusListener;

/**
 * Status changes of the logged-in user in one room. They are only logged: leaving a group after a
 * kick is handled by GroupManager from the server's muc#kickuser notice, which names the group.
 */
public class XmppUserStatusListener implements UserStatusListener {
    private static final String TAG = XmppUserStatusListener.class.getSimpleName();

    @Override
    public void kicked(String actor, String reason) {
        // actor and reason are concatenated as given; a null shows up as the text null in the log.
        LogUtil.i(TAG, "被[" + actor + "]踢出群，理由=" + reason);
    }

    @Override
    public void voiceGranted() {
        // The role and affiliation callbacks take no arguments and log only the change itself.
        LogUtil.i(TAG, "获得发言权");
    }

    @Override
    public void voiceRevoked() {
        LogUtil.i(TAG, "失去发言权");
    }

    @Override
    public void banned(String actor, String reason) {
        // Same as kicked: the log records who banned the user and why, and nothing else happens.
        LogUtil.i(TAG, "被[" + actor + "]禁止进群，理由=" + reason);
    }

    @Override
    public void membershipGranted() {
        LogUtil.i(TAG, "成为群成员");
    }

    @Override
    public void membershipRevoked() {
        LogUtil.i(TAG, "不再是群成员");
    }

    @Override
    public void moderatorGranted() {
        LogUtil.i(TAG, "成为主持人");
    }

    @Override
    public void moderatorRevoked() {
        LogUtil.i(TAG, "不再是主持人");
    }

    @Override
    public void ownershipGranted() {
        LogUtil.i(TAG, "成为群主");
    }

    @Override
    public void ownershipRevoked() {
        LogUtil.i(TAG, "不再是群主");
    }

    @Override
    public void adminGranted() {
        LogUtil.i(TAG, "成为群管理员");
    }

    @Override
    public void adminRevoked() {
        LogUtil.i(TAG, "不再是群管理员");
    }
}
