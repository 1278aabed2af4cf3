package com.calvitro.commons.configuration;

/**
 * <p>
 * Thrown to indicate that a requested value was specified in configuration determined by the getter as being of wrong type.
 * </p>
 */
public class ValueWrongTypeException extends Exception {
	/**
	 * Fixed so serialized instances keep matching this class.
	 */
	private static final long serialVersionUID = -1214400330015946831L;

	public ValueWrongTypeException(final String msg) {
		super(msg);
	}

	public ValueWrongTypeException(Exception e) {
		super(e);
	}
}
