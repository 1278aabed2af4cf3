package com.calvitro.commons.client;

/**
 * An exception that is thrown when ServiceAwareRestClient is misconfigured (lacks necessary properties set).
 */
class ServiceAwareRestClientMisconfigurationException extends IllegalClientStateException {

	private static final long serialVersionUID = -5672405885828351902L;

	ServiceAwareRestClientMisconfigurationException(final String message) {
		super(message);
	}

	ServiceAwareRestClientMisconfigurationException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
