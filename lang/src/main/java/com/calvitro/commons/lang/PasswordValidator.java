package com.calvitro.commons.lang;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Class for validating passwords with the following rules:
 * <ul>
 * <li>Password must be not null or empty.</li>
 * <li>Password must be different from user email address (ignoring cases).
 * <li>Password must contains at least 10 characters.</li>
 * <li>Password must contains at least one uppercase letter.</li>
 * <li>Password must contains at least one lowercase letter.</li>
 * <li>Password must contains at least one digit.</li>
 * <li>Password must contains at least one symbol.</li>
 * </ul>
 */
public final class PasswordValidator {

	private static final int MINIMAL_PWD_LENGTH = 10;
	/**
	 * Each pattern is applied with matches(), so the surrounding .* is required to find the class
	 * anywhere. POSIX classes such as \p{Upper} are ASCII-only by default, so accented letters do
	 * not count.
	 */
	private static final String UPPERCASE_LETTER_PATTERN = ".*\\p{Upper}.*";
	private static final String UPPERCASE_LETTER_DESC = "Uppercase letters";
	private static final String LOWERCASE_LETTER_PATTERN = ".*\\p{Lower}.*";
	private static final String LOWERCASE_LETTER_DESC = "Lowercase letters";
	private static final String DIGIT_PATTERN = ".*\\p{Digit}.*";
	private static final String DIGIT_DESC = "Numbers";
	/**
	 * \p{Punct} covers ASCII punctuation only; a space or a non-ASCII symbol does not satisfy this
	 * rule.
	 */
	private static final String SYMBOL_PATTERN = ".*\\p{Punct}.*";
	private static final String SYMBOL_DESC = "Symbols";

	private static final PasswordValidator PASSWORD_VALIDATOR = new PasswordValidator();

	/**
	 * HashMap iteration order is unspecified, so character types may be listed in any order in
	 * error messages.
	 */
	private final Map<Pattern, String> patterns = new HashMap<Pattern, String>();

	private PasswordValidator() {
		patterns.put(Pattern.compile(UPPERCASE_LETTER_PATTERN), UPPERCASE_LETTER_DESC);
		patterns.put(Pattern.compile(LOWERCASE_LETTER_PATTERN), LOWERCASE_LETTER_DESC);
		patterns.put(Pattern.compile(DIGIT_PATTERN), DIGIT_DESC);
		patterns.put(Pattern.compile(SYMBOL_PATTERN), SYMBOL_DESC);
	}

	/**
	 * @return singleton instance
	 */
	public static PasswordValidator getInstance() {
		return PASSWORD_VALIDATOR;
	}

	/**
	 * Validates password by criteria stated above.
	 * @param password the user password
	 * @param email the user email
	 * @throws InvalidPasswordException when password does not pass with given rules
	 */
	public void validatePassword(final String password, final String email) {
		// isBlank also rejects whitespace-only input, not just null or empty.
		if (StringUtils.isBlank(password)) {
			throw new InvalidPasswordException("Password cannot be null or empty. Password: " + password);
		}

		if (StringUtils.isBlank(email)) {
			throw new InvalidPasswordException("Email cannot be null or empty. Email: " + email);
		}

		checkPasswordLength(password, MINIMAL_PWD_LENGTH);
		checkPasswordContainsAtLeastPatterns(password, patterns);
		checkPasswordIsDifferentThenEmail(password, email);
	}

	private void checkPasswordLength(final String password, final int minimalLength) {
		if (password.length() < minimalLength) {
			throw new InvalidPasswordException("Password must contain at least " + minimalLength + " characters. Password length: "
					+ password.length());
		}
	}

	private void checkPasswordIsDifferentThenEmail(final String password, final String email) {
		if (password.equalsIgnoreCase(email)) {
			throw new InvalidPasswordException("Password must be not the same as the user email (ignoring cases).");
		}
	}

	private void checkPasswordContainsAtLeastPatterns(final String password, final Map<Pattern, String> patternsMap) {

		boolean throwException = false;

		final StringBuilder builder = new StringBuilder();
		final StringBuilder missingPatterns = new StringBuilder();

		// Collects every missing type before throwing, so one message reports all failures; the
		// header is written only on the first miss.
		for (final Map.Entry<Pattern, String> entry : patternsMap.entrySet()) {
			if (!doesPasswordContainsPattern(password, entry.getKey())) {
				if (!throwException) {
					builder.append("Password must contains all of the following character types:\n");
					for (final String desc : patternsMap.values()) {
						builder.append(' ').append(desc).append('\n');
					}
					missingPatterns.append("But does not contain the following patterns:\n");
				}
				missingPatterns.append(' ').append(entry.getValue()).append('\n');
				throwException = true;
			}
		}

		if (throwException) {
			throw new InvalidPasswordException(builder.append(missingPatterns).toString());
		}
	}

	private boolean doesPasswordContainsPattern(final String password, final Pattern pattern) {
		// '.' does not match line terminators without DOTALL, so a password containing a newline
		// fails every pattern.
		return pattern.matcher(password).matches();
	}

}
