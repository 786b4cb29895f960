/*
 * String identifiers for authentication types, chosen in AdvancedSettingsDialog and passed as auth
 * values, for example to AuthHttpClientFactory.setDefaultAuth.
 */
package com.ibm.socnet.client.base;

public class AuthType {

	/** form based authentication */
	public static final String FORM = "J2EE-FORM"; //$NON-NLS-1$

	/** basic HTTP authentication */
	public static final String BASIC = "HTTP"; //$NON-NLS-1$

	/** Tivoli access manager custom authentication */
	public static final String TAM = "TAM-FORM"; //$NON-NLS-1$

	/** Siteminder custom authentication */
	public static final String SM = "SM-FORM"; //$NON-NLS-1$

}
