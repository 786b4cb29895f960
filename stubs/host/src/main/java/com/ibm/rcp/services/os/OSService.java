/*
 * Stand-in for the host chat client's OS service interface: the secure store of named values.
 */
package com.ibm.rcp.services.os;

public interface OSService {

	/** the value stored under an alias, or null */
	public String secureRead(String alias);

	/** stores a value under an alias; true when stored */
	public boolean secureWrite(String alias, String value);
}
