package com.calvitro.commons.conversion;

/**
 * A source could not be converted.
 */
public class ConversionException extends RuntimeException
{
	private static final long serialVersionUID = 6180422406339540167L;

	/**
	 * Unchecked, so callers need not declare it. The cause is kept.
	 */
	public ConversionException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
