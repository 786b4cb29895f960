/*
 * Maps the services of the main account's server to child accounts: reads the server's
 * serviceconfigs feed and creates one child account per known service, and one for its secure URL.
 */
package com.ibm.socnet.client.base.preferences;

import com.ibm.socnet.client.base.Activator;
import com.ibm.socnet.client.base.atom.FeedException;
import com.ibm.socnet.client.base.atom.NetworkUrlClient;
import com.ibm.socnet.client.base.service.ConfigService;
import com.ibm.socnet.client.base.service.ServiceEntry;
import com.ibm.socnet.client.base.util.AccountsHelper;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Reads the service config feed of the main account's server and, for each entry whose lower-cased
 * name is in AccountsHelper.serviceAccountSet, creates a child account named after the service for
 * its URL and one with "_ssl" appended for its secure URL.
 */
public class ServiceFeedUtil {

	public static void loadServiceMap() {
		// Without the main account or its server name, nothing is read and no account is created.
		if (!AccountsHelper.isConnectionsAccoutAvailable())
			return;
		String server = AccountsHelper.getDefault().getServerName();
		if (server == null || server.length() == 0)
			return;

		String base = AccountsHelper.getServerWithContextRootUrl(server);
		try {
			ConfigService service = new ConfigService(new NetworkUrlClient(), base);
			ServiceEntry[] entries = service.getServiceConfig().getArray();
			for (int i = 0; i < entries.length; i++) {
				String name = entries[i].getName();
				// Names are matched in lower case, so an entry named "Activities" matches a set
				// member "activities"; entries without a name are skipped.
				if (name == null || !AccountsHelper.serviceAccountSet.contains(name.toLowerCase()))
					continue;
				if (entries[i].getUrl() != null)
					AccountsHelper.createChildAccount(name, entries[i].getUrl());
				if (entries[i].getSslUrl() != null)
					AccountsHelper.createChildAccount(name + "_ssl", entries[i].getSslUrl()); //$NON-NLS-1$
			}
		} catch (FeedException e) {
			// A failed load is only logged at SEVERE, with the base URL as the parameter, and the
			// method returns normally.
			Logger logger = Activator.getLogger();
			if (logger.isLoggable(Level.SEVERE)) {
				LogRecord record = new LogRecord(Level.SEVERE, "err.load.servicemap"); //$NON-NLS-1$
				record.setThrown(e);
				record.setParameters(new Object[] { base });
				logger.log(record);
			}
		}
	}
}
