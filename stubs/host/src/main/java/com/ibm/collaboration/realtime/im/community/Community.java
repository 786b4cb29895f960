/*
 * Stand-in for the host chat client's default community: id, user and password come from the
 * settings community.id, community.user and community.password; login marks it logged in and tells
 * the community service's listeners.
 */
package com.ibm.collaboration.realtime.im.community;

import stubs.host.HostSettings;

public class Community {

	private CommunityService _service;
	private boolean _loggedIn = false;

	Community(CommunityService service) {
		_service = service;
	}

	public String getId() {
		return HostSettings.get("community.id"); //$NON-NLS-1$
	}

	public String getUser() {
		return HostSettings.get("community.user"); //$NON-NLS-1$
	}

	public String getPassword() {
		return HostSettings.get("community.password"); //$NON-NLS-1$
	}

	public synchronized boolean isLoggedIn() {
		return _loggedIn;
	}

	/** logs in and sends a login event (type 1) with this community's id */
	public void login() {
		synchronized (this) {
			_loggedIn = true;
		}
		_service.sendLoginEvent(new CommunityLoginEvent(1, getId()));
	}
}
