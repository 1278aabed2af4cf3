package com.calvitro.commons.security;

/**
 * Runtime exception thrown by security components. Is thrown when a REST HTTP
 * header is transmitted without required digital signature headers.
 * 
 */
public class UnauthorizedCallException extends RuntimeException {

	/**
	 * Unchecked, so callers such as HybrisSignature.Builder.withURI can throw it without declaring
	 * it.
	 */
	private static final long serialVersionUID = -8209804715602172290L;

	public UnauthorizedCallException(final String msg) {
		super(msg);
	}

	public UnauthorizedCallException(final String msg, final Throwable t) {
		super(msg, t);
	}
}
