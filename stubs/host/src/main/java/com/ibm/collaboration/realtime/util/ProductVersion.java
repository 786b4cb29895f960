/*
 * Stand-in for the host chat client's product version: the release comes from the setting
 * host.release.
 */
package com.ibm.collaboration.realtime.util;

import stubs.host.HostSettings;

public class ProductVersion {

	public static String getRelease() {
		return HostSettings.get("host.release", "8.5.2"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
