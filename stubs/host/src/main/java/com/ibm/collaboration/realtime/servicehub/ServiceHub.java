/*
 * Stand-in for the host chat client's service hub: looks up the host's services by type; only the
 * community service is known.
 */
package com.ibm.collaboration.realtime.servicehub;

import com.ibm.collaboration.realtime.im.community.CommunityService;

public class ServiceHub {

	private static final CommunityService _communityService = new CommunityService();

	public static Object getService(String type) throws ServiceException {
		if (CommunityService.SERVICE_TYPE.equals(type))
			return _communityService;
		throw new ServiceException("unknown service: " + type); //$NON-NLS-1$
	}
}
