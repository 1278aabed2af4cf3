package com.calvitro.commons.configuration;

/**
 * indicates no app version is detected
 * 
 */
public class AppVersionProviderException extends RuntimeException {
	/**
	 * Fixed serial id for this runtime exception; change it only if the serialized form should
	 * break.
	 */
	private static final long serialVersionUID = -1607139423997410784L;

	/**
	 * Creates the exception with neither message nor cause.
	 */
	public AppVersionProviderException() {
		// NOOP
	}

	/**
	 * @param message
	 *            the message text
	 */
	public AppVersionProviderException(final String message) {
		super(message);
	}

	/**
	 * @param cause
	 *            the exception
	 */
	public AppVersionProviderException(final Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 *            the message text
	 * @param cause
	 *            the exception
	 */
	public AppVersionProviderException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
