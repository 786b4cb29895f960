/*
 * Stand-in for the host chat client's policy cache: a policy of a group is the setting
 * policy.<groupId>.<name>; there is none when the setting is absent.
 */
package com.ibm.collaboration.realtime.policy;

import stubs.host.HostSettings;

public class PolicyCache {

	private static final PolicyCache _instance = new PolicyCache();

	private PolicyCache() {
	}

	public static PolicyCache getInstance() {
		return _instance;
	}

	public Policy getPolicy(String groupId, String name) {
		String value = HostSettings.get("policy." + groupId + "." + name); //$NON-NLS-1$ //$NON-NLS-2$
		return value == null ? null : new Policy(value);
	}
}
