/*
 * Stand-in for the sibling product's user-agent helper: the name followed by the host's release.
 */
package com.ibm.lconn.client.base.common.platform;

import com.ibm.collaboration.realtime.util.ProductVersion;

public class UserAgentHelper {

	public static String getUserAgent(String name) {
		return name + "/" + ProductVersion.getRelease(); //$NON-NLS-1$
	}
}
