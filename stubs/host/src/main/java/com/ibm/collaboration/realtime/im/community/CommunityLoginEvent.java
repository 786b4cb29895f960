/*
 * Stand-in for the host chat client's community login event: its type (1: logged in) and the id of
 * the community.
 */
package com.ibm.collaboration.realtime.im.community;

public class CommunityLoginEvent {

	private int _type;
	private String _communityId;

	CommunityLoginEvent(int type, String communityId) {
		_type = type;
		_communityId = communityId;
	}

	public int getType() {
		return _type;
	}

	public String getCommunityId() {
		return _communityId;
	}
}
