/*
 * Account for standalone clients that holds server URLs and an auth type, either detached or bound
 * to plug-in preferences through a SocNetPrefEntry. Credentials live in SocNetSetting, not in this
 * object. getClient builds an AuthHttpClientFactory from the URL on first use and reuses it until
 * set or an auth-type change clears it.
 */
package com.ibm.socnet.client.base;

import com.ibm.socnet.client.base.atom.NetworkClient;
import com.ibm.socnet.client.base.atom.NetworkHttpClient;
import com.ibm.socnet.client.base.client.AuthHttpClientFactory;

import org.eclipse.core.runtime.Preferences;

/** Provide access to connections server for stand alone 7.5.1 */
public class ST751Account implements LcAccount {

	private SocNetPrefEntry _entry = null;
	private Preferences _prefs;
	private AuthHttpClientFactory _factory = null;
	private String _url;
	private String _sslUrl;
	private String _auth;

	/**
	 * Detached form: sets the global user and the default auth type, and later URL updates write
	 * no preferences.
	 */
	public ST751Account(String url, String sslUrl, String auth, String user, String password) {
		SocNetSetting.setUser(user, password);
		_url = url;
		_sslUrl = sslUrl;
		_auth = auth;
		AuthHttpClientFactory.setDefaultAuth(auth);
	}

	public ST751Account(SocNetPrefEntry entry) {
		_entry = entry;
		_prefs = Activator.getDefault().getPluginPreferences();
		_url = _prefs.getString(_entry.getPrefTag());
		_sslUrl = _prefs.getString(_entry.getPrefSSLTag());
		_auth = _prefs.getString(SocNetPreferenceConstants.P_AUTHTYPE);
	}

	/** get the network client to use to access this account */
	public NetworkClient getClient() {
		if (_factory == null)
			_factory = AuthHttpClientFactory.getFactory(getUrl());
		// Each call wraps a new local client, while the factory stays cached.
		return new NetworkHttpClient(_factory.createLocalClient());
	}

	/** return true if this account has necessary information to connect to the server */
	public boolean isReady() {
		// A URL of six characters or fewer counts as not configured.
		if (_url != null && _url.length() > 6)
			return true;
		return false;
	}

	public String getUrl() {
		return _url;
	}

	public String getSslUrl() {
		return _sslUrl;
	}

	public String getUser() {
		return SocNetSetting.getUser();
	}

	/** update the account and put it back */
	public void set(String url, String sslUrl, String user, String password) {
		SocNetSetting.setUser(user, password);
		updateUrl(url, sslUrl);
		_factory = null;
		// Only the entry constructor supplies _entry; a detached account has no setting to update.
		if (_entry != null)
			_entry.getSetting().updateServer(this);
	}

	/** update the account without storing it back */
	public void updateUrl(String url, String sslUrl) {
		_url = url;
		// A secure URL longer than five characters is kept; otherwise SocNetSetting derives one
		// from the plain URL.
		if (sslUrl instanceof String && sslUrl.length() > 5)
			_sslUrl = sslUrl;
		else
			_sslUrl = SocNetSetting.getSSLServer(_url);

		// if attached to the preferences, update preference store
		if (_prefs != null) {
			_prefs.setValue(_entry.getPrefTag(), url);
			_prefs.setValue(_entry.getPrefSSLTag(), _sslUrl);

			// check to see if auth changed
			String auth = _prefs.getString(SocNetPreferenceConstants.P_AUTHTYPE);
			// A changed auth type drops the factory so the next getClient builds a new one with
			// that type.
			if (!auth.equals(_auth)) {
				_auth = auth;
				_factory = null;
			}
		}
	}
}
