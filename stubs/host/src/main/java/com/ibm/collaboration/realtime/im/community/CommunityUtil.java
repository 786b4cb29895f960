/*
 * Stand-in for the host chat client's community helpers: the default community of the community
 * service and the test whether an id is its id.
 */
package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

public class CommunityUtil {

	public static Community getDefaultCommunity() {
		try {
			return ((CommunityService) ServiceHub.getService(CommunityService.SERVICE_TYPE)).getDefaultCommunity();
		} catch (ServiceException e) {
			return null;
		}
	}

	public static boolean isDefaultCommunity(String id) {
		String defaultId = getDefaultCommunity().getId();
		return defaultId == null ? id == null : defaultId.equals(id);
	}
}
