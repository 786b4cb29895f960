/*
 * Stand-in for the sibling product's GenericException: any other failed server request.
 */
package com.ibm.lconn.client.base.exception;

public class GenericException extends Exception {

	public GenericException() {
		super();
	}
}
