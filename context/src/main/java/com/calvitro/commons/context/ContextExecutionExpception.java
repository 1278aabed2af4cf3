package com.calvitro.commons.context;

/**
 * Wraps a checked exception thrown during a context template execution so that it can be rethrown unchecked.
 */
public class ContextExecutionExpception extends RuntimeException
{
	private static final long serialVersionUID = 99693427477403113L;

	/**
	 * Message is fixed; the original checked exception stays reachable through getCause().
	 */
	public ContextExecutionExpception(final Throwable cause)
	{
		super("Checked exception thrown during context template execution", cause);
	}
}
