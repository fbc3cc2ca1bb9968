/*
 * Implements Smack's ParticipantStatusListener for multi-user chat rooms with every callback left
 * as an empty body. Joins, departures, kicks, bans, nickname changes and grants or removals of
 * voice, membership, moderator, owner or admin rights cause no action here.
 */
package com.bratanor.edusun.xmpp;

import org.jivesoftware.smackx.muc.ParticipantStatusListener;

/**
 * A subclass can override just the callbacks it needs and inherit empty bodies for the rest.
 */
public class XmppParticipantStatusListener implements ParticipantStatusListener{

	@Override
	public void joined(String participant) {
		
	}

	@Override
	public void left(String participant) {
		
	}

	@Override
	public void kicked(String participant, String actor, String reason) {
		
	}

	@Override
	public void voiceGranted(String participant) {
		
	}

	@Override
	public void voiceRevoked(String participant) {
		
	}

	@Override
	public void banned(String participant, String actor, String reason) {
		
	}

	@Override
	public void membershipGranted(String participant) {
		
	}

	@Override
	public void membershipRevoked(String participant) {
		
	}

	@Override
	public void moderatorGranted(String participant) {
	}

	@Override
	public void moderatorRevoked(String participant) {
	}

	@Override
	public void ownershipGranted(String participant) {
	}

	@Override
	public void ownershipRevoked(String participant) {
	}

	@Override
	public void adminGranted(String participant) {
	}

	@Override
	public void adminRevoked(String participant) {
	}

	@Override
	public void nicknameChanged(String participant, String newNickname) {
		
	}
	
}
