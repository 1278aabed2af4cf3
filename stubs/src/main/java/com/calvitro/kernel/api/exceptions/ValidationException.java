/*
 * Stand-in for the maker's kernel, which no registry serves: only the members this project calls.
 */
package com.calvitro.kernel.api.exceptions;

/**
 * A managed object's values are not valid.
 */
public class ValidationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ValidationException(final String message) {
		super(message);
	}
}
