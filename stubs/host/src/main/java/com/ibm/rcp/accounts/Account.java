/*
 * Stand-in for the host chat client's account: a UID, named properties (name, type, description and
 * auth type among them) and one login context holding the password.
 */
package com.ibm.rcp.accounts;

import java.util.HashMap;

public class Account {

	private String _uid;
	private HashMap _properties = new HashMap();
	private AccountsLoginContextService _loginContext = new AccountsLoginContextService();

	Account(String uid) {
		_uid = uid;
	}

	public String getUID() {
		return _uid;
	}

	public synchronized String getProperty(String key) {
		return (String) _properties.get(key);
	}

	public synchronized void setProperty(String key, String value) {
		_properties.put(key, value);
	}

	public String getName() {
		return getProperty("name"); //$NON-NLS-1$
	}

	public void setName(String name) {
		setProperty("name", name); //$NON-NLS-1$
	}

	public String getType() {
		return getProperty("type"); //$NON-NLS-1$
	}

	public void setType(String type) {
		setProperty("type", type); //$NON-NLS-1$
	}

	public void setDescription(String description) {
		setProperty("description", description); //$NON-NLS-1$
	}

	public String getAuthType() {
		return getProperty("authtype"); //$NON-NLS-1$
	}

	public void setAuthType(String authType) {
		setProperty("authtype", authType); //$NON-NLS-1$
	}

	public AccountsLoginContextService getLoginContext() {
		return _loginContext;
	}
}
