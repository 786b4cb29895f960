/*
 * Loads localized UI strings into the public static fields through Eclipse NLS and resolves image
 * keys for Activator.getImage. Each field is filled from the bundle entry of the same name, so
 * renaming a field without renaming its key leaves that field without its translated text.
 */
package com.ibm.socnet.client.base;

import java.util.logging.Level;

import org.eclipse.osgi.util.NLS;

/**
 * This class handles the Internationalization of Eclipse plugins.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.socnet.client.base.messages"; //$NON-NLS-1$

	public static String str_generic_error;
	public static String str_pref_username;
	public static String str_pref_password;
	public static String str_invalid_extension;
	public static String str_no_secure_store;
	public static String str_error_preference_title;
	public static String str_load_from;
	public static String str_invalid_request;

	public static String str_proxy_settings;
	public static String str_proxy_host;
	public static String str_proxy_port;
	public static String str_invalid_proxy_port_title;
	public static String str_invalid_proxy_port;

	public static String str_error_processing;
	public static String str_error_post;

	public static String str_pref_button_advanced;
	public static String str_pref_button_clear_cache;

	public static String str_pref_auth_form;
	public static String str_pref_auth_basic;
	public static String str_pref_auth_tam;
	public static String str_pref_auth_siteminder;
	public static String str_pref_select_auth;
	public static String str_pref_select_auth_title;

	public static String str_pref_load_service;
	public static String str_pref_load_error;
	public static String str_pref_load_error_title;

	public static String str_pref_no_url_for_load;
	public static String str_pref_no_url_for_load_title;

	public static String str_error_get_servicefeed;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Logs the image key as unknown and returns it unchanged.
	 */
	public static String getImageKey(String key, boolean ltr) {
		// Every call logs the key as unknown at SEVERE and ignores ltr, so the caller uses the key
		// itself as the image path.
		Activator.getLogger().log(Level.SEVERE, "err.unknownimagetag", key); //$NON-NLS-1$
		return key;
	}
}
