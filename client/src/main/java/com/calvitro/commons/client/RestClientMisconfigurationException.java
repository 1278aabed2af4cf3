/*
 * Signals a rest client configuration error, passing a message and optionally a cause up to
 * IllegalClientStateException.
 */
package com.calvitro.commons.client;

/**
 * Indicates that the rest client was misconfigured (endpoints, ...)
 */
class RestClientMisconfigurationException extends IllegalClientStateException
{
	private static final long serialVersionUID = -5672405885828351902L;

	RestClientMisconfigurationException(String message)
	{
		super(message);
	}

	RestClientMisconfigurationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
