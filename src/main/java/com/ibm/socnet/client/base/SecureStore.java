/*
 * Reads and writes string values by key; a write reports whether it succeeded.
 */
package com.ibm.socnet.client.base;

public interface SecureStore {

	public String secureRead(String key);

	public boolean secureWrite(String key, String value);
}
