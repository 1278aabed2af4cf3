package com.calvitro.commons.lang;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * Wrapper class of {@link EmailValidator}
 */
public final class CustomEmailValidator {

	/** Singleton instance */
	private static final CustomEmailValidator SINGLETON = new CustomEmailValidator();

	/**
	 * Shared instance from Commons Validator, using its default settings, which do not allow local
	 * addresses.
	 */
	private final EmailValidator validator = EmailValidator.getInstance();

	private CustomEmailValidator() {
		// empty constructor
	}

	/**
	 * @return singleton instance
	 */
	public static CustomEmailValidator getInstance() {
		return SINGLETON;
	}

	/**
	 * Validates email by Apache Commons library
	 * @param email the email to validate
	 * @return true if email address is valid, otherwise false
	 */
	public boolean isValid(final String email) {
		// Commons Validator returns false for null, so callers get no exception for missing input.
		return validator.isValid(email);
	}
}
