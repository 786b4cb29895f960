package com.ibm.socnet.client.base.client;

import com.ibm.socnet.client.base.Activator;
import com.ibm.socnet.client.base.AuthType;
import com.ibm.socnet.client.base.SocNetPreferenceConstants;
import com.ibm.socnet.client.base.SocNetPrefEntry;
import com.ibm.socnet.client.base.SocNetSetting;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.core.runtime.Preferences;

/**
 * Creates HttpClients for one server, set up with the proxy of the plug-in's
 * preferences and the user's credentials for the authentication type.
 */
public class AuthHttpClientFactory {

	/** one factory per server */
	private static HashMap _factories = new HashMap();

	/** auth type given by setDefaultAuth, null to use the preference */
	private static String _defaultAuth = null;

	private String _url = null;
	private String _host = null;
	private int _port = -1;

	private AuthHttpClientFactory(String url) {
		_url = url;
		try {
			URL u = new URL(url);
			_host = u.getHost();
			_port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
		} catch (MalformedURLException e) {
		}
	}

	/**
	 * Sets the auth type (an AuthType value) used by the factories instead
	 * of the preference.
	 */
	public static void setDefaultAuth(String auth) {
		_defaultAuth = auth;
	}

	/**
	 * Returns the factory of the server (scheme, host and port) of the URL.
	 */
	public static synchronized AuthHttpClientFactory getFactory(String url) {
		String key = getServerKey(url);
		AuthHttpClientFactory factory = (AuthHttpClientFactory) _factories.get(key);

		if (factory == null) {
			factory = new AuthHttpClientFactory(url);
			_factories.put(key, factory);
		}
		return factory;
	}

	private static String getServerKey(String url) {
		try {
			URL u = new URL(url);
			int port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
			return u.getProtocol().toLowerCase() + "://" + u.getHost().toLowerCase() + ":" + port; //$NON-NLS-1$ //$NON-NLS-2$
		} catch (MalformedURLException e) {
			return url;
		}
	}

	/**
	 * Creates a client with the proxy and the credentials of the
	 * preferences. For a form auth type the client is logged in.
	 */
	public HttpClient createLocalClient() {
		HttpClient client = new HttpClient();
		Preferences prefs = Activator.getDefault().getPluginPreferences();

		String proxyHost = prefs.getString(SocNetPreferenceConstants.P_PROXYHOST);
		int proxyPort = prefs.getInt(SocNetPreferenceConstants.P_PROXYPORT);
		if (proxyHost != null && proxyHost.length() > 0 && proxyPort > 0) {
			client.getHostConfiguration().setProxy(proxyHost, proxyPort);
		}

		String auth = _defaultAuth;
		if (auth == null)
			auth = prefs.getString(SocNetPreferenceConstants.P_AUTHTYPE);

		String user = SocNetSetting.getUser();
		if (user == null || user.length() == 0)
			return client;
		String password = SocNetSetting.getPassword();

		if (AuthType.BASIC.equals(auth)) {
			client.getParams().setAuthenticationPreemptive(true);
			client.getState().setCredentials(new AuthScope(_host, _port),
					new UsernamePasswordCredentials(user, password));
		} else if (AuthType.FORM.equals(auth) || AuthType.TAM.equals(auth)
				|| AuthType.SM.equals(auth)) {
			formLogin(client, user, password);
		}
		return client;
	}

	// posts the credentials to the form login at the secure URL the preferences hold for the URL,
	// else at one derived from it; the client's state keeps the session cookie
	private void formLogin(HttpClient client, String user, String password) {
		String sslUrl = SocNetSetting.getSSLServer(_url);
		Preferences prefs = Activator.getDefault().getPluginPreferences();
		SocNetPrefEntry[] entries = SocNetSetting.getSettings();
		for (int i = 0; i < entries.length; i++) {
			if (prefs.getString(entries[i].getPrefTag()).equals(_url) && prefs.getString(entries[i].getPrefSSLTag()).length() > 5)
				sslUrl = prefs.getString(entries[i].getPrefSSLTag());
		}
		String loginUrl = sslUrl + "/j_security_check"; //$NON-NLS-1$
		PostMethod post = new PostMethod(loginUrl);

		try {
			post.setRequestBody(new NameValuePair[] {
					new NameValuePair("j_username", user), //$NON-NLS-1$
					new NameValuePair("j_password", password) //$NON-NLS-1$
			});
			int rc = client.executeMethod(post);
			if (rc >= 400) {
				Activator.getLogger().log(Level.WARNING, "err.form.login", new Object[] { loginUrl }); //$NON-NLS-1$
			}
		} catch (IOException e) {
			Activator.getLogger().log(Level.WARNING, "err.form.login", new Object[] { loginUrl }); //$NON-NLS-1$
		} finally {
			post.releaseConnection();
		}
	}

}
