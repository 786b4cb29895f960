/*
 * Stand-in for the sibling product's policy delegate: tells whether the server policy differs from
 * the one recorded at the last start, and records the current one in the host's preferences.
 */
package com.ibm.lconn.client.base.common.platform;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class PolicyDelegate {

	private static final String[] KEYS = { "serverpolicy.server", "serverpolicy.authtype", "serverpolicy.authserver" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** false without a server policy; otherwise true when it changed since it was last recorded */
	public static boolean didServerPoliciesChange() {
		PolicyHelper helper = PolicyHelper.getPolicyHelper();
		if (helper.getServer() == null)
			return false;
		String[] values = { helper.getServer(), helper.getAuthType(), helper.getAuthServer() };
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("host.stub"); //$NON-NLS-1$
		boolean changed = false;
		for (int i = 0; i < KEYS.length; i++) {
			String old = prefs.get(KEYS[i], null);
			if (values[i] == null ? old != null : !values[i].equals(old))
				changed = true;
			if (values[i] == null)
				prefs.remove(KEYS[i]);
			else
				prefs.put(KEYS[i], values[i]);
		}
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
		}
		return changed;
	}
}
