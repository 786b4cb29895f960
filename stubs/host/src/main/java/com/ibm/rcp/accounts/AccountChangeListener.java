/*
 * Stand-in for the host chat client's account change listener interface.
 */
package com.ibm.rcp.accounts;

public interface AccountChangeListener {

	public void accountChanged(AccountEvent event);
}
