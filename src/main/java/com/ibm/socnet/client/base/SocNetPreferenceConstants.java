/*
 * Keys under which the plug-in stores its preference values.
 */
package com.ibm.socnet.client.base;

/**
 * Constant definitions for plug-in preferences
 */

public class SocNetPreferenceConstants {

	public static final String P_USER = "userName"; //$NON-NLS-1$

	public static final String P_PROXYHOST = "proxyHost"; //$NON-NLS-1$

	public static final String P_PROXYPORT = "proxyPort"; //$NON-NLS-1$

	public static final String P_SERVER = "server"; //$NON-NLS-1$

	/**
	 * Holds an AuthType value; ST751Account compares it with its own copy to detect auth changes.
	 */
	public static final String P_AUTHTYPE = "auth"; //$NON-NLS-1$

	public static final String P_AUTHSERVER = "authserver"; //$NON-NLS-1$

	public static final String P_HIDEEMAIL = "hideEmail"; //$NON-NLS-1$

	public static final String P_LCID = "lcID"; //$NON-NLS-1$

	public static final String P_LCDEFAULT = "DefaultID"; //$NON-NLS-1$

	public static final String P_DISABLEPROFILES = "disableProf"; //$NON-NLS-1$

	/**
	 * When true, Activator.getAccountManager uses the standalone account manager.
	 */
	public static final String P_DISABLEACCOUNTS = "disableAccounts";

}
