/*
 * Stand-in for the host chat client's community status event; the plug-in ignores it.
 */
package com.ibm.collaboration.realtime.im.community;

public class CommunityStatusEvent {
}
