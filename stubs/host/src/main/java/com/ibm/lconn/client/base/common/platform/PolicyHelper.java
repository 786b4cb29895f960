/*
 * Stand-in for the sibling product's policy helper: the server policy (server, auth type, auth
 * server) comes from the settings serverpolicy.server, serverpolicy.authtype and
 * serverpolicy.authserver.
 */
package com.ibm.lconn.client.base.common.platform;

import stubs.host.HostSettings;

public class PolicyHelper {

	/** set once the accounts were checked against the server policy */
	public static boolean overwritenAccounts = false;

	private static final PolicyHelper _instance = new PolicyHelper();

	private PolicyHelper() {
	}

	public static PolicyHelper getPolicyHelper() {
		return _instance;
	}

	public String getServer() {
		return HostSettings.get("serverpolicy.server"); //$NON-NLS-1$
	}

	public String getAuthType() {
		return HostSettings.get("serverpolicy.authtype"); //$NON-NLS-1$
	}

	public String getAuthServer() {
		return HostSettings.get("serverpolicy.authserver"); //$NON-NLS-1$
	}
}
