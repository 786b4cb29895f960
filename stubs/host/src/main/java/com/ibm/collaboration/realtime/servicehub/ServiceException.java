/*
 * Stand-in for the host chat client's service hub error: a service could not be found.
 */
package com.ibm.collaboration.realtime.servicehub;

public class ServiceException extends Exception {

	public ServiceException(String message) {
		super(message);
	}
}
