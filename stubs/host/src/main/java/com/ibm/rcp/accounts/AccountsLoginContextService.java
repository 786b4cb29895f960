/*
 * Stand-in for the host chat client's account login context: holds the account's password.
 */
package com.ibm.rcp.accounts;

public class AccountsLoginContextService {

	private String _password = null;

	AccountsLoginContextService() {
	}

	public synchronized String getPassword() {
		return _password;
	}

	public synchronized void setPassword(String password) {
		_password = password;
	}
}
