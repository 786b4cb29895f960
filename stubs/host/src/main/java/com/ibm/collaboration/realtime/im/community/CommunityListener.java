/*
 * Stand-in for the host chat client's community listener interface.
 */
package com.ibm.collaboration.realtime.im.community;

public interface CommunityListener {

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event);

	public void handleCommunityLoginEvent(CommunityLoginEvent event);

	public void handleCommunityServiceEvent(CommunityServiceEvent event);

	public void handleCommunityStatusEvent(CommunityStatusEvent event);
}
