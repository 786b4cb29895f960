/*
 * Stand-in for the host chat client's community service: holds the default community and the
 * community listeners.
 */
package com.ibm.collaboration.realtime.im.community;

import java.util.ArrayList;
import java.util.Iterator;

public class CommunityService {

	public static final String SERVICE_TYPE = "communityService"; //$NON-NLS-1$

	private ArrayList _listeners = new ArrayList();
	private Community _defaultCommunity = new Community(this);

	public synchronized void addCommunityListener(CommunityListener listener) {
		_listeners.add(listener);
	}

	public synchronized void removeCommunityListener(CommunityListener listener) {
		_listeners.remove(listener);
	}

	public Community getDefaultCommunity() {
		return _defaultCommunity;
	}

	void sendLoginEvent(CommunityLoginEvent event) {
		ArrayList listeners;
		synchronized (this) {
			listeners = new ArrayList(_listeners);
		}
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((CommunityListener) it.next()).handleCommunityLoginEvent(event);
	}
}
