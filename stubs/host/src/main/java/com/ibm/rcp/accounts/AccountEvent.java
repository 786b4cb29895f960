/*
 * Stand-in for the host chat client's account change event: the event code (102 updated,
 * 104 removed) and the account.
 */
package com.ibm.rcp.accounts;

public class AccountEvent {

	private int _event;
	private Account _account;

	AccountEvent(int event, Account account) {
		_event = event;
		_account = account;
	}

	public int getEvent() {
		return _event;
	}

	public Account getAccount() {
		return _account;
	}
}
