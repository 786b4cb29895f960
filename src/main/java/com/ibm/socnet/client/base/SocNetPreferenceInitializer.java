/*
 * Registers fallback values in the plugin preference store for the user name, proxy,
 * authentication type, each service's plain and SSL URL keys, and several boolean switches.
 */
package com.ibm.socnet.client.base;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class SocNetPreferenceInitializer extends AbstractPreferenceInitializer {
	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String defaultUser = SocNetSetting.getDefaultUser();		
		// A null or empty default user is replaced by a prompt text, so the user name field is
		// never blank by default.
		if (defaultUser == null || defaultUser.length() == 0) {
			defaultUser = "Enter your username";
		}
		store.setDefault("userName", defaultUser);
		store.setDefault("proxyHost", "");
		store.setDefault("proxyPort", "");
		store.setDefault("auth", "J2EE-FORM");		
		store.setDefault("disableProf", false);
		SocNetPrefEntry[] list = SocNetSetting.getSettings();
		for (int i = 0; i < list.length; i++) {
			store.setDefault(list[i].getPrefTag(), "");	// XXX also need to have a default... 
			store.setDefault(list[i].getPrefSSLTag(), "");  // XXX also need to have a default... 
		}
		store.setDefault("hideEmail", false);
		store.setDefault("lcID", "");
		store.setDefault("DefaultID", false);
		// Preference page switch to disable accounts
		store.setDefault("disableAccounts", false);
	}

}
