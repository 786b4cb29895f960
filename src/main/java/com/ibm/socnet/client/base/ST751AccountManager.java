/*
 * Caches one ST751Account per preference tag and creates it from preferences on the first request.
 * updateAccount replaces the cached account, so later getAccount calls return the replacement.
 */
package com.ibm.socnet.client.base;

import java.util.HashMap;

/** Provide account management services for standalone 7.5.1 eclipse environments */
public class ST751AccountManager implements LcAccountManager {

	private HashMap map = new HashMap();

	/** create or get an account associated with a particular entry */
	public LcAccount getAccount(SocNetPrefEntry entry) {
		Object o = map.get(entry.getPrefTag());
		// Also skips null values, so a tag mapped to null gets a newly created account.
		if (o instanceof LcAccount)
			return (LcAccount) o;

		ST751Account a = new ST751Account(entry);
		map.put(entry.getPrefTag(), a);
		return a;
	}

	/** update an association of account and configuration entry */
	public void updateAccount(SocNetPrefEntry entry, LcAccount account) {
		map.put(entry.getPrefTag(), account);
	}

}
