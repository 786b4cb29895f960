/*
 * Stand-in for the host chat client's accounts manager factory: hands out the one in-memory manager.
 */
package com.ibm.rcp.accounts;

public class AccountsManagerFactory {

	private static final AccountsManager _manager = new AccountsManager();

	public static AccountsManager getAccountsManager() {
		return _manager;
	}
}
