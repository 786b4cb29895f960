/*
 * Stand-in for the host chat client's accounts error: carries an error code (105: the account name
 * exists already).
 */
package com.ibm.rcp.accounts;

public class AccountsException extends Exception {

	private int _errorCode;

	public AccountsException(int errorCode, String message) {
		super(message);
		_errorCode = errorCode;
	}

	public int getErrorCode() {
		return _errorCode;
	}
}
