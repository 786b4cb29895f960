/*
 * Fetches the service configuration feed from the server at the base URL, using a network client
 * that this class owns. Both close and updateClient close the current client. getServiceConfig
 * builds a new ServiceFeed for the feed URL and has the client fill it in.
 */
package com.ibm.socnet.client.base.service;

import com.ibm.socnet.client.base.Activator;
import com.ibm.socnet.client.base.Messages;
import com.ibm.socnet.client.base.atom.AtomRequest;
import com.ibm.socnet.client.base.atom.FeedException;
import com.ibm.socnet.client.base.atom.NetworkClient;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class ConfigService {

	private NetworkClient _client = null;
	private String _base = null;

	public ConfigService(NetworkClient client, String base) {
		_client = client;
		_base = base;
	}
	public void close() {
		_client.close();
	}

	
	/**
	 * The old client is closed before it is replaced, so at most one client stays open. A null
	 * current client is skipped.
	 */
	public void updateClient(NetworkClient newClient, String base) {

		if (_client != null)
			_client.close();

		_client = newClient;
		_base = base;
	}

	public NetworkClient getClient() {
		return _client;
	}


	/**
	 * Loads the service configuration feed.
	 * 
	 * @return the loaded service feed
	 * @throws FeedException
	 */
	public ServiceFeed getServiceConfig() throws FeedException {

		AtomRequest request = new AtomRequest(_base, "/serviceconfigs");
		try {
			Logger logger = Activator.getLogger();
			if (logger.isLoggable(Level.FINE))
				logger.fine("Community Request: " + request.getUrl());

			ServiceFeed feed = new ServiceFeed(request.getUrl());

			_client.loadFeed(feed);

			return feed;
		} catch (FeedException fe) {
			throw fe;
		} catch (Throwable t) {
			// Any other failure, including a runtime error from the client, is wrapped in a
			// FeedException that names the request URL. A FeedException is rethrown above without
			// wrapping.
			throw new FeedException(NLS.bind(Messages.str_error_get_servicefeed,
					request.getUrl()), t);
		}
	}

}
