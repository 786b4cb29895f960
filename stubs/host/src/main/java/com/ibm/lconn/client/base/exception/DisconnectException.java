/*
 * Stand-in for the sibling product's DisconnectException: the server answered that it could not serve a request.
 */
package com.ibm.lconn.client.base.exception;

public class DisconnectException extends Exception {

	public DisconnectException() {
		super();
	}
}
