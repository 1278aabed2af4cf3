package com.calvitro.commons.context.impl;

/**
 * Package-private exception type that cannot be instantiated from outside this class.
 */
final class Unthrowable extends RuntimeException
{
	private static final long serialVersionUID = 4911061819875453334L;

	/**
	 * Private in a final class with no factory, so nothing creates one to throw.
	 */
	private Unthrowable()
	{
		// nothing to do here
	}
}
