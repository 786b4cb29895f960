/*
 * Stand-in for the host chat client's accounts manager: keeps the accounts in memory and tells the
 * change listeners of an account (or of all accounts) about updates (102) and removals (104).
 */
package com.ibm.rcp.accounts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class AccountsManager {

	private LinkedHashMap _accounts = new LinkedHashMap();
	/** entries of { listener, UID of its account or null for all accounts } */
	private ArrayList _listeners = new ArrayList();

	AccountsManager() {
	}

	/** a new account with a unique UID, not yet added */
	public Account newAccount(String template) {
		return new Account(UUID.randomUUID().toString());
	}

	public void addAccount(Account account) throws AccountsException {
		synchronized (this) {
			if (getAccountByName(account.getName()) != null)
				throw new AccountsException(105, "account exists: " + account.getName()); //$NON-NLS-1$
			_accounts.put(account.getUID(), account);
		}
	}

	public synchronized Account getAccountByName(String name) {
		for (Iterator it = _accounts.values().iterator(); it.hasNext();) {
			Account account = (Account) it.next();
			if (name != null && name.equals(account.getName()))
				return account;
		}
		return null;
	}

	/** the account with this UID, else the one with this name */
	public synchronized Account getAccount(String id) {
		Account account = (Account) _accounts.get(id);
		if (account == null)
			account = getAccountByName(id);
		return account;
	}

	public synchronized List getAllAccounts() {
		return new ArrayList(_accounts.values());
	}

	public void updateAccount(Account account) throws AccountsException {
		synchronized (this) {
			if (!_accounts.containsKey(account.getUID()))
				throw new AccountsException(0, "no such account: " + account.getName()); //$NON-NLS-1$
			_accounts.put(account.getUID(), account);
		}
		fire(new AccountEvent(102, account));
	}

	public void removeAccount(String uid) throws AccountsException {
		Account account;
		synchronized (this) {
			account = (Account) _accounts.remove(uid);
			if (account == null)
				throw new AccountsException(0, "no such account: " + uid); //$NON-NLS-1$
		}
		fire(new AccountEvent(104, account));
	}

	/** listens to one account, or to all accounts when account is null */
	public synchronized void addAccountChangeListener(AccountChangeListener listener, Account account) {
		_listeners.add(new Object[] { listener, account == null ? null : account.getUID() });
	}

	public synchronized void removeAccountChangeListener(AccountChangeListener listener) {
		for (Iterator it = _listeners.iterator(); it.hasNext();) {
			if (((Object[]) it.next())[0] == listener)
				it.remove();
		}
	}

	private void fire(AccountEvent event) {
		ArrayList listeners;
		synchronized (this) {
			listeners = new ArrayList(_listeners);
		}
		String uid = event.getAccount().getUID();
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			Object[] entry = (Object[]) it.next();
			if (entry[1] == null || entry[1].equals(uid))
				((AccountChangeListener) entry[0]).accountChanged(event);
		}
	}
}
