package com.ibm.socnet.client.base.atom;

/**
 * Failure while loading, parsing or posting a feed.
 */
public class FeedException extends Exception {

	private static final long serialVersionUID = 1L;

	public FeedException(String message) {
		super(message);
	}

	public FeedException(String message, Throwable cause) {
		super(message, cause);
	}

}
