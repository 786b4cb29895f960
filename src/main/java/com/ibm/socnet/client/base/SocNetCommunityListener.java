/*
 * Keeps one static listener registered with the ServiceHub community service. Whenever the default
 * community logs in, it resets SocNetSetting in a background system job. addListener and
 * removeListener guard the single instance, and Activator.stop calls removeListener. Lifecycle,
 * service and status events are ignored.
 */
package com.ibm.socnet.client.base;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SocNetCommunityListener implements CommunityListener {

	private static CommunityListener listener = null;

	// get the community service if it exists
	private static CommunityService getComService() {
		CommunityService cs = null;
		try {
			// Returns null when the service is missing or is not a CommunityService; lookup
			// failures are logged.
			Object o = ServiceHub.getService(CommunityService.SERVICE_TYPE);
			if (o instanceof CommunityService)
				cs = (CommunityService) o;
		} catch (ServiceException e) {
			Logger logger = Activator.getLogger();
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "err.generic.error", e); //$NON-NLS-1$
			}
		}

		return cs;
	}

	public static void addListener() {
		// Repeated calls keep a single registration.
		if (listener != null)
			return;

		CommunityService cs = getComService();
		if (cs != null) {
			listener = new SocNetCommunityListener();
			cs.addCommunityListener(listener);
			// Covers a login that happened before registration, which no event would report.
			if (CommunityUtil.getDefaultCommunity().isLoggedIn()) {
				setupServers();
			}
		}
	}

	public static void removeListener() {
		if (listener == null)
			return;

		CommunityService cs = getComService();
		if (cs != null) {
			cs.removeCommunityListener(listener);
			// If the service cannot be found, listener stays set and a later addListener does
			// nothing.
			listener = null;
		}
	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent arg0) {}

	public void handleCommunityLoginEvent(CommunityLoginEvent e) {
		// Only events of type 1 for the default community trigger setup.
		if (e.getType() == 1) {
			if (CommunityUtil.isDefaultCommunity(e.getCommunityId())) {
				setupServers();
			}
		}
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent arg0) {}

	public void handleCommunityStatusEvent(CommunityStatusEvent arg0) {}

	private static void setupServers() {
		Job job = new Job("Setup Servers") { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {

					try {
						// Errors from the reset are logged, and the job still returns OK_STATUS.
						SocNetSetting.reset();
					} catch (Exception e) {
						Logger logger = Activator.getLogger();
						if (logger.isLoggable(Level.SEVERE)) {
							logger.log(Level.SEVERE, "Error loading settings.", e); //$NON-NLS-1$
						}
					}
					return Status.OK_STATUS;
				}

			};
		// As a non-user system job, it runs in the background without progress shown to the user.
		job.setUser(false);
		job.setSystem(true);
		job.schedule();
	}
}
