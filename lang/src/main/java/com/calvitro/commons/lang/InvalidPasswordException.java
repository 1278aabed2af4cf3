package com.calvitro.commons.lang;

/**
 * Exception class used when passed password does not pass validation
 */
public class InvalidPasswordException extends RuntimeException {

	private static final long serialVersionUID = -744842112205898701L;

	public InvalidPasswordException(final String message) {
		// Passes a null cause, so no underlying exception is chained.
		this(message, null);
	}

	public InvalidPasswordException(final String message, final Throwable cause) {
		// Wraps the text in a fixed prefix and quotes, so getMessage() never equals the raw
		// message; a null message appears as 'null'.
		super("Passed data caused a validation problem. Validation problem was: '" + message + "'.", cause);
	}

}
