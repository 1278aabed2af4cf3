package com.calvitro.commons.security;

/**
 * This exception indicates wrong or missing parameters received from client, it
 * can also be caused by not being able to create or validate the digital
 * signature.
 * 
 */
public class HybrisSignatureException extends Exception {

	private static final long serialVersionUID = -4404395154763099121L;

	public HybrisSignatureException() {
		super();
	}

	/**
	 * The parameter is used as the detail message.
	 */
	public HybrisSignatureException(final String exception) {
		super(exception);
	}

	public HybrisSignatureException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
