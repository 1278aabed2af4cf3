package com.calvitro.commons.configuration;

/**
 * indicates parsing of artifact information failed
 * 
 */
public class ArtifactParseException extends IllegalArgumentException {

	/**
	 * Fixed serial id; being an IllegalArgumentException, it is unchecked.
	 */
	private static final long serialVersionUID = 33459494781042472L;

	/**
	 * @param message
	 *            passed parent class
	 */
	public ArtifactParseException(final String message) {
		super(message);
	}
}
