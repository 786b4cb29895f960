/*
 * Stand-in for the host chat client's community lifecycle event; the plug-in ignores it.
 */
package com.ibm.collaboration.realtime.im.community;

public class CommunityLifecycleEvent {
}
