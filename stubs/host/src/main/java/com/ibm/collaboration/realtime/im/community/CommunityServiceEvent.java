/*
 * Stand-in for the host chat client's community service event; the plug-in ignores it.
 */
package com.ibm.collaboration.realtime.im.community;

public class CommunityServiceEvent {
}
