/*
 * Stand-in for the sibling product's AuthorizationException: the server forbade a request.
 */
package com.ibm.lconn.client.base.exception;

public class AuthorizationException extends Exception {

	public AuthorizationException() {
		super();
	}
}
