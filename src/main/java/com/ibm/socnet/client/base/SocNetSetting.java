/*
 * The plug-in's settings: the service entries contributed to its extension point, the current
 * credentials and the derived secure URLs. Entries are read once; credentials are kept until reset,
 * which the community listener calls after the chat login.
 */
package com.ibm.socnet.client.base;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.services.os.OSService;
import com.ibm.socnet.client.base.service.ServiceEntry;
import com.ibm.socnet.client.base.service.ServiceFeed;
import com.ibm.socnet.client.base.util.AccountsHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class SocNetSetting {

	/** extension point the service plug-ins contribute their entries to */
	public static final String EXTENSION_POINT = "settings"; //$NON-NLS-1$

	private static final String PASSWORD_ALIAS = Activator.PLUGIN_ID + ".password"; //$NON-NLS-1$

	private static SocNetPrefEntry[] _settings = null;
	private static String _user = null;
	private static String _password = null;
	private static SecureStore _store = null;
	private static boolean _noStoreLogged = false;

	/** the contributed service entries, in display order */
	public static synchronized SocNetPrefEntry[] getSettings() {
		if (_settings == null) {
			IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
					Activator.PLUGIN_ID, EXTENSION_POINT);
			ArrayList list = new ArrayList();
			for (int i = 0; i < elements.length; i++) {
				try {
					list.add(new SocNetPrefEntry(elements[i]));
				} catch (Exception e) {
					Logger logger = Activator.getLogger();
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "err.invalid.extension", e); //$NON-NLS-1$
				}
			}
			Collections.sort(list);
			_settings = (SocNetPrefEntry[]) list.toArray(new SocNetPrefEntry[list.size()]);
		}
		return _settings;
	}

	/** the entry of a service, or null */
	public static SocNetPrefEntry getSetting(String name) {
		SocNetPrefEntry[] list = getSettings();
		for (int i = 0; i < list.length; i++) {
			if (name.equals(list[i].getName()))
				return list[i];
		}
		return null;
	}

	/** the service-config entry of a service, or null */
	public static ServiceEntry getEntry(String name, ServiceEntry[] entries) {
		for (int i = 0; i < entries.length; i++) {
			if (name.equals(entries[i].getName()))
				return entries[i];
		}
		return null;
	}

	/** the server of the child account the service map created for a service, or null */
	public static String getServiceUrl(String name) {
		Account account = AccountsHelper.getAccount(name);
		return account == null ? null : account.getProperty("server"); //$NON-NLS-1$
	}

	/** the secure form of a server URL; an https URL stays as it is */
	public static String getSSLServer(String url) {
		if (url == null || url.toLowerCase().startsWith("https")) //$NON-NLS-1$
			return url;
		try {
			URL serverUrl = new URL(url);
			return "https://" + serverUrl.getHost() + ":" + 443 + serverUrl.getPath(); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public static synchronized void setUser(String user, String password) {
		_user = user;
		_password = password;
	}

	public static synchronized String getUser() {
		if (_user == null)
			_user = Activator.getDefault().getPluginPreferences().getString(SocNetPreferenceConstants.P_USER);
		return _user;
	}

	public static synchronized String getPassword() {
		if (_password == null && getStore() != null)
			_password = getStore().secureRead(PASSWORD_ALIAS);
		return _password;
	}

	/** keeps the credentials: the user in the preferences, the password in the secure store */
	public static synchronized void updateUser(String user, String password) {
		setUser(user, password);
		Preferences prefs = Activator.getDefault().getPluginPreferences();
		prefs.setValue(SocNetPreferenceConstants.P_USER, user);
		Activator.getDefault().savePluginPreferences();
		if (getStore() != null) {
			getStore().secureWrite(PASSWORD_ALIAS, password);
		} else if (!_noStoreLogged) {
			_noStoreLogged = true;
			Activator.getLogger().log(Level.WARNING, Messages.str_no_secure_store);
		}
	}

	private static SecureStore getStore() {
		if (_store == null) {
			BundleContext context = Activator.getBundleContext();
			ServiceReference ref = context == null ? null : context.getServiceReference(OSService.class.getName());
			if (ref != null)
				_store = new st751Store(context.getService(ref));
		}
		return _store;
	}

	/** the chat client's own user, null while there is none */
	public static String getDefaultUser() {
		Community community = CommunityUtil.getDefaultCommunity();
		return community == null ? null : community.getUser();
	}

	/** the chat client's own password, null while there is none */
	public static String getDefaultPassword() {
		Community community = CommunityUtil.getDefaultCommunity();
		return community == null ? null : community.getPassword();
	}

	/** keeps whether the server hides e-mail addresses; no feed keeps the default */
	public static void configHideEmail(ServiceFeed feed) {
		Preferences prefs = Activator.getDefault().getPluginPreferences();
		if (feed == null)
			prefs.setToDefault(SocNetPreferenceConstants.P_HIDEEMAIL);
		else
			prefs.setValue(SocNetPreferenceConstants.P_HIDEEMAIL, feed.getHideEmail());
	}

	/**
	 * reads the credentials again and hands each service its account; the entries stay, since the
	 * accounts keep theirs
	 */
	public static void reset() {
		setUser(null, null);
		SocNetPrefEntry[] list = getSettings();
		LcAccountManager am = Activator.getAccountManager();
		for (int i = 0; i < list.length; i++) {
			list[i].getSetting().updateServer(am.getAccount(list[i]));
		}
	}
}
